/*
 * Sends an oadrCancelOpt to the EiOpt service when constructed, to withdraw the opt with the given
 * ID for this VEN. The body carries a request ID, the opt ID and the VEN ID. The reply is checked
 * only with isResponseValid, and nothing else is read from it.
 */
package com.garmetec.openadr.message.profileb.opt;

import com.garmetec.openadr.message.profileb.OadrMessage;
import com.garmetec.openadr.ven.BOadrVen2B;

import javax.baja.xml.XElem;

public class CancelOpt
extends OadrMessage
{

	//-----------------------------------------------
	//Constructor
	//-----------------------------------------------
	public CancelOpt(BOadrVen2B ven,String optId)
	{
		super(ven);
		// The opt ID is stored before makeAndSendMessage so the content builder can read it.
		this.setOptId(optId);
		this.makeAndSendMessage();
	}

	@Override
	protected XElem getMessageContent()
	{
		return getOadrCancelOpt();
	}



	//-----------------------------------------------
	//oadrCancelOpt Construction
	//-----------------------------------------------
	private XElem getOadrCancelOpt()
	{
		XElem oadrCancelOpt = new XElem(nsOadr2b,"oadrCancelOpt");
			oadrCancelOpt.addAttr(nsEi, "schemaVersion", oadrPROFILENAME_20B);
		// The request ID comes from the VEN's stored event set, not from this message's requestID
		// field, which this constructor leaves unset.
		String requestId = this.getVen().getEvents().getVenEvents().getRequestID();
		oadrCancelOpt.addContent(getXlem(nsPyld, "requestID", requestId));
		oadrCancelOpt.addContent(getXlem(nsEi, "optID", this.getOptId()));
		oadrCancelOpt.addContent(getXlem(nsEi, "venID", this.getVen().getVENId()));

		return oadrCancelOpt;
	}

	//-----------------------------------------------
	//Response Processing Helpers
	//-----------------------------------------------
	protected XElem getValidatedResponse(XElem response,String name) throws Exception
	{
		// Only the two wrappers are checked here; the child found by name is returned as it is.
		validateElem(response,nsOadr2b,oadrPAYLOAD);
		XElem oadrSignedObject = response.elem(oadrSIGNEDOBJECT);
		validateElem(oadrSignedObject,nsOadr2b,oadrSIGNEDOBJECT);
		XElem responseElem = oadrSignedObject.elem(name);
		return responseElem;
	}

	//-----------------------------------------------
	//Message Sender
	//-----------------------------------------------
	@Override
	protected void postMessage()
	{
		this.processResponse(this.getVen().postMsg(SVCURI_EiOpt2b, this.getMessage()));
	}

	@Override
	protected void processResponse(XElem response)
	{
		try
		{
			// Exceptions are printed and swallowed, so a failed cancel never reaches the code that
			// created this message.
			if(!this.isResponseValid(response)){return;}
		}
		catch (Exception e) { e.printStackTrace(); };
	}

    public String getOptId()
    {
        return optId;
    }

    public void setOptId(String optId)
    {
        this.optId = optId;
    }

    //-----------------------------------------------
	//Fields
	//-----------------------------------------------
	private String optId = null;
}
