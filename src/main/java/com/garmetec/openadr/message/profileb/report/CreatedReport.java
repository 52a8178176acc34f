/*
 * Builds and sends an oadrCreatedReport that acknowledges report requests, turning each
 * oadrReportRequest into a BReport and, where possible, into a report request on the VEN. The
 * constructor picks one of two modes: replying to an incoming oadrCreateReport, or, given a
 * registeredReportRequestID, acknowledging the requests returned in a server's
 * oadrRegisteredReport. getMessageContent builds the message, postMessage posts it to the EiReport
 * path and processResponse handles the answer. If any request asks for METADATA, the built reports
 * go to a new RegisterReport after a valid answer, and that can lead back here in the second mode.
 */
package com.garmetec.openadr.message.profileb.report;

import com.garmetec.openadr.message.profileb.OadrMessage;
import com.garmetec.openadr.report.BReport;
import com.garmetec.openadr.report.BReportRequest;
import com.garmetec.openadr.ven.BOadrVen2B;

import java.util.logging.Level;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;
import javax.baja.xml.XElem;

public class CreatedReport extends OadrMessage {
    public CreatedReport(BOadrVen2B ven, XElem oadrCreateReport) {
        super(ven, oadrCreateReport);
        makeAndSendMessage();
    }

    /**
     * Used after registration: the requests are already extracted, so requestVenID stays null and
     * the given id becomes the request id.
     */
    public CreatedReport(BOadrVen2B ven, XElem[] oadrReportRequests, String registeredReportRequestID) {
        super(ven);
        this.oadrReportRequests = oadrReportRequests;
        this.registeredReportRequestID = registeredReportRequestID;
        makeAndSendMessage();
    }

    @Override
    protected XElem getMessageContent() {
        defineMessageNs(nsXcal);
        defineMessageNs(nsEmix);
        defineMessageNs(nsPower);
        defineMessageNs(nsScale);
        return getOadrCreatedReport();
    }

