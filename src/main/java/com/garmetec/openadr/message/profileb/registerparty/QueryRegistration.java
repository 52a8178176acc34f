/*
 * Asks the VTN for the VEN's current registration. It posts an oadrQueryRegistration carrying only
 * a requestID to EiRegisterParty and passes the reply to CreatedPartyRegistration with updateVen
 * set to false. That refreshes the stored registration details while the VEN's IDs and poll
 * frequency stay unchanged.
 */
package com.garmetec.openadr.message.profileb.registerparty;

import com.garmetec.openadr.message.profileb.OadrMessage;
import com.garmetec.openadr.ven.BOadrVen2B;

import javax.baja.xml.XElem;

public class QueryRegistration extends OadrMessage
{
	public QueryRegistration(BOadrVen2B ven)
	{
		super(ven);
		makeAndSendMessage();
	}

	@Override
	protected XElem getMessageContent()
	{
		return getOadrQueryRegistration();
	}

	private XElem getOadrQueryRegistration()
	{
		XElem oadrQueryRegistration = new XElem(nsOadr2b, "oadrQueryRegistration");
		oadrQueryRegistration.addAttr(nsEi, "schemaVersion", "2.0b");
		oadrQueryRegistration.addContent(getXlem(nsPyld, "requestID", getHashCode(nsOadr2b, this.getClass().getName())));
		return oadrQueryRegistration;
	}
	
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
			CreatedPartyRegistration createdPartyRegistration = new CreatedPartyRegistration(getVen());
			// The false flag is what separates a query from a new registration, which passes true
			// and overwrites the VEN settings.
			createdPartyRegistration.processResponse(response, false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
