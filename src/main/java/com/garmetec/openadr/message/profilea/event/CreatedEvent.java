/*
 * Reports back to the server which events the VEN has taken in. The constructor sets the VEN, the
 * event and an oadrCreatedEvent root, then queues itself on the VEN's thread pool. The worker
 * builds the eiCreatedEvent body from the event, posts it to the EiEvent path and checks the
 * oadrResponse. A non-200 code only logs a warning and the children are still updated; an empty or
 * invalid response skips the update.
 */
package com.garmetec.openadr.message.profilea.event;

import com.garmetec.openadr.event.BVenEvents;
import com.garmetec.openadr.message.profilea.OadrMessage;
import com.garmetec.openadr.ven.BOadrVen2A;

import java.util.logging.Level;

import javax.baja.xml.XElem;

/**
 * openADR 2.0 eiCreatedEvent as an VENs via a 
 * oadrCreatedEvent command
 */
public class CreatedEvent extends OadrMessage
{
  /**
   * Constructor
   * @param ven
   * @param event
   */
  public CreatedEvent(BOadrVen2A ven, BVenEvents event)
  {
    setVen(ven);
    eventLib.setEvent(event);
    setMessage(new XElem(nsOadr2a, "oadrCreatedEvent"));
    defineMessageNs(nsOadr2a);
    defineMessageNs(nsPyld);
    defineMessageNs(nsEi);
    // Must come last, because the worker thread reads the VEN, the event and the root set above.
    makeAndSendMessage();
  }
  
  
  @Override
  protected XElem getMessageContent()
  {
    return eventLib.getEiCreatedEvent(getVen());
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
      
      // oadrResponse 
      validateElem(in, OadrMessage.nsOadr2a, "oadrResponse");
      
      // eiResponse
      XElem eiResponse = in.elem("eiResponse");
      // A missing eiResponse element yields 0 here, so it is logged as a non-OK code.
      int responseCode = getValidatedElemValueInt(eiResponse, OadrMessage.nsEi, "responseCode");
      if(responseCode != 200)
      {
        log.log(Level.WARNING, "oadrResponse responseCode is not OK! Received responseCode:" + responseCode + ".");
      }
      
      //Update Children
      getVen().updateChildren();
    } 
    catch (Exception e)
    {
      // Validation errors land here and the children are not updated.
      e.printStackTrace();
    }
  }
}
