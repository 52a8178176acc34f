/*
 * Registers the VEN with a VTN. It builds an oadrCreatePartyRegistration offering profile 2.0b
 * over simpleHttp in pull mode, with report-only mode and XML signatures turned off, and posts it
 * to EiRegisterParty. The reply goes to CreatedPartyRegistration with updateVen set to true, so
 * the VTN's answer is both stored and copied into the VEN's settings. Building and posting begin
 * in the constructor through makeAndSendMessage.
 */
package com.garmetec.openadr.message.profileb.registerparty;

import com.garmetec.openadr.message.profileb.OadrMessage;
import com.garmetec.openadr.ven.BOadrVen2B;

import javax.baja.xml.XElem;

public class CreatePartyRegistration extends OadrMessage
{
	public CreatePartyRegistration(BOadrVen2B ven)
	{
		super(ven);
		makeAndSendMessage();
	}

	@Override
	protected XElem getMessageContent()
	{
		return getOadrCreatePartyRegistration();
	}

	private XElem getOadrCreatePartyRegistration()
	{
		XElem oadrCreatePartyRegistration = new XElem(nsOadr2b, "oadrCreatePartyRegistration");
		oadrCreatePartyRegistration.addAttr(nsEi, "schemaVersion", "2.0b");
		// The requestID comes from getHashCode over the oadr2b namespace and this class's name,
		// not from any VEN setting.
		oadrCreatePartyRegistration.addContent(getXlem(nsPyld, "requestID", getHashCode(nsOadr2b, this.getClass().getName())));
		oadrCreatePartyRegistration.addContent(getXlem(nsEi, "venID", getVen().getVENId()));
		oadrCreatePartyRegistration.addContent(getXlem(nsOadr2b, "oadrProfileName", "2.0b"));
		oadrCreatePartyRegistration.addContent(getXlem(nsOadr2b, "oadrTransportName", "simpleHttp"));
		oadrCreatePartyRegistration.addContent(getXlem(nsOadr2b, "oadrReportOnly", "false"));
		oadrCreatePartyRegistration.addContent(getXlem(nsOadr2b, "oadrXmlSignature", "false"));
		oadrCreatePartyRegistration.addContent(getXlem(nsOadr2b, "oadrHttpPullModel", "true"));
		return oadrCreatePartyRegistration;
	}
	
	/**
	 * Expects the reply wrapped as oadrPayload, then oadrSignedObject, and returns the child with
	 * the given name.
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
			// Passing true makes the parser write the registration ID, VTN ID, VEN ID and poll
			// frequency back into the VEN; QueryRegistration passes false instead.
			CreatedPartyRegistration createdPartyRegistration = new CreatedPartyRegistration(getVen());
			createdPartyRegistration.processResponse(response, true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
