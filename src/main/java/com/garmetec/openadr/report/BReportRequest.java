/*
 * Groups the reports of one report request and decides when they are sent and removed. updateTimes
 * folds the child reports' timing into running minima and a one-shot flag, then schedules the
 * sendReport action. doSendReport gathers each report's interval data and sends it through the
 * first VEN found, then either reschedules itself or schedules deleteReport. The two Clock tickets
 * are shared state, and each is cancelled before it is replaced.
 */
package com.garmetec.openadr.report;

import com.garmetec.openadr.history.BTelemetryUsageHistoryRecord;
import com.garmetec.openadr.message.profileb.report.UpdateReport;
import com.garmetec.openadr.ven.BOadrVen2B;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraActions({
		@NiagaraAction(name="sendReport"),
		@NiagaraAction(name="deleteReport")
})
public class BReportRequest extends BComponent  {
  // The framework dispatches this action to doSendReport, and the Clock tickets fire it.
  public static final Action sendReport = newAction(0, null);
  public void sendReport() { invoke(sendReport, null, null); }

  public static final Action deleteReport = newAction(0, null);
  public void deleteReport() { invoke(deleteReport, null, null); }

  /*
  Get the type info for this object.
   */
  @Override
public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BReportRequest.class);

  // Cancels the pending send so no report goes out after the component stops.
  @Override
public void stopped() throws Exception {
    if (sendReportTicket != null) {
      sendReportTicket.cancel();
    }
  }

  // Initializes only reports with short specifier ID "1" or "2", which match the telemetry usage
  // and status IDs in BReports.
  public void init() {
    BReport[] reports = getChildren(BReport.class);
    for (BReport report : reports) {
      if (report.getShortReportSpecifierID().equalsIgnoreCase("1") ||
          report.getShortReportSpecifierID().equalsIgnoreCase("2")) {
        report.init();
      }

    }
    updateTimes();

    if (sendReportTicket != null) {
      sendReportTicket.cancel();
    }
    sendReportTicket = Clock.schedule(this, reportSendTime, sendReport, null);
  }

  // Lowers each timing field to the smallest value among the children and never raises them, so
  // they hold minima across calls; only doSendReport moves reportSendTime forward. A child with
  // zero report duration sets the end time outright, and any child with zero back duration makes
  // the request one-shot.
  private void updateTimes() {
    setOneShot(false);
    BReport[] reports = getChildren(BReport.class);
    for (BReport report : reports) {
      if (report.getReportBackDuration().getMillis() < reportBackDuration.getMillis()) {
        reportBackDuration = report.getReportBackDuration();
      }
      if (report.getReportStartTime().isBefore(reportStartTime)) {
        reportStartTime = report.getReportStartTime();
      }
      if (report.getReportEndTime().isBefore(reportEndTime)) {
        reportEndTime = report.getReportEndTime();
      }
      if (report.getReportDuration().getMillis() == 0) {
        reportEndTime = report.getReportEndTime();
      }
      if (report.getReportSendTime().isBefore(reportSendTime)) {
        reportSendTime = report.getReportSendTime();
      }
      if (report.getReportBackDuration().getMillis() == 0) {
        setOneShot(true);
      }

    }

    // Restart
    if (sendReportTicket != null) {
      sendReportTicket.cancel();
    }
    sendReportTicket = Clock.schedule(this, reportSendTime, sendReport, null);
  }

  // Example: with a back duration of 15 min, a current time of 10:00 and an end of 11:00, the next
  // send is at 10:15 and cleanup is at 11:00:05; after 11:00:01 nothing more is sent.
  public void doSendReport() {
    log.log(Level.FINEST, "**** Send Report ****");
    updateTimes();
    BAbsTime now = BAbsTime.now();

    // Cancels the send that updateTimes just scheduled; only a repeating request that is still
    // within its end time gets a new one.
    if (sendReportTicket != null) {
      sendReportTicket.cancel();
    }
    if (deleteReportTicket != null) {
      deleteReportTicket.cancel();
    }

    // The first non-null VEN among the reports sends for the whole request; with none, nothing is
    // sent but cleanup is still scheduled.
    BOadrVen2B ven = null;
    BReport[] reports = getChildren(BReport.class);
    @SuppressWarnings("unchecked")
	ArrayList<BTelemetryUsageHistoryRecord[]>[] reportsData = new ArrayList[reports.length];
    for (int i = 0; i < reports.length; i++) {
      reportsData[i] = reports[i].getReportIntervalData();

      //Collect VEN
      if (ven == null) {
        ven = reports[i].getVen();
      }
    }

    if (isOneShot()) {
      log.log(Level.FINEST, "Send one-shot Report.");
      if (ven != null) {
        new UpdateReport(ven, reports, reportsData);
      }

      log.log(Level.FINEST, "One-Shot Reporting done. Cleanup!:");
      // A one-shot request is removed five seconds after its single send.
      deleteReportTicket = Clock.schedule(this, BAbsTime.now().add(BRelTime.makeSeconds(5)), deleteReport, null);
      return;
    }

    reportSendTime = now.add(reportBackDuration);
    if (now.isBefore(reportEndTime.add(BRelTime.makeSeconds(1)))) {
      log.log(Level.FINEST, "Send Report.");
      if (ven != null) {
        new UpdateReport(ven, reports, reportsData);
      }

      // Reset send timer
      sendReportTicket = Clock.schedule(this, reportSendTime, sendReport, null);
    }

    BAbsTime reportDeleteTime = reportEndTime.add(BRelTime.makeSeconds(5));
    deleteReportTicket = Clock.schedule(this, reportDeleteTime, deleteReport, null);
  }

  // Passes each child to its VEN's report container for removal, so getVen() must not return null.
  public void doDeleteReport() {
    log.log(Level.FINEST, "Reporting done. Cleanup!");
    BReport[] reports = getChildren(BReport.class);
    for (BReport report : reports) {
      report.getVen().getReports().deleteReport(report);
    }
  }

  @SuppressWarnings("unchecked")
  private ArrayList[] getIntervalData() {
    BReport[] reports = getChildren(BReport.class);
    ArrayList[] intervalData = new ArrayList[reports.length];
    for (int i = 0; i < reports.length; i++) {
      intervalData[i] = reports[i].getReportIntervalData();
    }
    return intervalData;
  }

  public boolean isOneShot() {
    return oneShot;
  }

  public void setOneShot(boolean oneShot) {
    this.oneShot = oneShot;
  }

  // These start above any real report time so that updateTimes takes the children's values; 367
  // days caps the back duration.
  private BRelTime reportBackDuration = BRelTime.makeDays(367);
  private BAbsTime reportStartTime = BAbsTime.END_OF_TIME;
  private BAbsTime reportEndTime = BAbsTime.END_OF_TIME;
  private BAbsTime reportSendTime = BAbsTime.END_OF_TIME;
  private boolean oneShot = false;

  private Clock.Ticket sendReportTicket = null;
  private Clock.Ticket deleteReportTicket = null;

  public static final Logger log = Logger.getLogger("openAdr.service");
}
