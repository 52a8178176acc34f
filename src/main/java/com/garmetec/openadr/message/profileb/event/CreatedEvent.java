/*
 * Sends an oadrCreatedEvent for a set of VEN events to the EiEvent service as soon as it is
 * constructed, then reads the VTN's oadrResponse. The event is stored in this message's eventLib
 * before sending, and getEiCreatedEvent builds the reply body from that event and the VEN. Once a
 * response passes all checks, the VEN's children are updated.
 */
package com.garmetec.openadr.message.profileb.event;

import com.garmetec.openadr.event.BVenEvents;
import com.garmetec.openadr.message.profileb.OadrMessage;
import com.garmetec.openadr.ven.BOadrVen2B;

import java.util.logging.Level;

import javax.baja.xml.XElem;

public class CreatedEvent
extends OadrMessage
{

	//-----------------------------------------------
	//Constructor
	//-----------------------------------------------
	public CreatedEvent(BOadrVen2B ven,BVenEvents event)
	{
		super(ven);
		// This must happen before makeAndSendMessage, because building the content reads the event
		// back from eventLib.
		this.eventLib.setEvent(event);
		this.makeAndSendMessage();
	}

	//-----------------------------------------------
	//Message Content
	//-----------------------------------------------
	@Override
	protected XElem getMessageContent()
	{
		return getOadrCreatedEvent();
	}

	//-----------------------------------------------
	//oadrSignedObject Construction
	//-----------------------------------------------
	@Override
	protected XElem getOadrSignedObject()
	{
		XElem oadrSignedObject = new XElem(nsOadr2b,oadrSIGNEDOBJECT);
		oadrSignedObject.addContent(getMessageContent());
		return oadrSignedObject;
	}

	//-----------------------------------------------
	//oadrCreatedEvent Construction
	//-----------------------------------------------
	private XElem getOadrCreatedEvent()
	{
		XElem oadrCreatedEvent = new XElem(nsOadr2b,"oadrCreatedEvent");
			oadrCreatedEvent.addAttr(nsEi, "schemaVersion", oadrPROFILENAME_20B);
		oadrCreatedEvent.addContent(this.eventLib.getEiCreatedEvent(this.getVen()));
		return oadrCreatedEvent;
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
	protected void processResponse(XElem response)
	{
		try
		{
			// An invalid response returns early, so updateChildren is not called for it.
			if (!this.isResponseValid(response)) return;
			XElem oadrResponse = getValidatedResponse(response,nsOadr2b,"oadrResponse");
			validateElemAttr(oadrResponse,nsEi,"schemaVersion",oadrPROFILENAME_20B);
			XElem eiResponse = oadrResponse.elem("eiResponse");
			validateElem(eiResponse,nsEi,"eiResponse");
			int responseCode = getValidatedElemValueInt(eiResponse,nsEi,"responseCode");
			// if reply isn't "OK", we log an warning. Not much else to do.
			if (responseCode != 200)
			{
				// Any code other than 200, for example 400, only logs a warning; processing
				// continues and the children are still updated.
				log.log(Level.WARNING, "oadrResponse responseCode is not OK! Received responseCode:" + responseCode + ".");
			}
			// This line is reached only when every validation above completes; an exception is
			// printed by the catch and skips the update.
			this.getVen().updateChildren();
		}
		catch (Exception e) { e.printStackTrace(); };
	}

}
