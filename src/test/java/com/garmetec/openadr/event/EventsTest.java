/*
 * Tests the 2.0b event exchange against the VTN server: what a VEN stores from requested or polled
 * events, the phase times and intervals it computes, and the response codes in its
 * oadrCreatedEvent. The cases cover VEN targeting, resource targeting by market context and
 * signal, repeat requests keeping randomization, a refused older modification, a VTN id mismatch,
 * explicit and implicit cancel, and distribute messages with a wrong schema or a failed response.
 * Each test starts from a fresh station, so the received-message counts start at zero.
 */
package com.garmetec.openadr.event;

import static com.garmetec.openadr.TestStation.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.garmetec.openadr.VtnStationTest;
import com.garmetec.openadr.message.profileb.event.RequestEvent;
import com.garmetec.openadr.message.profileb.poll.Poll;
import com.garmetec.openadr.resource.BOadrResource;

import java.util.List;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;
import javax.baja.xml.XElem;

import org.junit.jupiter.api.Test;

import vtn.VtnServer;

class EventsTest extends VtnStationTest {

  /**
   * Looks the event up among the VEN's stored events by "OadrEvent_" plus its id; the result is
   * null when the event is absent.
   */
  private BOadrEvent oadrEvent(String id) {
    return (BOadrEvent) ven.getEvents().getVenEvents().get("OadrEvent_" + id);
  }

  private BEiEvent eiEvent(String id) {
    return (BEiEvent) oadrEvent(id).get("eiEvent");
  }

  @Test
  void requestEventStoresEventsAndAnswersWithCreatedEvents() {
    // Rounds now down to a whole second and adds a minute, so the start survives the text round
    // trip and the equality checks below hold.
    BAbsTime start = BAbsTime.make(BAbsTime.now().getMillis() / 1000 * 1000 + 60000);
    vtn.events.add(Events.event(Events.NS2B, "E1", 0, start, 10, "far", "http://mc", "ven2b", "PT0S"));
    // E2 targets only another VEN; E3 lists two VENs, one of them this one.
    vtn.events.add(Events.event(Events.NS2B, "E2", 0, start, 10, "far", "http://mc", "other-ven", "PT0S"));
    vtn.events.add(Events.event(Events.NS2B, "E3", 0, start, 10, "far", "http://mc", "other-ven,ven2b", "PT0S"));
    new RequestEvent(ven);
    // One created event answers all three events.
    await("created event", () -> vtn.received("oadrCreatedEvent").size() == 1);

    BEiEvent e1 = eiEvent("E1");
    assertEquals("http://mc", e1.getEventDescriptor().getMarketContext());
    BEiActivePeriod period = e1.getEiActivePeriod();
    assertEquals(start, period.getCalculatedActiveStart());
    // Notification 2 s and ramp-up 1 s put far at start minus 2 s and near at start minus 1 s. Two
    // 10 s intervals put completed at start plus 20 s, and it ends 1 s later, at start plus 21 s.
    assertEquals(start.subtract(BRelTime.makeSeconds(2)), period.getCalculatedFarStart());
    assertEquals(start.subtract(BRelTime.makeSeconds(1)), period.getCalculatedNearStart());
    assertEquals(start.add(BRelTime.makeSeconds(20)), period.getCalculatedCompletedStart());
    assertEquals(start.add(BRelTime.makeSeconds(21)), period.getCalculatedCompletedEnd());
    BEiEventSignal signal = ((BEiEventSignals) e1.get("eiEventSignals")).getChildren(BEiEventSignal.class)[0];
    BSignalInterval[] intervals = signal.getChildren(BSignalInterval.class);
    // The first interval ends 10 s after start and the second begins there, so the intervals are
    // laid end to end.
    assertEquals(start.add(BRelTime.makeSeconds(10)), intervals[0].getEndTime());
    assertEquals(intervals[0].getEndTime(), intervals[1].getStartTime());
    assertEquals(2.0, intervals[1].getPayload(), 0.0);
    // Only the venID targeted in E1 is stored.
    assertEquals("ven2b", e1.getEiTargets().getVens().getChildren(javax.baja.sys.BString.class)[0].getString());

    XElem created = vtn.received("oadrCreatedEvent").get(0);
    assertEquals("200", VtnServer.text(created, "responseCode"));
    List<String> codes = new java.util.ArrayList<>();
    for (XElem r : created.elem("eiCreatedEvent").elem("eventResponses").elems()) {
      codes.add(VtnServer.text(r, "eventID") + ":" + VtnServer.text(r, "responseCode") + ":" + VtnServer.text(r, "optType"));
    }
    // Per-event answers keep request order: an event only for another VEN is opted out with 452,
    // and any list that includes ven2b is opted in with 200.
    assertEquals(List.of("E1:200:optIn", "E2:452:optOut", "E3:200:optIn"), codes);
  }

