/*
 * Base for OpenADR 2.0b messages sent by a VEN. It holds the VEN, request ID, incoming element and
 * reports that subclasses set through its constructors. It wraps whatever getMessageContent
 * returns in an oadrSignedObject inside an oadrPayload root, and declares the oadr2b, ei and pyld
 * namespaces on that root. Subclasses choose a service URI from the constants here when posting,
 * and unwrap replies with getValidatedResponse. Each message instance gets its own eventLib and
 * optLib helpers.
 */
package com.garmetec.openadr.message.profileb;

import com.garmetec.openadr.message.Message;
import com.garmetec.openadr.message.event.EventLib;
import com.garmetec.openadr.message.profileb.opt.OptLib;
import com.garmetec.openadr.report.BReport;
import com.garmetec.openadr.ven.BOadrVen2B;

import javax.baja.xml.XElem;
import javax.baja.xml.XNs;

public abstract class OadrMessage
extends Message
{
	//OadrMessage Constructors
	public OadrMessage(BOadrVen2B ven)
	{
		this.setVen(ven);
	}
	public OadrMessage(BOadrVen2B ven,String requestID)
	{
		this.setVen(ven);
		this.setRequestID(requestID);
	}
	public OadrMessage(BOadrVen2B ven,String requestID,BReport[] reports)
	{
		this.setVen(ven);
		this.setRequestID(requestID);
		this.setReports(reports);
	}
	public OadrMessage(BOadrVen2B ven,XElem inElem)
	{
		this.setVen(ven);
		// Only stores an incoming XML element for later processing; no message is built by this
		// constructor.
		this.setInElem(inElem);
	}

	//-----------------------------------------------
	//Build Message
	//-----------------------------------------------
	@Override
	protected void makeMessage()
	{
		// The flag is cleared at the start of every build so a value left from an earlier build
		// cannot carry into this one; code running while the content is built can still set it,
		// and CreateOpt.postMessage then skips the post.
		this.setAbortMessage(false); //reset the abort value
		this.setMessage(new XElem(nsOadr2b,oadrPAYLOAD));
		// getOadrSignedObject calls getMessageContent, so subclass content is built only after the
		// payload root has been created and set.
		this.getMessage().addContent(getOadrSignedObject());
		defineMessageNs(nsOadr2b);
		defineMessageNs(nsEi);
		defineMessageNs(nsPyld);
	}

	//oadrSignedObject Construction
	protected XElem getOadrSignedObject()
	{
		XElem oadrSignedObject = new XElem(nsOadr2b,oadrSIGNEDOBJECT);
		oadrSignedObject.addContent(getMessageContent());
		return oadrSignedObject;
	}

	//-----------------------------------------------
	//Response Processing Helpers
	//-----------------------------------------------
	//Validates the oadrPayload and oadrSignedObject wrappers and returns the named inner element
	protected XElem getValidatedResponse(XElem response,XNs ns,String name) throws Exception
	{
		// Checks run from the outside in: first the payload root, then the signed object in
		// oadr2b, then the named child in the namespace the caller passed.
		validateElem(response,nsOadr2b,oadrPAYLOAD);
		XElem oadrSignedObject = response.elem(oadrSIGNEDOBJECT);
		validateElem(oadrSignedObject,nsOadr2b,oadrSIGNEDOBJECT);
		XElem responseElem = oadrSignedObject.elem(name);
		validateElem(responseElem,ns,name);
		return responseElem;
	}

	public String[] getReportIds(XElem[] reportRequestIDs) throws Exception
	{
		// The result has one entry per input element, in the same order; an empty input array
		// gives an empty result.
		String[] requestIds = new String[reportRequestIDs.length];
		for (int i=0; i<reportRequestIDs.length; i++)
		{
			validateElem(reportRequestIDs[i], nsEi, "reportRequestID");
			requestIds[i] = reportRequestIDs[i].text().string();
		}
		return requestIds;
	}

	public boolean getReportToFollow(XElem reportToFollow) throws Exception
	{
		boolean flag = false;
		// Only a case-insensitive "true" gives true: "TRUE" yields true, while "1", "yes" or empty
		// text all yield false.
		validateElem(reportToFollow, nsPyld, "reportToFollow");
		String s = reportToFollow.string();
		if(s.equalsIgnoreCase("true")) flag = true;
		return flag;
	}

	//-----------------------------------------------
	//Get,Set Fields
	//-----------------------------------------------
	protected BOadrVen2B getVen2B()
	{
		return this.ven2B;
	}
	protected void setVen2B(BOadrVen2B ven)
	{
		this.ven2B = ven;
	}
	@Override
	public BOadrVen2B getVen()
	{
		// getVen and setVen both delegate to the ven2B field, so the overridden getter and
		// getVen2B always return the same VEN.
		return this.getVen2B();
	}
	public void setVen(BOadrVen2B ven)
	{
		this.setVen2B(ven);
	}
	public String getRequestID()
	{
		return this.requestID;
	}
	public void setRequestID(String requestID)
	{
		this.requestID = requestID;
	}
	public XElem getInElem()
	{
		return this.inElem;
	}
	public void setInElem(XElem inElem)
	{
		this.inElem = inElem;
	}
	public boolean isAbortMessage()
	{
		return this.abortMessage;
	}
	public void setAbortMessage(boolean abortMessage)
	{
		this.abortMessage=abortMessage;
	}
	public BReport[] getReports()
	{
		return this.reports;
	}
	public void setReports(BReport[] reports)
	{
		this.reports = reports;
	}


	//-----------------------------------------------
	//Fields
	//-----------------------------------------------
	private BReport[] reports=null;
	private XElem inElem=null;
	private String requestID=null;
	private BOadrVen2B ven2B=null;
	private boolean abortMessage=false;

	//Elements
	public static final String oadrPAYLOAD = "oadrPayload";
	public static final String oadrSIGNEDOBJECT = "oadrSignedObject";
	//oadrProfileName
	public static final String oadrPROFILENAME_20B = "2.0b";

	//namespaces
	public static final XNs nsOadr2b = new XNs("oadr2b", "http://openadr.org/oadr-2.0b/2012/07");
	//OadrServiceUri
	public static final String SVCURI_EiEvent2b = "/OpenADR2/Simple/2.0b/EiEvent";
	public static final String SVCURI_EiRegisterParty = "/OpenADR2/Simple/2.0b/EiRegisterParty";
	public static final String SVCURI_EiOpt2b = "/OpenADR2/Simple/2.0b/EiOpt";
	public static final String SVCURI_EiReport2b = "/OpenADR2/Simple/2.0b/EiReport";
	public static final String SVCURI_Poll2b = "/OpenADR2/Simple/2.0b/OadrPoll";
    /**
     * The helpers belong to each instance, so state such as the event stored by CreatedEvent's
     * constructor stays with that one message.
     */
    protected EventLib eventLib = new EventLib();
    protected final OptLib optLib = new OptLib();
}
