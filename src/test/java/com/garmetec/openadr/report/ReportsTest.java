/*
 * Tests how the VEN handles report requests from the VTN test server. It registers report
 * metadata, answers oadrCreateReport with response codes, sends oadrUpdateReport periodically or
 * on a change of value, and deletes reports that are cancelled, one-shot or past their end. Static
 * helpers build oadrReportRequest, oadrCreateReport and oadrCancelReport XML, and the last two
 * parse it into XElem payloads. Payloads reach the VEN in one of two ways: vtn.reportRequests is
 * picked up during registration, and poll() queues a payload on the VTN and makes the VEN poll
 * once. The VEN works asynchronously, so every result is read by awaiting the messages the VTN has
 * received.
 */
package com.garmetec.openadr.report;

import static com.garmetec.openadr.TestStation.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garmetec.openadr.VtnStationTest;
import com.garmetec.openadr.event.Events;
import com.garmetec.openadr.message.profileb.poll.Poll;
import com.garmetec.openadr.message.profileb.report.RegisterReport;
import com.garmetec.openadr.resource.BOadrResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.baja.control.BNumericWritable;
import javax.baja.naming.BOrd;
import javax.baja.sys.BRelTime;
import javax.baja.xml.XElem;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import vtn.VtnServer;

public class ReportsTest extends VtnStationTest {
  /**
   * Declares the oadr2b, ei, pyld and xcal prefixes used by every fragment. It is spliced into
   * each root start tag so that a fragment parses on its own, and it is public so other tests can
   * build the same payloads.
   */
  public static final String NS = " xmlns:oadr2b='" + Events.NS2B + "' xmlns:ei='http://docs.oasis-open.org/ns/energyinterop/201110'"
      + " xmlns:pyld='http://docs.oasis-open.org/ns/energyinterop/201110/payloads' xmlns:xcal='urn:ietf:params:xml:ns:icalendar-2.0'";

  /**
   * Made fresh for each test by start(). Only the register test changes it further, to give it a
   * history ord.
   */
  private BOadrResource resource;

  /** An oadrReportRequest; interval is the reportInterval's properties, or null for none. */
  public static String reportRequest(String id, String specifier, String granularity, String backDuration, String interval, String rid) {
    // Granularity and backDuration are ISO 8601 durations inserted verbatim, and the reading type
    // is always Direct Read. Example: ("RR1", "1_R1", "PT1S", "PT2S", null, "R1") asks for
    // one-second granularity, a report back every two seconds and no reportInterval, all for rID
    // R1.
    return "<oadr2b:oadrReportRequest" + NS + "><ei:reportRequestID>" + id + "</ei:reportRequestID><ei:reportSpecifier>"
        + "<ei:reportSpecifierID>" + specifier + "</ei:reportSpecifierID>"
        + "<xcal:granularity><xcal:duration>" + granularity + "</xcal:duration></xcal:granularity>"
        + "<ei:reportBackDuration><xcal:duration>" + backDuration + "</xcal:duration></ei:reportBackDuration>"
        + (interval == null ? "" : "<ei:reportInterval><xcal:properties>" + interval + "</xcal:properties></ei:reportInterval>")
        + "<ei:specifierPayload><ei:rID>" + rid + "</ei:rID><ei:readingType>Direct Read</ei:readingType></ei:specifierPayload>"
        + "</ei:reportSpecifier></oadr2b:oadrReportRequest>";
  }

  private static XElem createReport(String requestId, String venId, String... requests) {
    // The requests are joined in order between requestID and venID, so one oadrCreateReport can
    // carry several report requests. The venID argument lets a test address a VEN other than
    // ven2b.
    return Events.parse("<oadr2b:oadrCreateReport" + NS + " ei:schemaVersion='2.0b'><pyld:requestID>" + requestId
        + "</pyld:requestID>" + String.join("", requests) + "<ei:venID>" + venId + "</ei:venID></oadr2b:oadrCreateReport>");
  }

  private static XElem cancelReport(String reportRequestId, boolean follow) {
    // The requestID is always c1 and the venID is always ven2b. The follow flag is written as true
    // or false into reportToFollow.
    return Events.parse("<oadr2b:oadrCancelReport" + NS + " ei:schemaVersion='2.0b'><pyld:requestID>c1</pyld:requestID>"
        + "<ei:reportRequestID>" + reportRequestId + "</ei:reportRequestID><pyld:reportToFollow>" + follow
        + "</pyld:reportToFollow><ei:venID>ven2b</ei:venID></oadr2b:oadrCancelReport>");
  }

