/*
 * Parses one oadrReportRequest element into a plain holder of its request ids, granularity,
 * report-back duration, interval start and interval length. All parsing happens in the
 * constructor, which throws on the first missing or malformed part; the rest of the class is
 * getters, setters and toString. Unlike CreatedReport.getBReport, the reportInterval with its
 * dtstart and duration is mandatory here, and durations become java.time.Duration rather than
 * BRelTime.
 */
package com.garmetec.openadr.message.profileb.report;

import com.garmetec.openadr.message.MessageBase;

import java.time.Duration;

import javax.baja.sys.BAbsTime;
import javax.baja.xml.XElem;

public class CreateReportData extends MessageBase {

    /**
     * The requestID is the enclosing message's id and is stored as given, without checks.
     */
    public CreateReportData(String requestID, XElem oadrReportRequest) throws Exception {
        setRequestID(requestID);

        XElem reportRequest = oadrReportRequest.elem("reportRequestID");
        validateElem(reportRequest, nsEi, "reportRequestID");
        setReportRequestID(getValidatedElemValue(oadrReportRequest, nsEi, "reportRequestID"));

        XElem reportSpecifier = oadrReportRequest.elem("reportSpecifier");
        validateElem(reportSpecifier, nsEi, "reportSpecifier");

        setReportSpecifierID(getValidatedElemValue(reportSpecifier, nsEi, "reportSpecifierID"));

        XElem granularity = reportSpecifier.elem("granularity");
        validateElem(granularity, nsXcal, "granularity");
        // Duration.parse takes ISO-8601 text, so "PT15M" becomes 15 minutes; text such as "15"
        // throws DateTimeParseException and aborts construction.
        String duration = getValidatedElemValue(granularity, nsXcal, "duration");
        setGranularity(Duration.parse(duration));

        XElem reportBackDuration = reportSpecifier.elem("reportBackDuration");
        validateElem(reportBackDuration, nsEi, "reportBackDuration");
        String rbDuration = getValidatedElemValue(reportBackDuration, nsXcal, "duration");
        setReportBackDuration(Duration.parse(rbDuration));

        XElem reportInterval = reportSpecifier.elem("reportInterval");
        validateElem(reportInterval, nsEi, "reportInterval");

        // dtstart and duration both sit under reportInterval's properties child; the start text
        // goes to BAbsTime.make, which must accept its date-time format or construction fails.
        XElem dtStart = reportInterval.elem("properties").elem("dtstart");
        String dtStartTime = getValidatedElemValue(dtStart, nsXcal, "date-time");
        setStartTime(BAbsTime.make(dtStartTime));


        XElem dtDuration = reportInterval.elem("properties").elem("duration");
        String dtStartTimeDuration = getValidatedElemValue(dtDuration, nsXcal, "duration");
        setReportDuration(Duration.parse(dtStartTimeDuration));
    }

    /**
     * Lists every field for logging; fields that are still null print as "null".
     */
    @Override
    public String toString() {
        return "CreateReportData{" +
                "requestID='" + requestID + '\'' +
                ", reportRequestID='" + reportRequestID + '\'' +
                ", reportSpecifierID='" + reportSpecifierID + '\'' +
                ", granularity=" + granularity +
                ", reportBackDuration=" + reportBackDuration +
                ", startTime=" + startTime +
                ", reportDuration=" + reportDuration +
                '}';
    }

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getReportRequestID() {
        return reportRequestID;
    }

    public void setReportRequestID(String reportRequestID) {
        this.reportRequestID = reportRequestID;
    }

    public String getReportSpecifierID() {
        return reportSpecifierID;
    }

    public void setReportSpecifierID(String reportSpecifierID) {
        this.reportSpecifierID = reportSpecifierID;
    }

    public Duration getGranularity() {
        return granularity;
    }

    public void setGranularity(Duration granularity) {
        this.granularity = granularity;
    }

    public Duration getReportBackDuration() {
        return reportBackDuration;
    }

    public void setReportBackDuration(Duration reportBackDuration) {
        this.reportBackDuration = reportBackDuration;
    }

    public BAbsTime getStartTime() {
        return startTime;
    }

    public void setStartTime(BAbsTime startTime) {
        this.startTime = startTime;
    }

    public Duration getReportDuration() {
        return reportDuration;
    }

    public void setReportDuration(Duration reportDuration) {
        this.reportDuration = reportDuration;
    }

    /**
     * All fields start null and are filled by the constructor; the setters allow later overwrites.
     */
    private String requestID = null;
    private String reportRequestID = null;
    private String reportSpecifierID = null;
    private Duration granularity = null;
    private Duration reportBackDuration = null;
    private BAbsTime startTime = null;
    private Duration reportDuration = null;
}
