/*
 * Cancels the VEN's registration from the VEN side. It builds an oadrCancelPartyRegistration
 * carrying the VEN's registration ID and VEN ID, posts it to EiRegisterParty, and marks the VEN
 * unregistered when the VTN answers oadrCanceledPartyRegistration with code 200. The constructor
 * starts the work by calling makeAndSendMessage once super returns.
 */
package com.garmetec.openadr.message.profileb.registerparty;

import com.garmetec.openadr.message.profileb.OadrMessage;
import com.garmetec.openadr.ven.BOadrVen2B;

import javax.baja.xml.XElem;

public class CancelPartyRegistration extends OadrMessage
{
	public CancelPartyRegistration(BOadrVen2B ven)
	{
		super(ven);
		makeAndSendMessage();
	}

	@Override
	protected XElem getMessageContent()
	{
		return getOadrCancelPartyRegistration();
	}

	private XElem getOadrCancelPartyRegistration()
	{
		XElem oadrCancelPartyRegistration = new XElem(nsOadr2b, "oadrCancelPartyRegistration");
		oadrCancelPartyRegistration.addAttr(nsEi, "schemaVersion", "2.0b");
		oadrCancelPartyRegistration.addContent(getXlem(nsPyld, "requestID", getHashCode(nsOadr2b, this.getClass().getName())));
		oadrCancelPartyRegistration.addContent(getXlem(nsEi, "registrationID", getVen().getRegistrationId()));
		oadrCancelPartyRegistration.addContent(getXlem(nsEi, "venID", getVen().getVENId()));
		return oadrCancelPartyRegistration;
	}

	@Override
	protected void postMessage()
	{
		// The VTN's reply comes back from postMsg and is handled in the same call.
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

			XElem oadrCanceledPartyRegistration = getValidatedResponse(response, nsOadr2b, "oadrCanceledPartyRegistration");
			validateElemAttr(oadrCanceledPartyRegistration, nsEi, "schemaVersion", "2.0b");
			XElem eiResponse = oadrCanceledPartyRegistration.elem("eiResponse");
			validateElem(eiResponse, nsEi, "eiResponse");
			// A non-numeric code makes parseInt throw, so it ends up in the catch block below just
			// like a failed element check.
			int responseCode = Integer.parseInt(getValidatedElemValue(eiResponse, nsEi, "responseCode"));
			// Any code other than 200 leaves the registration as it is, and nothing is logged.
			if (responseCode == 200)
			{
				getVen().configFail("Registration Canceled!");
				getVen().setRegistrationState("unregistered");
				// The ID is blanked in both the VEN and the stored created registration so that
				// the two copies stay in step.
				getVen().setRegistrationId("");
				getVen().getRegistration().getCreatedPartyRegistration().setRegistrationId("");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
