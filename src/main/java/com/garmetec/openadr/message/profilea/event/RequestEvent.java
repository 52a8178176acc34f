package com.garmetec.openadr.message.profilea.event;

import com.garmetec.openadr.event.BOadrEvent;
import com.garmetec.openadr.event.BResponseRequired;
import com.garmetec.openadr.event.BVenEvents;
import com.garmetec.openadr.message.profilea.OadrMessage;
import com.garmetec.openadr.ven.BOadrVen2A;

import javax.baja.xml.XElem;

/**
 * <p>
 * OpenADR 2.0 requestEvent is an ven only 
 * request to check for new events via a 
 * oadrRequestEvent command
 */
public class RequestEvent extends OadrMessage
{
  /**
   * Constructor
   * @param ven
   */
  public RequestEvent(BOadrVen2A ven)
  {
    // Everything must be set up before makeAndSendMessage, because the pool may run the message at
    // once.
    setVen(ven);
    setMessage(new XElem(nsOadr2a, "oadrRequestEvent"));
    defineMessageNs(nsOadr2a);
    defineMessageNs(nsPyld);
    defineMessageNs(nsEi);
    makeAndSendMessage();
  }

  @Override
  protected XElem getMessageContent()
  {
    // The request ID is derived from the class name, so every RequestEvent sends the same ID.
    return eventLib.getEiRequestEvent(getVen().getVENId(), getHashCode(nsOadr2a, getClass().getName()));
  }

  @Override
  protected void postMessage()
  {
    processResponse(getVen().postMsg(SVCURI_EiEvent2a, getMessage()));
  }

  @Override
  protected void processResponse(XElem in)
  {
    try 
    {
      if(!isResponseValid(in))
      {
        return;
      }
      validateElem(in, OadrMessage.nsOadr2a, "oadrDistributeEvent");
      
      //Get BVenEvents from response.
      BVenEvents event = eventLib.getEvent(in, getVen(), OadrMessage.nsOadr2a);
      // Any code other than 200 ends processing without a log entry.
      if(event.getEiResponse().getResponseCode().trim().equals("200"))
      {
        //Get oadrEvents
        BOadrEvent[] oadrEvents = event.getChildren(BOadrEvent.class);
        
        // With no events the children are updated here. Otherwise they are updated only when a
        // CreatedEvent reply is processed.
        if(oadrEvents.length < 1)
        {
          getVen().updateChildren();
        }
        
        //Send one created Event message when any event has oadrResponseRequired always.
        for(BOadrEvent oadrEvent: oadrEvents)
        {
          // The CreatedEvent carries the whole BVenEvents, so one message answers every event.
          if(oadrEvent.getOadrResponseRequired() == BResponseRequired.always)
          {
            new CreatedEvent(getVen(), event);
            break;
          }
        }
      }
    } 
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
