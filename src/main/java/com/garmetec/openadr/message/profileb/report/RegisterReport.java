/*
 * Builds an oadrRegisterReport that describes the VEN's active resources as report metadata, posts
 * it to the EiReport path and follows up on the server's oadrRegisteredReport. Each active
 * resource contributes a telemetry usage report and a telemetry status report, plus a history
 * usage report when a history ord is configured. getOadrReport, getOadrReportDescription and the
 * power and energy helpers nest these parts. The optional reports array, passed when a
 * CreatedReport saw a METADATA request, controls the reportRequestID entries, and a valid answer
 * starts a RequestEvent and a CreatedReport in its registered mode.
 */
package com.garmetec.openadr.message.profileb.report;

import com.garmetec.openadr.message.profileb.OadrMessage;
import com.garmetec.openadr.message.profileb.event.RequestEvent;
import com.garmetec.openadr.report.BReport;
import com.garmetec.openadr.report.BReports;
import com.garmetec.openadr.resource.BOadrResource;
import com.garmetec.openadr.ven.BOadrVen2B;

import java.time.Duration;
import java.util.logging.Level;

import javax.baja.sys.BAbsTime;
import javax.baja.xml.XElem;

public class RegisterReport extends OadrMessage {
    /**
     * Used when no report list is involved, as after a RegisteredReport reply.
     */
    public RegisterReport(BOadrVen2B ven, String requestID) {
        super(ven, requestID);
        makeAndSendMessage();
    }

    public RegisterReport(BOadrVen2B ven, String requestID, BReport[] reports) {
        super(ven, requestID, reports);
        makeAndSendMessage();
    }

    @Override
    protected XElem getMessageContent() {
        defineMessageNs(nsXcal);
        defineMessageNs(nsEmix);
        defineMessageNs(nsPower);
        defineMessageNs(nsScale);
        return getOadrRegisterReport();
    }

    private XElem getOadrRegisterReport() {
        XElem oadrRegisterReport = new XElem(nsOadr2b, "oadrRegisterReport");

        oadrRegisterReport.addAttr(nsEi, "schemaVersion", "2.0b");

        oadrRegisterReport.addContent(getXlem(nsPyld, "requestID", getRequestID()));

        // With no active resources the message holds only requestID, venID and possibly the
        // trailing reportRequestID.
        BOadrResource[] resources = getVen().getResources().getActiveOadrResources();

        for (BOadrResource resource : resources) {
            // Usage reports pass true and so carry units; status reports pass false and have none.
            oadrRegisterReport.addContent(getOadrReport(resource, resource.getTelemetryUsageRid(), BReports.METADATA_TELEMETRY_USAGE, BReports.TELEMETRY_USAGE_REPORT_SPECIFIER_ID, BReports.REPORT_TYPE_USAGE, BReports.REPORT_READING_TYPE_DIRECT_READ, true));
            oadrRegisterReport.addContent(getOadrReport(resource, resource.getTelemetryStatusRid(), BReports.METADATA_TELEMETRY_STATUS, BReports.TELEMETRY_STATUS_REPORT_SPECIFIER_ID, BReports.REPORT_TYPE_X_RESOURCE_STATUS, BReports.REPORT_READING_TYPE_X_NOT_APPLICABLE, false));

            // only resources with a configured history ord get a history usage report
            if (resource.getResourceHistoryOrd().encodeToString().length() > 10) {
                oadrRegisterReport.addContent(getOadrReport(resource, resource.getHistoryUsageRid(), BReports.METADATA_HISTORY_USAGE, BReports.HISTORY_REPORT_SPECIFIER_ID, BReports.REPORT_TYPE_USAGE, BReports.REPORT_READING_TYPE_DIRECT_READ, true));
            }
        }
        oadrRegisterReport.addContent(getXlem(nsEi, "venID", getVen().getVENId()));

        // Only the first report's id is echoed at the end, however many reports were passed.
        if (getReports() != null && getReports().length > 0)
            oadrRegisterReport.addContent(getXlem(nsEi, "reportRequestID", getReports()[0].getReportRequestID()));
        return oadrRegisterReport;
    }

    /**
     * Builds one oadrReport from its duration, one description, a reportRequestID, a specifier id
     * of the form specifier_rID, the report name and the UTC creation time.
     */
    protected XElem getOadrReport(BOadrResource resource, String rID, String reportName, String reportSpecifierID, String reportType, String readingType, boolean units) {
        XElem oadrReport = getXlem(nsOadr2b, "oadrReport", "");

        XElem duration = getXlem(nsXcal, "duration", "");

        // The resource's report duration in milliseconds becomes ISO-8601 text; 900000 ms gives
        // "PT15M".
        XElem d1 = getXlem(nsXcal, "duration", Duration.ofMillis(resource.getResourceReportDuration().getMillis()).toString());

        duration.addContent(d1);

        oadrReport.addContent(duration);
        oadrReport.addContent(getOadrReportDescription(resource, rID, reportType, readingType, units));

        // Exactly one reportRequestID "0" is added. When reports are given, it is added for the
        // first whose specifier is METADATA in any letter case, as in CreatedReport.
        if (getReports() != null) {
            // When reports are given but none has a METADATA specifier, this oadrReport gets no
            // reportRequestID at all.
            for (BReport report : getReports()) {
                if (report.getReportSpecifierID().equalsIgnoreCase("METADATA")) {
                    oadrReport.addContent(getXlem(nsEi, "reportRequestID", "0"));
                    break;
                }
            }
        } else {
            oadrReport.addContent(getXlem(nsEi, "reportRequestID", "0"));
        }


        // The two parts are joined with an underscore, so a specifier S and an rID r1 give "S_r1".
        oadrReport.addContent(getXlem(nsEi, "reportSpecifierID", reportSpecifierID + "_" + rID));
        oadrReport.addContent(getXlem(nsEi, "reportName", reportName));

        oadrReport.addContent(getXlem(nsEi, "createdDateTime", BAbsTime.now().toUtcTime().encodeToString()));

        return oadrReport;
    }

