package com.garmetec.openadr.resource;

import static com.garmetec.openadr.TestStation.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garmetec.openadr.TestStation;
import com.garmetec.openadr.event.Events;
import com.garmetec.openadr.message.profileb.event.RequestEvent;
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

import vtn.VtnServer;

class OptScheduleTest {
  private static String optType(VtnServer vtn, BOadrVen2B ven, String id, BAbsTime start, int intervalSeconds) {
    vtn.events.clear();
    vtn.events.add(Events.event(Events.NS2B, id, 0, start, intervalSeconds, "far", "http://mc", null, "PT0S"));
    int before = vtn.received("oadrCreatedEvent").size();
    new RequestEvent(ven);
    await("created event", () -> vtn.received("oadrCreatedEvent").size() == before + 1);
    return VtnServer.text(vtn.received("oadrCreatedEvent").get(before), "optType");
  }

  @Test
  void optScheduleLinksAndItsEntriesDecideTheOptValue() throws Exception {
    try (VtnServer vtn = new VtnServer(0, "vtn-1"); TestStation s = new TestStation(vtn.getUrl())) {
      BOadrVen2B ven = s.ven2B;
      ven.setVTNId("vtn-1");
      BOadrOptSchedule schedule = new BOadrOptSchedule();
      s.station.add("Schedule", schedule);
      assertEquals(BEnumRange.make(BOptValue.TYPE), schedule.getFacets().get("range"));
      assertEquals(BOptValue.optIn, schedule.getDefaultOutput().getValueValue());

      BOadrResource resource = OptTest.matching(s.linkedResource("R1", 1.0));
      resource.add("scheduleLink", new BLink(schedule, "out", "optOutScheduleLinkIn"));
      assertEquals("linked", resource.getOptOutScheduleLinkStatus().getTag());
      resource.remove("scheduleLink");
      assertEquals("notLinked", resource.getOptOutScheduleLinkStatus().getTag());
      ven.add("scheduleLink", new BLink(schedule, "out", "optOutScheduleLinkIn"));
      assertEquals("linked", ven.getOptOutScheduleLinkStatus().getTag());
      assertEquals(BOptValue.optIn, ven.getOptOutScheduleLinkIn());

      // An event from 23:30 tomorrow to 00:30 the day after is decided by both days' entries.
      BAbsTime tomorrow = BAbsTime.now().add(BRelTime.makeDays(1));
      BAbsTime acrossMidnight = BAbsTime.make(tomorrow, BTime.make(23, 30, 0));
      assertEquals("optIn", optType(vtn, ven, "E1", acrossMidnight, 1800));
      BAbsTime dayAfter = tomorrow.add(BRelTime.makeDays(1));
      schedule.get(dayAfter.getWeekday()).add("early", new BTimeSchedule(BTime.MIDNIGHT, BTime.make(1, 0, 0),
          BStatusValue.make(BOptValue.optOut)));
      assertEquals("optOut", optType(vtn, ven, "E2", acrossMidnight, 1800));

      // An entry finishing at midnight covers the end of its day.
      schedule.get(dayAfter.getWeekday()).removeAll();
      schedule.get(tomorrow.getWeekday()).add("late", new BTimeSchedule(BTime.make(22, 0, 0), BTime.MIDNIGHT,
          BStatusValue.make(BOptValue.optOut)));
      assertEquals("optOut", optType(vtn, ven, "E3", BAbsTime.make(tomorrow, BTime.make(22, 10, 0)), 900));

      ven.remove("scheduleLink");
      assertEquals("notLinked", ven.getOptOutScheduleLinkStatus().getTag());
      assertEquals("optIn", optType(vtn, ven, "E4", BAbsTime.make(tomorrow, BTime.make(22, 10, 0)), 900));
    }
  }
}
