/*
 * Builds an OpenADR 2.0b oadrUpdateReport from telemetry history records, sends it, and applies
 * the server's reply to the VEN's report list. The constructor stores the reports and a parallel
 * array of data lists, then calls makeAndSendMessage. getOadrUpdateReport adds one oadrReport per
 * report that has data, getOadrReport adds one interval per record in that report's first array,
 * and getIntervals adds one payload per report resource. postMessage posts to the EiReport path
 * and passes the reply to processResponse, which cancels the reports the server names and deletes
 * reports marked for removal.
 */
package com.garmetec.openadr.message.profileb.report;

import com.garmetec.openadr.history.BTelemetryUsageHistoryRecord;
import com.garmetec.openadr.message.profileb.OadrMessage;
import com.garmetec.openadr.report.BReport;
import com.garmetec.openadr.resource.BOadrResource;
import com.garmetec.openadr.ven.BOadrVen2B;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

import javax.baja.sys.BAbsTime;
import javax.baja.xml.XElem;

public class UpdateReport extends OadrMessage
{
  public UpdateReport(BOadrVen2B ven, BReport[] reports,  ArrayList<BTelemetryUsageHistoryRecord[]> reportsData[])
  {
    super(ven);
    this.setReports(reports);
    this.setReportsData(reportsData);
    // The two setters run first because the message-building and reply-handling methods read the
    // stored fields and would find null before them.
    makeAndSendMessage();
  }

  @Override
  protected XElem getMessageContent()
  {
    defineMessageNs(nsXcal);
    defineMessageNs(nsEmix);
    defineMessageNs(nsPower);
    defineMessageNs(nsScale);
    defineMessageNs(nsStrm);
    
    return getOadrUpdateReport();
  }
  
  private XElem getOadrUpdateReport()
  {
    XElem   oadrUpdateReport = new XElem(nsOadr2b, "oadrUpdateReport");
    oadrUpdateReport.addAttr(nsEi, "schemaVersion", "2.0b");
    
    // The request ID comes from the first report only, so the reports array must hold at least one
    // element.
    oadrUpdateReport.addContent(getXlem(nsPyld, "requestID", getReports()[0].getRequestID()));

    for(int i=0; i<this.getReports().length; i++)
    {
      // reportsData[i] belongs to reports[i]; a report whose first record array is empty adds no
      // oadrReport, though processResponse still checks it for removal.
      if(reportsData[i].get(0).length > 0)
      {
        oadrUpdateReport.addContent(getOadrReport(this.getReports()[i], reportsData[i]));
      }
    }
    
    // venID is appended after all the reports.
    oadrUpdateReport.addContent(getXlem(nsEi, "venID", this.getVen().getVENId()));
    
    
    return oadrUpdateReport;
  }

  /**
   * Each list in reportData holds one record array per report resource, all indexed by interval;
   * array 0 sets the interval count and every timestamp.
   */
  protected XElem getOadrReport(BReport report, ArrayList<BTelemetryUsageHistoryRecord[]> reportData)
  {
    XElem   oadrReport = getXlem(nsOadr2b, "oadrReport", "");
    
    XElem dtstart = getXlem(nsXcal, "dtstart", "");
    // The report start is the UTC timestamp of the first record in the first array.
    XElem dateTime = getXlem(nsXcal, "date-time", reportData.get(0)[0].getTimestamp().toUtcTime().encodeToString());
    dtstart.addContent(dateTime);
    
    XElem duration = getXlem(nsXcal, "duration", "");
    
    // A zero report-back duration omits the duration element; otherwise the millis become an
    // ISO-8601 string, e.g. 3600000 gives "PT1H".
    if(report.getReportBackDuration().getMillis() != 0)
    {
      XElem d1 = getXlem(nsXcal, "duration", Duration.ofMillis(report.getReportBackDuration().getMillis()).toString());
      duration.addContent(d1);
    }
    
    oadrReport.addContent(dtstart);
    if(report.getReportBackDuration().getMillis() != 0)
    {
      oadrReport.addContent(duration);
    }
    
    XElem intervals = getXlem(nsStrm, "intervals", "");
    for(int i=0; i<reportData.get(0).length;  i++)
    {
      intervals.addContent(getIntervals(i, report, reportData));
    }
    
    oadrReport.addContent(intervals);
    
    // The report ID is "r_" followed by the current time at build time, and createdDateTime also
    // uses the current time.
    oadrReport.addContent(getXlem(nsEi, "eiReportID", "r_" + BAbsTime.now().encodeToString()));
    oadrReport.addContent(getXlem(nsEi, "reportRequestID", report.getReportRequestID()));
    oadrReport.addContent(getXlem(nsEi, "reportSpecifierID", report.getReportSpecifierID()));
    oadrReport.addContent(getXlem(nsEi, "reportName", report.getReportName(report.getShortReportSpecifierID())));
    oadrReport.addContent(getXlem(nsEi, "createdDateTime", BAbsTime.now().toUtcTime().encodeToString()));
    
    return oadrReport;
  }
  
