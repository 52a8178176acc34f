/*
 * Tests BOadrOptSchedule, whose output is an optIn or optOut value, defaulting to optIn. It checks
 * that the schedule can be linked to the optOutScheduleLinkIn slot of a resource and of a VEN,
 * with the link status tracking the link. It also checks how the schedule's daily entries decide
 * the optType the VEN reports for an event, using OptTest.optType. Only the VEN link is in place
 * when the events are checked; the resource link is removed first.
 */
package com.garmetec.openadr.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garmetec.openadr.TestStation;
import com.garmetec.openadr.opt.BOptValue;
import com.garmetec.openadr.schedule.BOadrOptSchedule;
import com.garmetec.openadr.ven.BOadrVen2B;

import javax.baja.schedule.BTimeSchedule;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BLink;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BTime;

import org.junit.jupiter.api.Test;

class OptScheduleTest {
  @Test
  void optScheduleLinksAndItsEntriesDecideTheOptValue() throws Exception {
    try (TestStation s = new TestStation()) {
      BOadrVen2B ven = s.ven2B;
      BOadrOptSchedule schedule = new BOadrOptSchedule();
      s.station.add("Schedule", schedule);
      // The range facet lists the BOptValue enum, so outputs can only be optIn or optOut.
      assertEquals(BEnumRange.make(BOptValue.TYPE), schedule.getFacets().get("range"));
      assertEquals(BOptValue.optIn, schedule.getDefaultOutput().getValueValue());

      // The resource is made to match the event's signal so that it takes part in events.
      BOadrResource resource = OptTest.matching(s.linkedResource("R1", 1.0));
      resource.add("scheduleLink", new BLink(schedule, "out", "optOutScheduleLinkIn"));
      assertEquals("linked", resource.getOptOutScheduleLinkStatus().getTag());
      resource.remove("scheduleLink");
      assertEquals("notLinked", resource.getOptOutScheduleLinkStatus().getTag());
      ven.add("scheduleLink", new BLink(schedule, "out", "optOutScheduleLinkIn"));
      assertEquals("linked", ven.getOptOutScheduleLinkStatus().getTag());
      // With no entries, the linked input shows the schedule's default, optIn.
      assertEquals(BOptValue.optIn, ven.getOptOutScheduleLinkIn());

      // An event from 23:30 tomorrow to 00:30 the day after is decided by both days' entries.
      BAbsTime tomorrow = BAbsTime.now().add(BRelTime.makeDays(1));
      BAbsTime acrossMidnight = BAbsTime.make(tomorrow, BTime.make(23, 30, 0));
      // With no entries on either day, the event is opted in.
      assertEquals("optIn", OptTest.optType(s, "E1", acrossMidnight, 1800));
      BAbsTime dayAfter = tomorrow.add(BRelTime.makeDays(1));
      // An optOut entry from midnight to 01:00 on the second day overlaps only the part of the
      // event after midnight, yet that is enough to make the event optOut.
      schedule.get(dayAfter.getWeekday()).add("early", new BTimeSchedule(BTime.MIDNIGHT, BTime.make(1, 0, 0),
          BStatusValue.make(BOptValue.optOut)));
      assertEquals("optOut", OptTest.optType(s, "E2", acrossMidnight, 1800));

      // An entry finishing at midnight covers the end of its day.
      schedule.get(dayAfter.getWeekday()).removeAll();
      schedule.get(tomorrow.getWeekday()).add("late", new BTimeSchedule(BTime.make(22, 0, 0), BTime.MIDNIGHT,
          BStatusValue.make(BOptValue.optOut)));
      // A 22:10 event of 900-second intervals lies inside the 22:00 to midnight entry, so it is
      // opted out.
      assertEquals("optOut", OptTest.optType(s, "E3", BAbsTime.make(tomorrow, BTime.make(22, 10, 0)), 900));

      ven.remove("scheduleLink");
      assertEquals("notLinked", ven.getOptOutScheduleLinkStatus().getTag());
      // Once the VEN is unlinked, the late entry no longer applies and the same event is opted in.
      assertEquals("optIn", OptTest.optType(s, "E4", BAbsTime.make(tomorrow, BTime.make(22, 10, 0)), 900));
    }
  }
}