    private XElem getOadrCreatedReport() {
        XElem oadrCreatedReport = new XElem(nsOadr2b, "oadrCreatedReport");
        try {
            // A null registeredReportRequestID marks the first mode, where the requests and the
            // requesting venID are read from the incoming element.
            if (registeredReportRequestID == null) {
                XElem oadrCreateReport = getInElem();
                validateElem(oadrCreateReport, nsOadr2b, "oadrCreateReport");

                String requestID = getValidatedElemValue(oadrCreateReport, nsPyld, "requestID");
                setRequestID(requestID);

                requestVenID = getValidatedElemValue(oadrCreateReport, nsEi, "venID");

                oadrReportRequests = oadrCreateReport.elems("oadrReportRequest");
            } else {
                setRequestID(registeredReportRequestID);
            }


            oadrCreatedReport.addAttr(nsEi, "schemaVersion", "2.0b");

            XElem oadrPendingReports = new XElem(nsOadr2b, "oadrPendingReports");

            reports = new BReport[oadrReportRequests.length];

            // Each request yields one BReport and one pending reportRequestID, in input order.
            for (int i = 0; i < oadrReportRequests.length; i++) {
                reports[i] = getBReport(getRequestID(), oadrReportRequests[i]);
                log.log(Level.FINER, SlotPath.escape("report_" + reports[i].getReportRequestName()) + reports[i].toReportString());
                // A METADATA specifier, in any letter case, means the server wants the VEN's
                // report registration, which is sent later from processResponse.
                if (reports[i].getReportSpecifierID().equalsIgnoreCase("METADATA")) {
                    registerReport = true;
                }
                oadrPendingReports.addContent(getXlem(nsEi, "reportRequestID", reports[i].getReportRequestID()));
            }

            int responseCode = 200;
            String responseDescription = "OK";

            // The overall code comes from the last report whose code isn't 200: codes 200, 400,
            // 200 give 400 with the second report's description. reportRequest ends up as the
            // request made for the last report with code 200.
            BReportRequest reportRequest = null;
            for (BReport report : reports) {
                if (report.getResponseCode() == 200) {
                    reportRequest = getVen().getReports().makeReportRequest(report);
                } else {
                    responseCode = report.getResponseCode();
                    responseDescription = report.getResponseDescription();
                }
            }

            oadrCreatedReport.addContent(getEiResponse(getRequestID(), responseCode, responseDescription));
            oadrCreatedReport.addContent(oadrPendingReports);
            oadrCreatedReport.addContent(getXlem(nsEi, "venID", getVen().getVENId()));


            // Only that last request is initialised, and none is when a METADATA request triggers
            // registration.
            if (reportRequest != null && !registerReport)
                reportRequest.init();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return oadrCreatedReport;
    }

    /**
     * Reads one oadrReportRequest; reportRequestID, reportSpecifier, granularity and
     * reportBackDuration are required and a missing one throws, while reportInterval and its
     * dtstart and duration are optional.
     */
    private BReport getBReport(String requestID, XElem oadrReportRequest) throws Exception {
        setRequestID(requestID);

        XElem reportRequest = oadrReportRequest.elem("reportRequestID");
        validateElem(reportRequest, nsEi, "reportRequestID");
        String reportRequestID = getValidatedElemValue(oadrReportRequest, nsEi, "reportRequestID");

        XElem reportSpecifier = oadrReportRequest.elem("reportSpecifier");
        validateElem(reportSpecifier, nsEi, "reportSpecifier");

        String reportSpecifierID = getValidatedElemValue(reportSpecifier, nsEi, "reportSpecifierID");

        XElem granularityElem = reportSpecifier.elem("granularity");
        validateElem(granularityElem, nsXcal, "granularity");
        BRelTime granularity = getValidatedElemValueRelTime(granularityElem, nsXcal, "duration");

        XElem reportBackDurationElem = reportSpecifier.elem("reportBackDuration");
        validateElem(reportBackDurationElem, nsEi, "reportBackDuration");
        BRelTime reportBackDuration = getValidatedElemValueRelTime(reportBackDurationElem, nsXcal, "duration");

        XElem reportInterval = reportSpecifier.elem("reportInterval");

        // These defaults are used when reportInterval, dtstart or duration is absent.
        BAbsTime startTime = BAbsTime.DEFAULT;
        BRelTime reportDuration = BRelTime.DEFAULT;

        if (reportInterval != null) {
            validateElem(reportInterval, nsEi, "reportInterval");

            XElem dtStart = reportInterval.elem("properties").elem("dtstart");

            if (dtStart != null) {
                String dtStartTime = getValidatedElemValue(dtStart, nsXcal, "date-time");
                startTime = BAbsTime.make(dtStartTime);
            }

            XElem dtDuration = reportInterval.elem("properties").elem("duration");

            if (dtDuration != null) {
                reportDuration = getValidatedElemValueRelTime(dtDuration, nsXcal, "duration");
            }
        }

        // specifierPayloads may be empty; they are passed on to BReport as read.
        XElem[] specifierPayloads = reportSpecifier.elems("specifierPayload");

        BReport report = new BReport(getVen(), requestVenID, requestID, reportRequestID, reportSpecifierID, granularity, reportBackDuration, startTime, reportDuration, specifierPayloads);
        return report;
    }

    /**
     * Checks the oadrPayload and oadrSignedObject wrappers of a server answer and returns the
     * named child of the signed object.
     */
    protected XElem getValidatedResponse(XElem response, String name) throws Exception {
        validateElem(response, nsOadr2b, "oadrPayload");

        XElem signedObject = response.elem("oadrSignedObject");
        validateElem(signedObject, nsOadr2b, "oadrSignedObject");

        return signedObject.elem(name);
    }

    @Override
    protected void postMessage() {
        processResponse(getVen().postMsg("/OpenADR2/Simple/2.0b/EiReport", getMessage()));
    }

    @Override
    protected void processResponse(XElem response) {
        try {
            if (!isResponseValid(response)) return;
            // Registration is sent only after the server accepted this reply, with the same
            // request id and the parsed reports.
            if (registerReport) new RegisterReport(getVen(), getRequestID(), reports);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filled while building the message and read again by processResponse, so building must come
     * first.
     */
    private BReport[] reports = null;
    private boolean registerReport = false;
    private String requestVenID = null;
    private String registeredReportRequestID = null;
    private XElem[] oadrReportRequests = null;
}