  /**
   * Builds interval number index; every record array in reportData must have more than index
   * entries, since payload j reads reportData.get(j)[index].
   */
  protected XElem getIntervals(int index, BReport report, ArrayList<BTelemetryUsageHistoryRecord[]> reportData)
  {
    XElem   interval = getXlem(nsEi, "interval", "");
    
    XElem dtstart = getXlem(nsXcal, "dtstart", "");
    XElem dateTime = getXlem(nsXcal, "date-time", reportData.get(0)[index].getTimestamp().toUtcTime().encodeToString());
    dtstart.addContent(dateTime);
    interval.addContent(dtstart);
 
    XElem duration = getXlem(nsXcal, "duration", "");
    XElem d1 = getXlem(nsXcal, "duration", Duration.ofMillis(report.getReportBackDuration().getMillis()).toString());
    
    // A positive granularity replaces the report-back duration as the interval length, e.g. 900000
    // ms gives "PT15M"; if both are zero the duration is "PT0S".
    if(report.getGranularity().getMillis() > 0)
    {
      d1 = getXlem(nsXcal, "duration", Duration.ofMillis(report.getGranularity().getMillis()).toString());
    }
    duration.addContent(d1);
    interval.addContent(duration);
    
    XElem uid = getXlem(nsXcal, "uid", "");
    // The uid is the interval's zero-based position as text: "0", "1", and so on.
    XElem uidVal = getXlem(nsXcal, "text", "" + index);
    uid.addContent(uidVal);
    interval.addContent(uid);
    
    BOadrResource[] reportResources = report.getReportResources();
    // Resource j is paired with record array j, so the resource list and the data lists must line
    // up in order and count.
    for(int j=0; j<reportResources.length;  j++)
    {
      XElem oadrReportPayload = getXlem(nsOadr2b, "oadrReportPayload", "");
      oadrReportPayload.addContent(getXlem(nsEi, "rID", reportResources[j].getResourceName()));
      oadrReportPayload.addContent(getXlem(nsEi, "confidence", "100"));
      oadrReportPayload.addContent(getXlem(nsEi, "accuracy", "0.0"));

      // For specifiers "1" and "3" the value is written to three decimals with a point, whatever
      // the default locale, so 12.3456 becomes "12.346".
      if(report.getShortReportSpecifierID().equalsIgnoreCase("1") || report.getShortReportSpecifierID().equalsIgnoreCase("3"))
      {
        XElem payloadFloat = getXlem(nsEi, "payloadFloat", "");
        XElem value = getXlem(nsEi, "value", String.format(Locale.ROOT, "%.3f",reportData.get(j)[index].getValue()));

        payloadFloat.addContent(value);
        oadrReportPayload.addContent(payloadFloat);
      }
      else if(report.getShortReportSpecifierID().equalsIgnoreCase("2"))
      {
        XElem payloadStatus = getXlem(nsOadr2b, "oadrPayloadResourceStatus", "");
        
        double value = reportData.get(j)[index].getValue();
        String onlineStatus = "true";
        String overrideStatus = "false";
        // For specifier "2" the value is read as a status: 8.0 or less reports offline with manual
        // override, so 8.0 gives oadrOnline false and 9.0 gives oadrOnline true with no override.
        if(value <= 8.0)
        {
          onlineStatus = "false";
          overrideStatus = "true";
        }
        
        XElem onlineValue = getXlem(nsOadr2b, "oadrOnline", onlineStatus);
        payloadStatus.addContent(onlineValue);
        
        XElem overrideValue = getXlem(nsOadr2b, "oadrManualOverride", overrideStatus);
        payloadStatus.addContent(overrideValue);

        oadrReportPayload.addContent(payloadStatus);
      }
      // Every payload gets this quality tag; specifiers other than "1", "2" and "3" carry no value
      // element at all.
      oadrReportPayload.addContent(getXlem(nsOadr2b, "oadrDataQuality", "Quality Good - Non Specific"));

      interval.addContent(oadrReportPayload);
    }
    
    return interval;
  }