  @BeforeEach
  void start() throws Exception {
    // Resource R1 is linked to a point at 5.0, which is why the first update is expected to carry
    // 5.000.
    resource = s.linkedResource("R1", 5.0);
    resource.setMinResourceSamplingPeriod(BRelTime.makeSeconds(1));
  }

  private String created(int index) {
    // Waits until index + 1 oadrCreatedReport messages have arrived and reads them by arrival
    // order. Each call therefore has to match the order in which the requests were polled.
    await("created report " + index, () -> vtn.received("oadrCreatedReport").size() > index);
    return VtnServer.text(vtn.received("oadrCreatedReport").get(index), "responseCode");
  }

  private void poll(XElem payload) {
    // The payload is queued before the Poll is made, so that this poll's reply carries it.
    vtn.pollQueue.add(payload);
    new Poll(ven);
  }

  @Test
  void registerReportSendsMetadataThenPeriodicUpdatesFromHistory() {
    // Values go out with a decimal point even where the default locale writes a comma.
    Locale locale = Locale.getDefault();
    // The German default locale writes decimals with a comma. The finally block restores the
    // previous default so later tests are not affected.
    Locale.setDefault(Locale.GERMANY);
    try {
      registerReportAndUpdates();
    } finally {
      Locale.setDefault(locale);
    }
  }

  private void registerReportAndUpdates() {
    // The history ord is set before registering. The metadata asserted below then includes a
    // METADATA_HISTORY_USAGE entry for R1.
    resource.setResourceHistoryOrd(BOrd.make("history:/test/R1History"));
    // The request is waiting on the VTN before RegisterReport runs. The "200" from created(0)
    // shows the VEN picked it up during the register exchange and accepted it.
    vtn.reportRequests.add(Events.parse(reportRequest("RR1", "1_R1", "PT1S", "PT2S", null, "R1")));
    new RegisterReport(ven, "reg1");
    await("metadata", () -> vtn.received("oadrRegisterReport").size() == 1);
    List<String> names = new ArrayList<>();
    for (XElem report : vtn.received("oadrRegisterReport").get(0).elems("oadrReport")) {
      names.add(VtnServer.text(report, "reportName") + ":" + VtnServer.text(report, "rID"));
    }
    // The order is fixed: telemetry usage, then telemetry status, then history usage, each for rID
    // R1.
    assertEquals(List.of("METADATA_TELEMETRY_USAGE:R1", "METADATA_TELEMETRY_STATUS:R1", "METADATA_HISTORY_USAGE:R1"), names);
    assertEquals("W", VtnServer.text(vtn.received("oadrRegisterReport").get(0), "itemUnits"));
    await("event request", () -> vtn.received("oadrRequestEvent").size() == 1);
    assertEquals("200", created(0));

    // Reports are stored under "report_" plus their request ID: RR1 becomes report_RR1, and the
    // register request reg1 becomes the BReportRequest report_reg1.
    BReport report = ven.getReports().getReport("report_RR1");
    assertTrue(report != null && ven.getReports().get("report_reg1") instanceof BReportRequest);
    await("update report", () -> vtn.received("oadrUpdateReport").size() >= 1);
    XElem update = vtn.received("oadrUpdateReport").get(0);
    assertEquals("RR1", VtnServer.text(update, "reportRequestID"));
    // 5.0 comes out as 5.000, with three decimals and a point even under the German locale.
    assertEquals("5.000", VtnServer.text(update, "value"));
    assertEquals("TELEMETRY_USAGE", VtnServer.text(update, "reportName"));
    // The back duration is PT2S, so a second update should follow about two seconds after the
    // first.
    await("another update a back duration later", () -> vtn.received("oadrUpdateReport").size() >= 2);

    // The VTN cancels the report in its answer to an update.
    vtn.updateReportCancel = cancelReport("RR1", false);
    // The cancel says reportToFollow false, so the report is removed without sending one more
    // update.
    await("cancelled through the updated report", () -> ven.getReports().getReport("report_RR1") == null);
  }

  @Test
  void reportRequestsAreValidated() {
    // Each case changes one field of an otherwise valid request: the venID, the specifier (9_R1),
    // the rID, and finally the granularity.
    poll(createReport("c1", "other-ven", reportRequest("A", "1_R1", "PT1S", "PT2S", null, "R1")));
    assertEquals("452", created(0));
    poll(createReport("c2", "ven2b", reportRequest("B", "9_R1", "PT1S", "PT2S", null, "R1")));
    assertEquals("452", created(1));
    poll(createReport("c3", "ven2b", reportRequest("C", "1_R1", "PT1S", "PT2S", null, "nothing")));
    assertEquals("452", created(2));
    poll(createReport("c4", "ven2b", reportRequest("D", "1_R1", "PT2H", "PT2S", null, "R1")));
    // Only the two-hour granularity yields 461; the other three bad fields yield 452.
    assertEquals("461", created(3));
    // No rejected request leaves a report behind.
    assertEquals(0, ven.getReports().getAllReports().length);
  }

