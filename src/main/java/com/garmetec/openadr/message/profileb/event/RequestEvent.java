package com.garmetec.openadr.message.profileb.event;

import com.garmetec.openadr.event.BOadrEvent;
import com.garmetec.openadr.event.BResponseRequired;
import com.garmetec.openadr.event.BVenEvents;
import com.garmetec.openadr.message.profileb.OadrMessage;
import com.garmetec.openadr.ven.BOadrVen2B;

import javax.baja.xml.XElem;

/**
 * Works two ways. With an element, it processes a pushed oadrDistributeEvent and sends nothing.
 * Without one, it polls with oadrRequestEvent and processes the reply.
 */
public class RequestEvent
extends OadrMessage
{
	//-----------------------------------------------
	//Constructor
	//-----------------------------------------------
	public RequestEvent(BOadrVen2B ven,XElem oadrDistributeEvent)
	{
		super(ven);
		// Pushed path: the element is handled at once, and no request message is built.
		this.processOadrDistributeEvent(oadrDistributeEvent);
	}
	public RequestEvent(BOadrVen2B ven)
	{
		super(ven);
		// Pull path: the reply is handed to processResponse from postMessage.
		this.makeAndSendMessage();
	}

	//-----------------------------------------------
	//Message Content
	//-----------------------------------------------
	@Override
	protected XElem getMessageContent()
	{
		return getOadrRequestEvent();
	}


	//-----------------------------------------------
	//oadrRequestEvent Construction
	//-----------------------------------------------
	private XElem getOadrRequestEvent()
	{
		XElem oadrRequestEvent = new XElem(nsOadr2b,"oadrRequestEvent");
			oadrRequestEvent.addAttr(nsEi, "schemaVersion", oadrPROFILENAME_20B);
		oadrRequestEvent.addContent(this.eventLib.getEiRequestEvent(this.getVen().getVENId(), this.getHashCode(nsOadr2b,this.getClass().getName())));
		return oadrRequestEvent;
	}

	//-----------------------------------------------
	//Message Sender
	//-----------------------------------------------
	@Override
	protected void postMessage()
	{
		this.processResponse(this.getVen().postMsg(SVCURI_EiEvent2b, this.getMessage()));
	}

	//-----------------------------------------------
	//Response Processing
	//-----------------------------------------------

	@Override
	public void processResponse(XElem response)
	{
		try
		{
			if (!this.isResponseValid(response)) return;
			// The reply must be oadrPayload > oadrSignedObject > oadr2b:oadrDistributeEvent, or
			// processing stops.
			XElem oadrDistributeEvent = getValidatedResponse(response,nsOadr2b,"oadrDistributeEvent");
			processOadrDistributeEvent(oadrDistributeEvent);
		}
		catch (Exception e) { e.printStackTrace(); };
	}

	/**
	 * Shared by the polled and pushed paths, so both apply the same validation, created-event and
	 * cancel rules.
	 */
	public void processOadrDistributeEvent(XElem oadrDistributeEvent)
	{
		//this is the same processing that would be requested whether called to process oadrDistributeEvent from polled or pushed.
		try
		{
			if(!this.isResponseValid(oadrDistributeEvent)){return;}
			validateElem(oadrDistributeEvent,nsOadr2b,"oadrDistributeEvent");
			validateElemAttr(oadrDistributeEvent,nsEi,"schemaVersion",oadrPROFILENAME_20B);
			BVenEvents event = eventLib.getEvent(oadrDistributeEvent, this.getVen(), nsOadr2b);
			// Only a response code of "200", after trimming spaces, leads to created events or a
			// cancel. Any other code does nothing further.
			if (event.getEiResponse().getResponseCode().trim().equals("200"))
			{
				BOadrEvent[] oadrEvents = event.getChildren(BOadrEvent.class);
				// Zero oadrEvent children is not a no-op; it goes to implicitCancel below.
				if (oadrEvents.length > 0)  // we have one or more new oadrEvents, so send createEvent
				{
					for (BOadrEvent oadrEvent : oadrEvents)
					{
						// One CreatedEvent is sent when any event is marked always. It carries
						// the whole BVenEvents, so one message answers every event.
						if (oadrEvent.getOadrResponseRequired()==BResponseRequired.always)
						{
							new CreatedEvent(this.getVen(),event);
							break;
						}
					}
				}
				else
				{
					// the oadrDistributeEvent has no event elements, so this is an implicit Cancel
					eventLib.implicitCancel(oadrDistributeEvent, this.getVen(), nsOadr2b);
			}
		}
	}
	catch (Exception e) { e.printStackTrace(); };
	}
}
