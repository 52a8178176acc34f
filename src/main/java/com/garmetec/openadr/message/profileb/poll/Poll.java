/*
 * Polls the VTN for pending work and routes each element of the reply to a handler by element
 * name. Construction builds the poll, posts it and processes the reply in one step. Most handlers
 * act only by constructing another message object with the VEN and the received element. The
 * result of that construction is discarded.
 */
package com.garmetec.openadr.message.profileb.poll;

import com.garmetec.openadr.message.profileb.OadrMessage;
import com.garmetec.openadr.message.profileb.event.RequestEvent;
import com.garmetec.openadr.message.profileb.registerparty.CanceledPartyRegistration;
import com.garmetec.openadr.message.profileb.registerparty.CreatePartyRegistration;
import com.garmetec.openadr.message.profileb.report.CanceledReport;
import com.garmetec.openadr.message.profileb.report.CreatedReport;
import com.garmetec.openadr.message.profileb.report.RegisteredReport;
import com.garmetec.openadr.ven.BOadrVen2B;

import java.util.logging.Level;

import javax.baja.xml.XElem;

public class Poll
	extends OadrMessage
{

	public Poll(BOadrVen2B ven)
	{
		super(ven);
		// Constructing a Poll sends it, and it also handles whatever the VTN returns.
		makeAndSendMessage();
	}

	@Override
	protected XElem getMessageContent()
	{		
		return getOadrPoll();
	}
	
	private XElem getOadrPoll()
	{
		XElem oadrPoll = new XElem(nsOadr2b, "oadrPoll");
		oadrPoll.addAttr(nsEi, "schemaVersion", "2.0b");
		oadrPoll.addContent(getXlem(nsEi, "venID", getVen().getVENId()));			
		return oadrPoll;
	}		

	@Override
	protected void postMessage()
	{
		processResponse(getVen().postMsg("/OpenADR2/Simple/2.0b/OadrPoll", getMessage()));
	}

	@Override
	protected void processResponse(XElem response)
	{
		try 
		{
			if(!isResponseValid(response))
				return;

			// Every child of the signed object is dispatched in order. One try surrounds the loop,
			// so an exception in one handler skips the children after it.
			XElem[] pollRespArray = getValidatedResponse(response);
			for(XElem resp : pollRespArray)
			{
				// Names not listed here are ignored without logging.
				switch(resp.name())
				{
					case "oadrResponse":		processOadrResponse(resp);				break;
					case "oadrDistributeEvent":	processOadrDistributeEvent(resp);		break;
					case "oadrCreateReport":	processOadrCreateReport(resp);			break;
					case "oadrRegisterReport":	processOadrRegisterReport(resp);		break;
					case "oadrCancelReport":	processOadrCancelReport(resp);			break;
					case "oadrUpdateReport":	processOadrUpdateReport(resp);			break;
					case "oadrCancelPartyRegistration":	processOadrCancelPartyRegistration(resp);	break;
					case "oadrRequestReregistration":	processOadrRequestReregistration(resp);	break;
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}	


	/**
	 * A response code other than "200" is only logged as severe; polling carries on.
	 */
	private void processOadrResponse(XElem oadrResponse)
		throws Exception
	{
		String respCode = getValidatedElemValue(oadrResponse.elem("eiResponse"), nsEi, "responseCode");
		if(!respCode.equalsIgnoreCase("200"))
		{
			log.log(Level.SEVERE, "VTN returned ABNORMAL responseCode:" + respCode);
		}
	}

	/**
	 * Building the RequestEvent is the whole action; the reference is never used.
	 */
	private void processOadrDistributeEvent(XElem oadrDistributeEvent)
		throws Exception
	{
		@SuppressWarnings("unused")
		RequestEvent event = new RequestEvent(getVen(), oadrDistributeEvent);
	}

	private void processOadrCreateReport(XElem oadrCreateReport)
		throws Exception
	{
		@SuppressWarnings("unused")
		CreatedReport report = new CreatedReport(getVen(), oadrCreateReport);
	}

	private void processOadrRegisterReport(XElem oadrRegisterReport)
		throws Exception
	{
		validateElem(oadrRegisterReport, nsOadr2b, "oadrRegisterReport");
		// The requestID is read from the payload namespace and passed to RegisteredReport, which
		// gets the ID rather than the whole element.
		String requestID = getValidatedElemValue(oadrRegisterReport, nsPyld, "requestID");
		@SuppressWarnings("unused")
		RegisteredReport report = new RegisteredReport(getVen(), requestID);
	}

	private void processOadrCancelReport(XElem oadrCancelReport)
		throws Exception
	{
		@SuppressWarnings("unused")
		CanceledReport report = new CanceledReport(getVen(), oadrCancelReport);
	}

	private void processOadrUpdateReport(XElem oadrUpdateReport)
		throws Exception
	{
		// An update report request is only logged; no report is sent back.
		log.log(Level.SEVERE, "VTN Requested UpdateReport!");
	}

	private void processOadrCancelPartyRegistration(XElem oadrCancelPartyRegistration)
		throws Exception
	{
		@SuppressWarnings("unused")
		CanceledPartyRegistration reregister = 
										new CanceledPartyRegistration(getVen(), oadrCancelPartyRegistration);
	}

	private void processOadrRequestReregistration(XElem oadrRequestReregistration)
		throws Exception
	{
		// A reregistration request starts a fresh CreatePartyRegistration with only the VEN; the
		// received element is not used.
		@SuppressWarnings("unused")
		CreatePartyRegistration reregister = new CreatePartyRegistration(getVen());
	}

	/**
	 * Same envelope checks as OadrResponse.getValidatedResponse, but this returns all children of
	 * oadrSignedObject, since one poll reply can carry several messages.
	 */
	protected XElem[] getValidatedResponse(XElem response)
		throws Exception
	{
		validateElem(response, nsOadr2b, "oadrPayload");
		XElem signedObject = response.elem("oadrSignedObject");
		validateElem(signedObject, nsOadr2b, "oadrSignedObject");

		//TODO ADD signature Validation
		return signedObject.elems();			
	}
}