  @Test
  void changeOfValueOneShotAndEndedReportsAreSentAndDeleted() {
    BNumericWritable point = (BNumericWritable) s.station.get("R1Point");
    // A granularity of PT0S makes this the change-of-value case.
    poll(createReport("cov", "ven2b", reportRequest("COV", "1_R1", "PT0S", "PT1S", null, "R1")));
    assertEquals("200", created(0));
    // Changing the point's fallback to 7.0 must, by itself, produce an update carrying 7.000.
    point.setFallback(7.0);
    await("change of value report", () -> vtn.received("oadrUpdateReport").stream().anyMatch(
        u -> "COV".equals(VtnServer.text(u, "reportRequestID")) && u.toString().contains("7.000")));

    // A back duration of PT0S on the 2_R1 specifier gives a one-shot report. Its update carries
    // oadrOnline, and the report is then deleted within 15 seconds.
    poll(createReport("once", "ven2b", reportRequest("ONCE", "2_R1", "PT1S", "PT0S", null, "R1")));
    assertEquals("200", created(1));
    await("one-shot status report", () -> vtn.received("oadrUpdateReport").stream().anyMatch(
        u -> "ONCE".equals(VtnServer.text(u, "reportRequestID"))));
    XElem once = vtn.received("oadrUpdateReport").stream().filter(u -> "ONCE".equals(VtnServer.text(u, "reportRequestID"))).findFirst().get();
    assertEquals("true", VtnServer.text(once, "oadrOnline"));
    await("one-shot deleted", 15, () -> ven.getReports().getReport("report_ONCE") == null);

    // The reportInterval lasts two seconds, after which the report must be deleted.
    poll(createReport("end", "ven2b", reportRequest("END", "1_R1", "PT1S", "PT1S",
        "<xcal:duration><xcal:duration>PT2S</xcal:duration></xcal:duration>", "R1")));
    assertEquals("200", created(2));
    await("deleted after its end", 15, () -> ven.getReports().getReport("report_END") == null);
  }

  @Test
  void pollPayloadsCancelRegisterAndFollowOn() {
    // Two requests travel in one oadrCreateReport. A PT1M back duration keeps periodic updates a
    // minute apart, longer than this test waits.
    poll(createReport("c1", "ven2b", reportRequest("RR1", "1_R1", "PT1S", "PT1M", null, "R1"),
        reportRequest("RR2", "2_R1", "PT1S", "PT1M", null, "R1")));
    assertEquals("200", created(0));
    await("reports made", () -> ven.getReports().getAllReports().length == 2);

    // A cancel without follow is answered with oadrCanceledReport and deletes the report without a
    // final update.
    poll(cancelReport("RR1", false));
    await("canceled report", () -> vtn.received("oadrCanceledReport").size() == 1);
    assertEquals("c1", VtnServer.text(vtn.received("oadrCanceledReport").get(0), "requestID"));
    await("deleted", () -> ven.getReports().getReport("report_RR1") == null);

    // A cancel with follow sends one last update for RR2 before the report is deleted.
    poll(cancelReport("RR2", true));
    await("follow-on report", () -> vtn.received("oadrUpdateReport").stream().anyMatch(
        u -> "RR2".equals(VtnServer.text(u, "reportRequestID"))));
    await("deleted after the follow-on", () -> ven.getReports().getReport("report_RR2") == null);

    // A VTN-initiated oadrRegisterReport with no reports is answered with oadrRegisteredReport
    // echoing vtnreg. The VEN then sends its own oadrRegisterReport, its first in this test.
    poll(Events.parse("<oadr2b:oadrRegisterReport" + NS + " ei:schemaVersion='2.0b'><pyld:requestID>vtnreg</pyld:requestID>"
        + "</oadr2b:oadrRegisterReport>"));
    await("registered report", () -> vtn.received("oadrRegisteredReport").size() == 1);
    assertEquals("vtnreg", VtnServer.text(vtn.received("oadrRegisteredReport").get(0), "requestID"));
    await("register again", () -> vtn.received("oadrRegisterReport").size() == 1);

    // The METADATA specifier asks the VEN to register again, which raises the count of
    // oadrRegisterReport messages to two.
    poll(createReport("meta", "ven2b", reportRequest("M", "METADATA", "PT0S", "PT0S", null, "R1")));
    assertEquals("200", created(1));
    await("metadata request registers again", () -> vtn.received("oadrRegisterReport").size() == 2);
    assertNull(ven.getReports().getReport("report_RR1"));
  }
}
