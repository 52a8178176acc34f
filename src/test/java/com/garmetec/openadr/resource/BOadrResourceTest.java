package com.garmetec.openadr.resource;

import static com.garmetec.openadr.TestStation.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garmetec.openadr.TestStation;
import com.garmetec.openadr.event.BActiveEiEventSignal;
import com.garmetec.openadr.event.BCustomSignalTargetInputs;
import com.garmetec.openadr.event.BSignalName;
import com.garmetec.openadr.event.BSignalType;
import com.garmetec.openadr.event.BStandardSignalTargetInputs;
import com.garmetec.openadr.event.Events;
import com.garmetec.openadr.message.profileb.event.RequestEvent;

import javax.baja.control.BNumericWritable;
import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;
import javax.baja.util.Lexicon;

import org.junit.jupiter.api.Test;

import vtn.VtnServer;

class BOadrResourceTest {
  /**
   * Fault causes are compared against lexicon text, not hard-coded strings.
   */
  private static final Lexicon LEX = Lexicon.make("openAdr");

  @Test
  void linkedPointFeedsTheResourceAndConfigIsChecked() {
    try (TestStation s = new TestStation("http://127.0.0.1:1")) {
      // The resource is linked to a new point R1Point at 12.5, and the source ord, units, value
      // and status all follow from that link.
      BOadrResource resource = s.linkedResource("R1", 12.5);
      BNumericWritable point = (BNumericWritable) s.station.get("R1Point");
      assertEquals("slot:/R1Point", resource.getResourceSourceOrd());
      assertEquals("kilowatt", resource.getResourceUnits());
      assertEquals(12.5, resource.getResourceCurrentValue(), 0.0);
      assertEquals("oadrOnline", resource.getResourceCurrentStatus());
      assertEquals(BStatus.ok, resource.getStatus());

      // Writing 3.0 at priority level 8 changes the value and switches the status to
      // oadrManualOverride.
      point.setLevel(8, 3.0);
      assertEquals(3.0, resource.getResourceCurrentValue(), 0.0);
      assertEquals("oadrManualOverride", resource.getResourceCurrentStatus());

      // The comma makes the market context fail URL validation. Setting a plain URL returns the
      // status to ok.
      resource.setMarketContext("http://mc, not a url");
      assertEquals(LEX.get("resource.inValidUrl"), resource.getFaultCause());
      resource.setMarketContext("http://mc");
      assertEquals(BStatus.ok, resource.getStatus());

      // Removing the link named "link" empties the source ord and units, and the fault cause
      // becomes the unconfigured source ord.
      resource.remove("link");
      assertEquals("", resource.getResourceSourceOrd());
      assertEquals("", resource.getResourceUnits());
      assertEquals(LEX.get("resource.unConfiguredResourceSourceOrd"), resource.getFaultCause());
    }
  }

  @Test
  void updateAppliesTheTargetedEventsSignalValues() throws Exception {
    try (TestStation s = new TestStation()) {
      VtnServer vtn = s.vtn;
      BOadrResource resource = s.linkedResource("R1", 1.0);
      resource.setMarketContext("http://mc");
      BStandardSignalTargetInputs standard = new BStandardSignalTargetInputs();
      standard.setSignalName(BSignalName.simple);
      standard.setSignalType(BSignalType.level);
      resource.getSignalTargets().addStandardSignalTargets(standard);
      BCustomSignalTargetInputs custom = new BCustomSignalTargetInputs();
      custom.setSignalName("x-custom");
      custom.setSignalType("delta");
      resource.getSignalTargets().addCustomSignalTargets(custom);
      // Signal targets are named EiEventSignal_1, EiEventSignal_2 and so on in the order they were
      // added, so the standard target comes first.
      BActiveEiEventSignal target = (BActiveEiEventSignal) resource.getSignalTargets().get("EiEventSignal_1");
      BActiveEiEventSignal customTarget = (BActiveEiEventSignal) resource.getSignalTargets().get("EiEventSignal_2");
      assertEquals("simple", target.getSignalName());
      assertEquals("x-custom", customTarget.getSignalName());
      // A value left from a signal that the event no longer carries is cleared by the update.
      customTarget.setSignalID("S-old");
      customTarget.setCurrentValue(3.0f);

      vtn.events.add(Events.event(Events.NS2B, "E1", 0, BAbsTime.now().subtract(BRelTime.makeSeconds(1)), 2,
          "active", "http://mc", null, "PT0S"));
      new RequestEvent(s.ven2B);
      await("first interval", () -> target.getCurrentValue() == 1.0f);
      assertEquals("S-E1", target.getSignalID());
      // The move from 1.0 to 2.0 happens with no further request, driven only by the resource's
      // own scheduled update.
      await("next interval by the scheduled update", () -> target.getCurrentValue() == 2.0f);
      // The event has no x-custom signal, so the custom target's leftover ID and value are reset
      // to "" and 0.
      assertEquals("", customTarget.getSignalID());
      assertEquals(0.0f, customTarget.getCurrentValue());

      // With every VEN event removed, an explicit update must clear the standard target too.
      s.ven2B.getEvents().getVenEvents().removeAll();
      resource.update();
      await("cleared without an event", () -> target.getSignalID().isEmpty());
      assertTrue(target.getCurrentValue() == 0.0f);
    }
  }
}