  @Test
  void aLaterResourceMatchingTargetsMarketContextAndSignalsAnswers200() {
    // Resource A has the wrong market context and no signal target; resource B matches the market
    // context and the simple/level signal.
    BOadrResource first = s.linkedResource("A", 1.0);
    first.setMarketContext("http://other");
    BOadrResource second = s.linkedResource("B", 1.0);
    second.setMarketContext("http://mc");
    BCustomSignalTargetInputs in = new BCustomSignalTargetInputs();
    in.setSignalName("simple");
    in.setSignalType("level");
    second.getSignalTargets().addCustomSignalTargets(in);
    XElem event = Events.event(Events.NS2B, "E1", 0, BAbsTime.now().add(BRelTime.makeMinutes(5)), 10, "far", "http://mc", "ven2b", "PT0S");
    // Targets a resource id that does not exist, then B; a matching resource later in the list is
    // enough for a 200.
    for (String id : new String[] { "Missing", "B" }) {
      event.elem("eiEvent").elem("eiTarget").addContent(Events.parse(
          "<ei:resourceID xmlns:ei='http://docs.oasis-open.org/ns/energyinterop/201110'>" + id + "</ei:resourceID>"));
    }
    vtn.events.add(event);
    new RequestEvent(ven);
    await("created event", () -> vtn.received("oadrCreatedEvent").size() == 1);
    XElem response = vtn.received("oadrCreatedEvent").get(0).elem("eiCreatedEvent").elem("eventResponses").elems()[0];
    assertEquals("200", VtnServer.text(response, "responseCode"));
  }

  @Test
  void unchangedEventKeepsItsRandomizationAndOlderModificationIsRefused() {
    BAbsTime start = BAbsTime.now().add(BRelTime.makeMinutes(5));
    // Tolerance PT10M lets the VEN draw a randomization, and modification 1 leaves room for an
    // older modification 0 below.
    vtn.events.add(Events.event(Events.NS2B, "E1", 1, start, 10, "far", "http://mc", null, "PT10M"));
    vtn.events.add(Events.event(Events.NS2B, "E2", 1, start, 10, "far", "http://mc", null, "PT10M"));
    new RequestEvent(ven);
    await("created", () -> vtn.received("oadrCreatedEvent").size() == 1);
    BRelTime r1 = eiEvent("E1").getEiActivePeriod().getRandomization();
    BRelTime r2 = eiEvent("E2").getEiActivePeriod().getRandomization();
    // A second request with unchanged modification numbers must not redraw the randomization.
    new RequestEvent(ven);
    await("created again", () -> vtn.received("oadrCreatedEvent").size() == 2);
    assertEquals(r1, eiEvent("E1").getEiActivePeriod().getRandomization());
    assertEquals(r2, eiEvent("E2").getEiActivePeriod().getRandomization());

    // Replaces E2 with modification 0, below the stored 1; its answer, second in order, must be
    // 462.
    vtn.events.set(1, Events.event(Events.NS2B, "E2", 0, start, 10, "far", "http://mc", null, "PT0S"));
    new RequestEvent(ven);
    await("older modification", () -> vtn.received("oadrCreatedEvent").size() == 3);
    XElem responses = vtn.received("oadrCreatedEvent").get(2).elem("eiCreatedEvent").elem("eventResponses");
    assertEquals("462", VtnServer.text(responses.elems()[1], "responseCode"));
  }

