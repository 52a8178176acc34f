/*
 * Tests how VENs take in events from the VTN server and drive the event interface. A 2.0a request
 * must bring a 2.0a oadrCreatedEvent back and store the event with its two intervals. A 2.0b event
 * must move the active event descriptor through far, near, active and completed and feed only the
 * custom signal target whose name and type match. Opted-out and cancelled events must leave the
 * active slot. Timing comes from Events.event: far from start minus 2 s, near from start minus 1
 * s.
 */
package com.garmetec.openadr.event;

import static com.garmetec.openadr.TestStation.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garmetec.openadr.VtnStationTest;
import com.garmetec.openadr.message.profileb.event.RequestEvent;
import com.garmetec.openadr.ven.BOadrVen2A;
import com.garmetec.openadr.ven.BOadrVen2B;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;
import javax.baja.xml.XElem;

import org.junit.jupiter.api.Test;

import vtn.VtnServer;

class EventInterfaceTest extends VtnStationTest {

  /**
   * Builds a target input that selects an event signal by name and type.
   */
  private static BCustomSignalTargetInputs target(String name, String type) {
    BCustomSignalTargetInputs in = new BCustomSignalTargetInputs();
    in.setSignalName(name);
    in.setSignalType(type);
    return in;
  }

  @Test
  void profileAEventsUseTheSameParseAndAnswer() {
    BOadrVen2A ven = s.ven2A;
    // The event starts five minutes ahead, so it stays pending for the whole test.
    vtn.events2a.add(Events.event(Events.NS2A, "A1", 0, BAbsTime.now().add(BRelTime.makeMinutes(5)), 10, "far", "http://mc", null, "PT0S"));
    // Constructing the request is enough to send it; the answer arrives on another thread, hence
    // the await.
    new com.garmetec.openadr.message.profilea.event.RequestEvent(ven);
    await("2.0a created event", () -> vtn.received("oadrCreatedEvent").size() == 1);
    XElem created = vtn.received("oadrCreatedEvent").get(0);
    // The reply is in the 2.0a namespace, not the 2.0b one.
    assertEquals(Events.NS2A, created.ns().uri());
    assertEquals("A1", VtnServer.text(created, "eventID"));
    assertEquals("200", VtnServer.text(created.elem("eiCreatedEvent").elem("eventResponses"), "responseCode"));
    // Stored events are keyed "OadrEvent_" plus the event id and hold the parsed eiEvent as a
    // child.
    BEiEvent event = (BEiEvent) ((BOadrEvent) ven.getEvents().getVenEvents().get("OadrEvent_A1")).get("eiEvent");
    assertEquals(2, ((BEiEventSignals) event.get("eiEventSignals")).getChildren(BEiEventSignal.class)[0]
        .getChildren(BSignalInterval.class).length);
  }

  @Test
  void activeEventFollowsItsPhasesAndFeedsMatchingSignalTargets() {
    BOadrVen2B ven = s.ven2B;
    BEventInterface face = ven.getEvents().getEventInterface();
    BActiveEiEvent active = face.getActiveOadrEvent().getActiveEiEvent();
    // Two targets give two active signal slots, EiEventSignal_1 and EiEventSignal_2, in the order
    // added; only the first matches the event's simple/level signal.
    active.getActiveEiEventSignals().addCustomSignalTargets(target("simple", "level"));
    active.getActiveEiEventSignals().addCustomSignalTargets(target("x-other", "price"));
    BActiveEiEventSignal matching = (BActiveEiEventSignal) active.getActiveEiEventSignals().get("EiEventSignal_1");
    BActiveEiEventSignal other = (BActiveEiEventSignal) active.getActiveEiEventSignals().get("EiEventSignal_2");

    // Starting 3 s ahead with a 2 s notification puts far at about now plus 1 s, near at start
    // minus 1 s and active at start.
    BAbsTime start = BAbsTime.now().add(BRelTime.makeSeconds(3));
    // Intervals of 2 s give payload 1 for the first 2 s of the active phase and payload 2 for the
    // next 2 s.
    vtn.events.add(Events.event(Events.NS2B, "E1", 0, start, 2, "far", "http://mc", null, "PT0S"));
    new RequestEvent(ven);
    BEventDescriptor descriptor = active.getEventDescriptor();
    await("far", () -> descriptor.getEventStatus().equals("far"));
    assertEquals("E1", descriptor.getEventID());
    await("near", () -> descriptor.getEventStatus().equals("near"));
    await("active", () -> descriptor.getEventStatus().equals("active") && matching.getCurrentValue() == 1.0f);
    assertEquals("S-E1", matching.getSignalID());
    // The target that does not match never gets a signal id.
    assertEquals("", other.getSignalID());
    await("second interval", () -> matching.getCurrentValue() == 2.0f);
    await("completed", () -> descriptor.getEventStatus().equals("completed"));
    // Once the event completes, the matching signal falls back to 0.
    assertEquals(0.0f, matching.getCurrentValue());
    // The slot is cleared when the completed phase ends, 1 s after it begins, leaving the event id
    // empty.
    await("cleared", () -> descriptor.getEventID().isEmpty());
  }

  @Test
  void optedOutAndCancelledEventsAreSkipped() {
    BOadrVen2B ven = s.ven2B;
    BEventInterface face = ven.getEvents().getEventInterface();
    BEventDescriptor descriptor = face.getActiveOadrEvent().getActiveEiEvent().getEventDescriptor();
    BAbsTime start = BAbsTime.now().add(BRelTime.makeSeconds(1));
    // A 60 s interval keeps the event active across both opt-out round trips.
    vtn.events.add(Events.event(Events.NS2B, "E1", 0, start, 60, "far", "http://mc", null, "PT0S"));
    new RequestEvent(ven);
    await("active", () -> descriptor.getEventStatus().equals("active"));

    // update() follows each change so the interface evaluates the active event again.
    face.setOptOutEventId("E1");
    face.update();
    await("opted out", () -> descriptor.getEventID().isEmpty());

    // Clearing the opt-out id with null brings the same event back.
    face.setOptOutEventId(null);
    face.update();
    await("active again", () -> descriptor.getEventID().equals("E1") && descriptor.getEventStatus().equals("active"));
    ((BEiEvent) ((BOadrEvent) ven.getEvents().getVenEvents().get("OadrEvent_E1")).get("eiEvent"))
        .getEventDescriptor().setEventStatus("cancelled");
    // The stored event was marked cancelled directly; this update must skip it.
    face.update();
    await("cancelled", () -> descriptor.getEventID().isEmpty());
  }
}
