/*
 * Tests HistoryHelper's per-resource histories and the history usage report. The first test makes
 * a history, appends three records a second apart, reads a time range back and deletes the
 * history. The second fills a numeric trend history through the history database, points a linked
 * resource at it, and checks that a create report request delivered by poll brings back an
 * oadrUpdateReport with the three values.
 */
package com.garmetec.openadr.history;

import static com.garmetec.openadr.TestStation.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garmetec.openadr.TestStation;
import com.garmetec.openadr.message.profileb.poll.Poll;
import com.garmetec.openadr.report.ReportsTest;
import com.garmetec.openadr.resource.BOadrResource;

import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryService;
import javax.baja.history.BNumericTrendRecord;
import javax.baja.history.db.HistoryDatabaseConnection;
import javax.baja.naming.BOrd;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Sys;
import javax.baja.util.BTypeSpec;
import javax.baja.xml.XElem;

import org.junit.jupiter.api.Test;

import vtn.VtnServer;

class HistoryHelperTest {
  @Test
  void reportHistoriesAreMadeAppendedReadByTimeAndDeleted() {
    // No VTN is needed; the station only has to be running with its history service.
    try (TestStation s = new TestStation("http://127.0.0.1:1")) {
      HistoryHelper helper = new HistoryHelper();
      // Histories made by this helper hold BTelemetryUsageHistoryRecord records.
      helper.setHistoryType(BTypeSpec.make(BTelemetryUsageHistoryRecord.TYPE));
      helper.makeResourceHistory("Pump 1_RR1");
      BAbsTime t0 = BAbsTime.make(1_700_000_000_000L);
      for (int i = 0; i < 3; i++) {
        BTelemetryUsageHistoryRecord r = new BTelemetryUsageHistoryRecord();
        r.makeTelemetryUsageHistoryRecord(t0.add(BRelTime.makeSeconds(i)), 10.0 + i);
        helper.append("Pump 1_RR1", r);
      }
      // The read takes the escaped name, with the space as $20, while make, append and delete take
      // the plain name "Pump 1_RR1".
      BTelemetryUsageHistoryRecord[] records =
          helper.getHistoryRecords("Pump$201_RR1", t0.add(BRelTime.makeSeconds(1)), t0.add(BRelTime.makeSeconds(2)));
      // The range from t0 plus 1 s to t0 plus 2 s returns the records for i = 1 and i = 2, so both
      // ends are included: values 11.0 and 12.0.
      assertEquals(2, records.length);
      assertEquals(11.0, records[0].getValue(), 0.0);
      assertEquals(t0.add(BRelTime.makeSeconds(2)), records[1].getTimestamp());
      helper.deleteResourceHistory("Pump 1_RR1");
      // After deletion the same read returns an empty array rather than failing.
      assertEquals(0, helper.getHistoryRecords("Pump$201_RR1", t0, t0.add(BRelTime.makeSeconds(5))).length);
    }
  }

  @Test
  void historyUsageReportReadsTheResourcesOwnHistory() throws Exception {
    try (TestStation s = new TestStation()) {
      VtnServer vtn = s.vtn;
      BHistoryService service = (BHistoryService) Sys.getService(BHistoryService.TYPE);
      // The history is written straight through the database connection, not through the helper.
      HistoryDatabaseConnection db = service.getDatabase().getDbConnection(null);
      BHistoryId id = BHistoryId.make("test", "MeterHistory");
      db.createHistory(new BHistoryConfig(id, BTypeSpec.make(BNumericTrendRecord.TYPE)));
      BAbsTime start = BAbsTime.now().subtract(BRelTime.makeMinutes(10));
      // Three past records at start plus 1, 2 and 3 minutes, with values 1.5, 3.0 and 4.5.
      for (int i = 1; i <= 3; i++) {
        BNumericTrendRecord r = new BNumericTrendRecord();
        r.setTimestamp(start.add(BRelTime.makeMinutes(i)));
        r.setValue(i * 1.5);
        db.append(service.getDatabase().getHistory(id), r);
      }
      BOadrResource resource = s.linkedResource("R1", 1.0);
      // Points the resource at this history instead of one made for it.
      resource.setResourceHistoryOrd(BOrd.make("history:/test/MeterHistory"));

      // The request asks for specifier 3_R1 with granularity PT1M and report-back PT1S, over one
      // hour from start, for resource R1.
      vtn.pollQueue.add(com.garmetec.openadr.event.Events.parse("<oadr2b:oadrCreateReport" + ReportsTest.NS
          + " ei:schemaVersion='2.0b'><pyld:requestID>h1</pyld:requestID>"
          + ReportsTest.reportRequest("HIST", "3_R1", "PT1M", "PT1S", "<xcal:dtstart><xcal:date-time>"
              + start.toUtcTime().encodeToString() + "</xcal:date-time></xcal:dtstart>"
              + "<xcal:duration><xcal:duration>PT1H</xcal:duration></xcal:duration>", "R1")
          + "<ei:venID>ven2b</ei:venID></oadr2b:oadrCreateReport>"));
      new Poll(s.ven2B);
      await("history report", () -> vtn.received("oadrUpdateReport").size() >= 1);
      XElem update = vtn.received("oadrUpdateReport").get(0);
      assertEquals("HISTORY_USAGE", VtnServer.text(update, "reportName"));
      XElem[] intervals = update.elem("oadrReport").elem("intervals").elems();
      assertEquals(3, intervals.length);
      // The last interval carries the third record, 4.5, written with three decimals.
      assertEquals("4.500", VtnServer.text(intervals[2], "value"));
    }
  }
}
