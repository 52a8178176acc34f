/*
 * Answers an oadrCancelPartyRegistration sent by the VTN. The constructor receives the incoming
 * element. The code checks that element's registrationID and venID against the VEN's configured
 * values, then builds and posts an oadrCanceledPartyRegistration reply with code 200 or 452. After
 * that it reads the VTN's oadrResponse. The VEN drops its registration only when that answer is
 * 200 and both IDs matched. The cancellationValid field carries the match result from building the
 * reply over to handling the answer.
 */
package com.garmetec.openadr.message.profileb.registerparty;

import com.garmetec.openadr.message.profileb.OadrMessage;
import com.garmetec.openadr.ven.BOadrVen2B;

import java.util.logging.Level;

import javax.baja.xml.XElem;

public class CanceledPartyRegistration extends OadrMessage
{
	public CanceledPartyRegistration(BOadrVen2B ven, XElem oadrCancelPartyRegistration)
	{
		super(ven, oadrCancelPartyRegistration);
		// cancellationValid already holds true at this point, because field initializers run after
		// super() returns and before the rest of the constructor body.
		makeAndSendMessage();
	}

	@Override
	protected XElem getMessageContent()
	{
		return getOadrCanceledPartyRegistration();
	}

	private XElem getOadrCanceledPartyRegistration()
	{
		XElem oadrCancelPartyRegistration = getInElem();
		XElem oadrCanceledPartyRegistration = new XElem(nsOadr2b, "oadrCanceledPartyRegistration");
		try
		{
			validateElem(oadrCancelPartyRegistration, nsOadr2b, "oadrCancelPartyRegistration");
			String requestID = getValidatedElemValue(oadrCancelPartyRegistration, nsPyld, "requestID");
			setRequestID(requestID);
			String registrationID = getValidatedElemValue(oadrCancelPartyRegistration, nsEi, "registrationID");
			String venID = getValidatedElemValue(oadrCancelPartyRegistration, nsEi, "venID");

			int responseCode = 200;
			String responseDescription = "OK";
			// The two checks run in order. When both IDs differ, the code is 452 and the VEN ID
			// text, which is set last, becomes the description that is sent.
			if (!registrationID.equals(getVen().getRegistrationId()))
			{
				cancellationValid = false;
				responseCode = 452;
				responseDescription = "Registration ID does not match configured Registration ID!";
			}
			if (!venID.equals(getVen().getVENId()))
			{
				cancellationValid = false;
				responseCode = 452;
				responseDescription = "VEN ID does not match configured VEN ID!";
			}

			oadrCanceledPartyRegistration.addAttr(nsEi, "schemaVersion", "2.0b");
			oadrCanceledPartyRegistration.addContent(getEiResponse(requestID, responseCode, responseDescription));
			// The reply echoes the registrationID it received, but venID comes from the VEN's own
			// configuration.
			oadrCanceledPartyRegistration.addContent(getXlem(nsEi, "registrationID", registrationID));
			oadrCanceledPartyRegistration.addContent(getXlem(nsEi, "venID", getVen().getVENId()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return oadrCanceledPartyRegistration;
	}
	
	/**
	 * Unwraps oadrPayload and then oadrSignedObject, and returns the first child named name for
	 * the caller to validate.
	 */
	protected XElem getValidatedResponse(XElem response, String name) throws Exception
	{
		validateElem(response, nsOadr2b, "oadrPayload");
		XElem signedObject = response.elem("oadrSignedObject");
		validateElem(signedObject, nsOadr2b, "oadrSignedObject");
		return signedObject.elem(name);
	}

	@Override
	protected void postMessage()
	{
		processResponse(getVen().postMsg("/OpenADR2/Simple/2.0b/EiRegisterParty", getMessage()));
	}

	@Override
	protected void processResponse(XElem response)
	{
		try
		{
			if (!isResponseValid(response))
			{
				return;
			}

			XElem oadrResponse = getValidatedResponse(response, nsOadr2b, "oadrResponse");
			validateElemAttr(oadrResponse, nsEi, "schemaVersion", "2.0b");
			XElem eiResponse = oadrResponse.elem("eiResponse");
			validateElem(eiResponse, nsEi, "eiResponse");
			int responseCode = Integer.parseInt(getValidatedElemValue(eiResponse, nsEi, "responseCode"));
			if (responseCode == 200)
			{				
				// Here a 200 only acknowledges the reply; if a 452 was already sent, the
				// registration is kept.
				if (cancellationValid)
				{
					getVen().configFail("Registration Canceled!");
					getVen().setRegistrationState("unregistered");
					getVen().setRegistrationId("");
					getVen().getRegistration().getCreatedPartyRegistration().setRegistrationId("");
				}
			}
			else
			{
				log.log(Level.SEVERE, "VTN returned ABNORMAL response to oadrCanceledPartyRegistration:" + responseCode);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private boolean cancellationValid = true;
}