  @Test
  void vtnIdMismatchAndImplicitAndExplicitCancel() throws Exception {
    // A VTN id unlike the server's "vtn-1" makes the created event carry 452.
    ven.setVTNId("another-vtn");
    BAbsTime start = BAbsTime.now().add(BRelTime.makeMinutes(5));
    vtn.events.add(Events.event(Events.NS2B, "E1", 0, start, 10, "cancelled", "http://mc", null, "PT0S"));
    new RequestEvent(ven);
    await("created", () -> vtn.received("oadrCreatedEvent").size() == 1);
    assertEquals("452", VtnServer.text(vtn.received("oadrCreatedEvent").get(0), "responseCode"));
    // A cancelled event is removed by the cancel scheduled 30 s ahead.
    await("cancelled event removed", 35, () -> ven.getEvents().getVenEvents().get("OadrEvent_E1") == null);

    vtn.events.add(Events.event(Events.NS2B, "E2", 0, start, 10, "far", "http://mc", null, "PT0S"));
    new RequestEvent(ven);
    await("E2", () -> ven.getEvents().getVenEvents().get("OadrEvent_E2") != null);
    // The server now holds no events, and the queued distribute carries none, so E2 is cancelled
    // implicitly when the poll delivers it.
    vtn.events.clear();
    vtn.pollQueue.add(distribute());
    new Poll(ven);
    await("implicit cancel", () -> ven.getEvents().getVenEvents().get("OadrEvent_E2") == null);
    // The events container's VTN id is now "vtn-1", the id in the distribute message.
    assertEquals("vtn-1", ven.getEvents().getVenEvents().getVtnID());
  }

  private static XElem distribute() {
    return distribute("2.0b", "200");
  }

  /**
   * Wraps the given events in an oadrDistributeEvent with a chosen schemaVersion and eiResponse
   * code, always from VTN "vtn-1".
   */
  private static XElem distribute(String schemaVersion, String code, XElem... events) {
    XElem d = Events.parse("<o:oadrDistributeEvent xmlns:o='" + Events.NS2B + "' xmlns:ei='http://docs.oasis-open.org/ns/energyinterop/201110'"
        + " xmlns:pyld='http://docs.oasis-open.org/ns/energyinterop/201110/payloads' ei:schemaVersion='" + schemaVersion + "'>"
        + "<ei:eiResponse><ei:responseCode>" + code + "</ei:responseCode><pyld:requestID>r</pyld:requestID></ei:eiResponse>"
        + "<pyld:requestID>d</pyld:requestID><ei:vtnID>vtn-1</ei:vtnID></o:oadrDistributeEvent>");
    for (XElem e : events) d.addContent(e);
    return d;
  }

  @Test
  void wrongSchemaOrFailedResponseSendsNoCreatedEvent() {
    BAbsTime start = BAbsTime.now().add(BRelTime.makeMinutes(5));
    // E8 arrives under schema 2.0a and must be ignored, so only the poll itself shows up.
    vtn.pollQueue.add(distribute("2.0a", "200", Events.event(Events.NS2B, "E8", 0, start, 10, "far", "http://mc", null, "PT0S")));
    new Poll(ven);
    await("first poll", () -> vtn.received("oadrPoll").size() == 1);
    // With response code 500, E9 is still stored, but no oadrCreatedEvent goes out; the single
    // created event checked below is E10's.
    vtn.pollQueue.add(distribute("2.0b", "500", Events.event(Events.NS2B, "E9", 0, start, 10, "far", "http://mc", null, "PT0S")));
    new Poll(ven);
    await("E9 stored", () -> ven.getEvents().getVenEvents().get("OadrEvent_E9") != null);
    vtn.pollQueue.add(distribute("2.0b", "200", Events.event(Events.NS2B, "E10", 0, start, 10, "far", "http://mc", null, "PT0S")));
    new Poll(ven);
    await("E10 created", () -> vtn.received("oadrCreatedEvent").size() == 1);
    assertEquals("E10", VtnServer.text(vtn.received("oadrCreatedEvent").get(0), "eventID"));
    // The 2.0a message stored nothing.
    assertNull(ven.getEvents().getVenEvents().get("OadrEvent_E8"));
  }
}
