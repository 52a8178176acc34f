/*
 * Tests how the VEN decides an event's optType and sends opts. The inputs are the VEN override,
 * the resources' own opt values, whether a resource's signal targets match the event, opt
 * schedules turned into availability windows, cancel opt, and a VEN opt-out of an active event. It
 * extends VtnStationTest for s, ven and vtn. The helpers optType and matching are static so that
 * OptScheduleTest can reuse them.
 */
package com.garmetec.openadr.resource;

import static com.garmetec.openadr.TestStation.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garmetec.openadr.TestStation;
import com.garmetec.openadr.VtnStationTest;
import com.garmetec.openadr.event.BActiveEiEventSignal;
import com.garmetec.openadr.event.BCustomSignalTargetInputs;
import com.garmetec.openadr.event.Events;
import com.garmetec.openadr.message.profileb.event.RequestEvent;
import com.garmetec.openadr.message.profileb.opt.CancelOpt;
import com.garmetec.openadr.opt.BOptValue;
import com.garmetec.openadr.schedule.BOadrOptSchedule;

import java.util.List;

import javax.baja.schedule.BTimeSchedule;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BLink;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BTime;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.xml.XElem;

import org.junit.jupiter.api.Test;

import vtn.VtnServer;

class OptTest extends VtnStationTest {

  /** Distributes one event and returns its optType in the created event. */
  static String optType(TestStation s, String id, BAbsTime start, int intervalSeconds) {
    // Clearing the VTN's events first means only this event is distributed.
    VtnServer vtn = s.vtn;
    vtn.events.clear();
    vtn.events.add(Events.event(Events.NS2B, id, 0, start, intervalSeconds, "far", "http://mc", null, "PT0S"));
    // The count is taken before the request so the method waits for exactly one new
    // oadrCreatedEvent and reads that one, not an older reply.
    int before = vtn.received("oadrCreatedEvent").size();
    new RequestEvent(s.ven2B);
    await("created event", () -> vtn.received("oadrCreatedEvent").size() == before + 1);
    return VtnServer.text(vtn.received("oadrCreatedEvent").get(before), "optType");
  }

  /** A resource takes part in an event when one of its signal targets matches a signal of it. */
  static BOadrResource matching(BOadrResource resource) {
    // The custom target matches the "simple" "level" signal that Events.event produces, so the
    // resource takes part in the event.
    BCustomSignalTargetInputs in = new BCustomSignalTargetInputs();
    in.setSignalName("simple");
    in.setSignalType("level");
    resource.getSignalTargets().addCustomSignalTargets(in);
    return resource;
  }

  @Test
  void eventOptTypeComesFromTheVenOverrideThenTheResources() {
    BAbsTime start = BAbsTime.now().add(BRelTime.makeMinutes(5));
    BOadrResource r1 = matching(s.linkedResource("R1", 1.0));
    BOadrResource r2 = matching(s.linkedResource("R2", 1.0));
    // With both resources opted in, the event is opted in.
    assertEquals("optIn", optType(s, "E1", start, 60));

    ven.setOptValueOverride(true);
    ven.setOptValue(BOptValue.optOut);
    // When the VEN override is on, its opt value wins over the resources. The override is turned
    // off again before the next case.
    assertEquals("optOut", optType(s, "E2", start, 60));
    ven.setOptValueOverride(false);
    ven.setOptValue(BOptValue.optIn);

    r1.setOptValue(BOptValue.optOut);
    // One participating resource opting out is not enough: the event stays optIn until every
    // participating resource has opted out.
    assertEquals("optIn", optType(s, "E3", start, 60));
    r2.setOptValue(BOptValue.optOut);
    assertEquals("optOut", optType(s, "E4", start, 60));
    // Both resources are event-processing because both match the event's signal.
    assertTrue(r1.isEventProcessing() && r2.isEventProcessing());
    // The opt is scheduled after the calculation delay, where the VEN's licence fault refuses it.
    assertThrows(LocalizableRuntimeException.class, r1::oadrCreateOpt);

    // A resource whose signal targets match none of the event's signals does not take part: it
    // takes the VEN's opt value, not its own, and leaves the event to the participating ones, all opted out.
    BOadrResource r3 = s.linkedResource("R3", 1.0);
    r3.setOptValue(BOptValue.optOut);
    BCustomSignalTargetInputs other = new BCustomSignalTargetInputs();
    other.setSignalName("x-other");
    r3.getSignalTargets().addCustomSignalTargets(other);
    assertEquals("optOut", optType(s, "E5", start, 60));
    // r3 reports the VEN's value, optIn, as its calculated opt value even though its own value is
    // optOut.
    assertEquals(BOptValue.optIn, r3.getCalculatedOptValue());
  }

