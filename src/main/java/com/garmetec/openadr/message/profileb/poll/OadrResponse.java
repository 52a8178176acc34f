/*
 * Sends a fixed OpenADR 2.0b oadrResponse: code 200, "OK" and the VEN ID. Building and posting
 * happen in the constructor, and the reply is only checked for validity.
 */
package com.garmetec.openadr.message.profileb.poll;

import com.garmetec.openadr.message.profileb.OadrMessage;
import com.garmetec.openadr.ven.BOadrVen2B;

import javax.baja.xml.XElem;

public class OadrResponse
	extends OadrMessage
{

	public OadrResponse(BOadrVen2B ven)
	{
		super(ven);
		// Constructing the object sends the message right away; no separate call is needed.
		makeAndSendMessage();
	}

	@Override
	protected XElem getMessageContent()
	{		
		return getOadrResponse();
	}
	
	private XElem getOadrResponse()
	{
		XElem oadrResponse = new XElem(nsOadr2b, "oadrResponse");
		try
		{
			oadrResponse.addAttr(nsEi, "schemaVersion", "2.0b");
			int responseCode = 200;
			String responseDescription = "OK";
			// The request ID is empty, and the code and description are fixed.
			oadrResponse.addContent(getEiResponse("", responseCode, responseDescription));		
			oadrResponse.addContent(getXlem(nsEi, "venID", getVen().getVENId()));			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return oadrResponse;
	}			
	
	/**
	 * Checks that the reply is an oadrPayload wrapping an oadrSignedObject, then returns its
	 * single named child.
	 */
	protected XElem getValidatedResponse(XElem response, String name)
		throws Exception
	{
		validateElem(response, nsOadr2b, "oadrPayload");
		XElem signedObject = response.elem("oadrSignedObject");
		validateElem(signedObject, nsOadr2b, "oadrSignedObject");

		//TODO ADD signature Validation
		return signedObject.elem(name);			
	}

	@Override
	protected void postMessage()
	{
		// The message goes to the EiReport path, and the VTN's reply goes straight into
		// processResponse.
		processResponse(getVen().postMsg("/OpenADR2/Simple/2.0b/EiReport", getMessage()));
	}

	@Override
	protected void processResponse(XElem response)
	{
		try 
		{
			if(!isResponseValid(response))
				return;
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}	

}
