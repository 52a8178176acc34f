/*
 * Answers an incoming oadrCancelReport request with an oadrCanceledReport message and, once the
 * server accepts that reply, cancels the named reports locally. The constructor hands the request
 * to the base class and calls makeAndSendMessage. getMessageContent builds the reply, and
 * postMessage posts it to the EiReport path and passes the server's answer to processResponse. The
 * report ids and the report-to-follow flag read while building are kept in fields so
 * processResponse can act on them after the post.
 */
package com.garmetec.openadr.message.profileb.report;

import com.garmetec.openadr.message.profileb.OadrMessage;
import com.garmetec.openadr.ven.BOadrVen2B;

import javax.baja.xml.XElem;

public class CanceledReport extends OadrMessage
{
	public CanceledReport(BOadrVen2B ven, XElem oadrCancelReport)
	{
		super(ven,oadrCancelReport);
		makeAndSendMessage();
	}

	@Override
	protected XElem getMessageContent()
	{
		defineMessageNs(nsXcal);
		defineMessageNs(nsEmix);
		defineMessageNs(nsPower);
		defineMessageNs(nsScale);
		return getOadrCanceledReport();
	}	
	
	private XElem getOadrCanceledReport()
	{
		XElem oadrCancelReport = getInElem();
		XElem	oadrCanceledReport	= new XElem(nsOadr2b, "oadrCanceledReport");
		// Any validation or parsing failure is only printed; the partly built oadrCanceledReport
		// is still returned and sent.
		try
		{
			validateElem(oadrCancelReport, nsOadr2b, "oadrCancelReport");
			
			String requestID	= getValidatedElemValue(oadrCancelReport, nsPyld, "requestID");
			setRequestID(requestID);
			
			oadrCanceledReport.addAttr(nsEi, "schemaVersion", "2.0b");
			
			XElem oadrPendingReports = new XElem(nsOadr2b, "oadrPendingReports");
				
			XElem[] reportRequestIDs = oadrCancelReport.elems("reportRequestID");
			XElem reportToFollow = oadrCancelReport.elem("reportToFollow");
			
			reportIds = getReportIds(reportRequestIDs);
			reportToFollowFlag = getReportToFollow(reportToFollow);
			// The reply carries code 200 and "OK"; nothing in this method sets another code.
			int responseCode = 200;
			String responseDescription = "OK";
			oadrCanceledReport.addContent(getEiResponse(requestID, responseCode, responseDescription));
			oadrCanceledReport.addContent(oadrPendingReports);
			// The pending list stays empty unless reportToFollow is set; with the flag, every
			// requested id is echoed back as pending.
			if (reportToFollowFlag)
			{
				for (String reportId : reportIds)
				{
					oadrPendingReports.addContent(getXlem(nsEi, "reportRequestID", reportId));
				}
			}			
			oadrCanceledReport.addContent(getXlem(nsEi, "venID", getVen().getVENId()));
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}

		return oadrCanceledReport;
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
		processResponse(getVen().postMsg("/OpenADR2/Simple/2.0b/EiReport", getMessage()));
	}
	
	@Override
	protected void processResponse(XElem response)
	{
		try
		{
			if (!isResponseValid(response)) return;
			// This loop is reached only after a valid response, so local reports are cancelled
			// only when the server accepted the reply, and each uses the same reportToFollow flag.
			for (String reportId : reportIds)
			{
				getVen().getReports().cancelReport(reportId, reportToFollowFlag);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private String[] reportIds = null;
	
	boolean reportToFollowFlag = false;
}