    /**
     * Describes one data point; the rID serves as both rID and resourceID, and units are added
     * only when asked for and the resource is power, energy or pulse count.
     */
    protected XElem getOadrReportDescription(BOadrResource resource, String rID, String reportType, String readingType, boolean units) {
        XElem oadrReport = getXlem(nsOadr2b, "oadrReportDescription", "");

        oadrReport.addContent(getXlem(nsEi, "rID", rID));

        XElem oadrReportDataSource = getXlem(nsEi, "reportDataSource", "");
        oadrReportDataSource.addContent(getXlem(nsEi, "resourceID", rID));
        oadrReport.addContent(oadrReportDataSource);
        oadrReport.addContent(getXlem(nsEi, "reportType", reportType));
        if (units) {
            // Power is checked first; energy and pulse-count resources both report energyReal in
            // Wh, and any other kind gets no unit element.
            if (resource.isPower()) {
                oadrReport.addContent(getPowerRealElem(resource));
            } else if (resource.isEnergy())
                oadrReport.addContent(getEnergyRealElem(resource));
            else if (resource.isPulseCount()) {
                oadrReport.addContent(getEnergyRealElem(resource));
            }
        }

        oadrReport.addContent(getXlem(nsEi, "readingType", readingType));

        oadrReport.addContent(getXlem(nsEmix, "marketContext", resource.getMarketContext()));


        XElem oadrSamplinRate = getXlem(nsOadr2b, "oadrSamplingRate", "");
        // The periods are written like the report duration, e.g. 60000 ms as "PT1M"; the on-change
        // flag is written as "true" or "false".
        oadrSamplinRate.addContent(getXlem(nsOadr2b, "oadrMinPeriod", Duration.ofMillis(resource.getMinResourceSamplingPeriod().getMillis()).toString()));
        oadrSamplinRate.addContent(getXlem(nsOadr2b, "oadrMaxPeriod", Duration.ofMillis(resource.getMaxResourceSamplingPeriod().getMillis()).toString()));
        oadrSamplinRate.addContent(getXlem(nsOadr2b, "oadrOnChange", resource.getResourceSampleOnChange() ? "true" : "false"));
        oadrReport.addContent(oadrSamplinRate);
        return oadrReport;
    }

    /**
     * Real power in W with the resource's SI scale code; hertz and voltage are written as 0.0 and
     * ac as true.
     */
    protected XElem getPowerRealElem(BOadrResource resource) {
        XElem powerRealElem = getXlem(nsPower, "powerReal", "");
        powerRealElem.addContent(getXlem(nsPower, "itemDescription", "RealPower"));
        powerRealElem.addContent(getXlem(nsPower, "itemUnits", "W"));
        powerRealElem.addContent(getXlem(nsScale, "siScaleCode", resource.getSiScaleCode()));
        XElem powerAttributesElem = getXlem(nsPower, "powerAttributes", "");
        powerAttributesElem.addContent(getXlem(nsPower, "hertz", "0.0"));
        powerAttributesElem.addContent(getXlem(nsPower, "voltage", "0.0"));
        powerAttributesElem.addContent(getXlem(nsPower, "ac", "true"));
        powerRealElem.addContent(powerAttributesElem);
        return powerRealElem;
    }

    protected XElem getEnergyRealElem(BOadrResource resource) {
        XElem energyRealElem = getXlem(nsPower, "energyReal", "");
        energyRealElem.addContent(getXlem(nsPower, "itemDescription", "RealEnergy"));
        energyRealElem.addContent(getXlem(nsPower, "itemUnits", "Wh"));
        energyRealElem.addContent(getXlem(nsScale, "siScaleCode", resource.getSiScaleCode()));
        return energyRealElem;
    }

    /**
     * Checks the oadrPayload and oadrSignedObject wrappers of an answer and returns the named
     * child of the signed object.
     */
    protected XElem getValidatedResponse(XElem response, String name) throws Exception {
        validateElem(response, nsOadr2b, "oadrPayload");

        XElem signedObject = response.elem("oadrSignedObject");
        validateElem(signedObject, nsOadr2b, "oadrSignedObject");

        return signedObject.elem(name);
    }

    @Override
    protected void postMessage() {
        // An aborted message is only logged; nothing is posted and processResponse is not called.
        if (isAbortMessage()) {
            log.log(Level.FINE, "Message Aborted!");
        } else {
            processResponse(getVen().postMsg("/OpenADR2/Simple/2.0b/EiReport", getMessage()));
        }
    }

    @Override
    protected void processResponse(XElem response) {
        try {
            if (!isResponseValid(response)) {
                log.log(Level.SEVERE, "RegisterReport Process Response:Response is NOT VALID.");
                return;
            }

            // The event request starts before the registered report is read, so it runs even if
            // the reading below throws.
            new RequestEvent(getVen());

            XElem oadrRegisteredReport = getValidatedResponse(response, nsOadr2b, "oadrRegisteredReport");

            XElem[] oadrReportRequests = oadrRegisteredReport.elems("oadrReportRequest");
            // The server's eiResponse requestID becomes the request id of the CreatedReport sent
            // below.
            String registeredReportRequestID = getValidatedElemValue(oadrRegisteredReport.elem("eiResponse"), nsPyld, "requestID");
            if (oadrReportRequests != null) {
                // The CreatedReport acknowledges the returned requests; it sends another
                // registration only if one of them asks for METADATA.
                new CreatedReport(getVen(), oadrReportRequests, registeredReportRequestID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