  /**
   * Checks that the reply is an oadrPayload wrapping an oadrSignedObject and returns the child of
   * that object with the given name.
   */
  protected XElem getValidatedResponse(XElem response, String name)
    throws Exception
  {
    validateElem(response, nsOadr2b, "oadrPayload");
    XElem signedObject = response.elem("oadrSignedObject");
    validateElem(signedObject, nsOadr2b, "oadrSignedObject");
    return signedObject.elem(name);
  }
  
  @Override
  protected void postMessage()
  {
    // postMsg returns the reply, which goes straight to processResponse.
    processResponse(getVen().postMsg("/OpenADR2/Simple/2.0b/EiReport", getMessage()));

  }
  
  @Override
  protected void processResponse(XElem response)
  {
    try
    {
      // An invalid reply leaves every report untouched, including those marked for removal.
      if(!isResponseValid(response))
      {
        return;
      }
      
      XElem oadrUpdatedReport = getValidatedResponse(response, nsOadr2b, "oadrUpdatedReport");
      
      // The server may cancel reports in its reply; each listed reportRequestID is cancelled with
      // the same reportToFollow flag.
      XElem oadrCancelReport = oadrUpdatedReport.elem("oadrCancelReport");
      if (oadrCancelReport != null)
      {
        XElem[] reportRequestIDs = oadrCancelReport.elems("reportRequestID");
        XElem reportToFollow = oadrCancelReport.elem("reportToFollow");
        
        String[] reportIds = getReportIds(reportRequestIDs);
        boolean reportToFollowFlag = getReportToFollow(reportToFollow);
        
        for (String reportId : reportIds)
        {
          getVen().getReports().cancelReport(reportId, reportToFollowFlag);
        }
      }
      
      // Removal runs whether or not a cancel element was present, for every report in this
      // message, including those sent without data.
      for(BReport report : this.getReports())
      {
        if(report.isRemoveReport())
        {
          this.getVen().getReports().deleteReport(report);
        }
      }
    }
    catch (Exception e)
    {
      // Any exception is printed and swallowed, so one thrown while cancelling skips the removal
      // loop.
      e.printStackTrace();
    }
  }

  public ArrayList<BTelemetryUsageHistoryRecord[]>[] getReportsData()
  {
    return reportsData;
  }

  public void setReportsData(ArrayList<BTelemetryUsageHistoryRecord[]>[] reportsData)
  {
    this.reportsData = reportsData;
  }

  @Override
  public BReport[] getReports()
  {
    return reports;
  }

  @Override
  public void setReports(BReport[] reports)
  {
    this.reports = reports;
  }
  
  ///////////////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////////////
  
  private ArrayList<BTelemetryUsageHistoryRecord[]> reportsData[] = null;
  /**
   * Parallel to reportsData by index.
   */
  private BReport[] reports = null;

}