  @Test
  void resourcesSendEventAndAvailabilityOptsAndCancel() {
    BOadrResource r1 = matching(s.linkedResource("R1", 1.0));
    r1.setOptValue(BOptValue.optOut);
    r1.setMarketContext("http://mc");
    // The event is distributed first so that r1 has an event to send an opt for.
    optType(s, "E1", BAbsTime.now().add(BRelTime.makeMinutes(5)), 60);
    // The first send produces an event opt that names E1 and carries r1's optOut, with the
    // resource name as optID.
    r1.processAndSendOptSchedule();
    await("event opt", () -> vtn.received("oadrCreateOpt").size() == 1);
    XElem eventOpt = vtn.received("oadrCreateOpt").get(0);
    assertEquals("E1", VtnServer.text(eventOpt.elem("qualifiedEventID"), "eventID"));
    assertEquals("optOut", VtnServer.text(eventOpt, "optType"));
    assertEquals("R1", VtnServer.text(eventOpt, "optID"));

    // A second send produces an availability opt for the market context, with a single window of
    // PT24H.
    r1.processAndSendOptSchedule();
    await("whole day availability", () -> vtn.received("oadrCreateOpt").size() == 2);
    XElem wholeDay = vtn.received("oadrCreateOpt").get(1);
    assertEquals("http://mc", VtnServer.text(wholeDay, "marketContext"));
    XElem[] available = wholeDay.elem("vavailability").elem("components").elems("available");
    assertEquals(1, available.length);
    assertEquals("PT24H", VtnServer.text(available[0], "duration"));

    BOadrOptSchedule schedule = new BOadrOptSchedule();
    s.station.add("Schedule", schedule);
    // Two optOut entries are added for today, 08:00 to 12:00 and 20:00 to midnight. Each becomes
    // one four-hour window in the next availability opt.
    schedule.get(BAbsTime.now().getWeekday()).add("entry", new BTimeSchedule(BTime.make(8, 0, 0), BTime.make(12, 0, 0),
        BStatusValue.make(BOptValue.optOut)));
    schedule.get(BAbsTime.now().getWeekday()).add("evening", new BTimeSchedule(BTime.make(20, 0, 0), BTime.MIDNIGHT,
        BStatusValue.make(BOptValue.optOut)));
    r1.add("scheduleLink", new BLink(schedule, "out", "optOutScheduleLinkIn"));
    r1.setOptValue(BOptValue.optIn);
    r1.processAndSendOptSchedule();
    await("scheduled availability", () -> vtn.received("oadrCreateOpt").size() == 3);
    XElem scheduled = vtn.received("oadrCreateOpt").get(2);
    XElem[] windows = scheduled.elem("vavailability").elem("components").elems("available");
    assertEquals(2, windows.length);
    assertEquals("PT4H", VtnServer.text(windows[0], "duration"));
    assertEquals("PT4H", VtnServer.text(windows[1], "duration"), "a window ending at midnight ends with the day");
    // Although r1's own value was set back to optIn, the linked schedule makes its calculated
    // value optOut.
    assertEquals(BOptValue.optOut, r1.getCalculatedOptValue());

    // The cancel opt uses the resource name as its optID, R1 here.
    new CancelOpt(ven, r1.getResourceName());
    await("cancel opt", () -> vtn.received("oadrCancelOpt").size() == 1);
    assertEquals("R1", VtnServer.text(vtn.received("oadrCancelOpt").get(0), "optID"));
  }

  @Test
  void venOptOutEventSendsCreatedEventAndClearsTheEventLater() {
    BOadrResource r1 = matching(s.linkedResource("R1", 1.0));
    BActiveEiEventSignal target = (BActiveEiEventSignal) r1.getSignalTargets().get("EiEventSignal_1");
    // E1 started a second ago, so it is active immediately and the target reaches 1.0.
    vtn.events.add(Events.event(Events.NS2B, "E1", 0, BAbsTime.now().subtract(BRelTime.makeSeconds(1)), 60, "active", "http://mc", null, "PT0S"));
    new RequestEvent(ven);
    await("resource active", () -> target.getCurrentValue() == 1.0f);
    await("interface active", () -> ven.getEvents().getEventInterface().getActiveOadrEvent().getActiveEiEvent()
        .getEventDescriptor().getEventID().equals("E1"));

    ven.setOptValueOverride(true);
    ven.setOptValue(BOptValue.optOut);
    // This is the second oadrCreatedEvent, after the one from RequestEvent, and it carries optOut.
    ven.oadrCreateOptOutEvent();
    await("opt-out created event", () -> vtn.received("oadrCreatedEvent").size() == 2);
    assertEquals("optOut", VtnServer.text(vtn.received("oadrCreatedEvent").get(1), "optType"));
    // The existing message gives a 15-second delay before the signals are cleared, so the wait
    // allows 20 seconds.
    await("cleared 15 s later", 20, () -> target.getSignalID().isEmpty());
    assertEquals("E1", ven.getEvents().getEventInterface().getOptOutEventId());
    // The opted-out event's ID is kept as optOutEventId, while the active event's ID is emptied.
    assertEquals("", ven.getEvents().getEventInterface().getActiveOadrEvent().getActiveEiEvent().getEventDescriptor().getEventID());
  }
}
