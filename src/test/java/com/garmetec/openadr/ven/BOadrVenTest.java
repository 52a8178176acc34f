/*
 * Tests the lifecycle of the 2.0a and 2.0b VEN components. Without a licence, both VENs fault at
 * start and the 2.0b VEN has no poll ticket. Once licensed, checkConfig reports only the first of
 * several configuration faults in a fixed priority order, and the poll timer ticket exists only
 * while the status is ok. The last test checks which parents VENs, resources and resources folders
 * accept.
 */
package com.garmetec.openadr.ven;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garmetec.openadr.TestStation;
import com.garmetec.openadr.resource.BOadrResource;
import com.garmetec.openadr.resource.BOadrResources;

import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Flags;
import javax.baja.sys.IllegalChildException;
import javax.baja.util.Lexicon;

import org.junit.jupiter.api.Test;

class BOadrVenTest {
  private static final Lexicon LEX = Lexicon.make("openAdr");

  @Test
  void startedVenFaultsOnTheLicenceLimit() {
    // Without a licence, both VENs fault at start, the 2.0b VEN stays unregistered, the 2.0a VEN
    // hides its registrationId slot, and no poll timer runs.
    try (TestStation s = new TestStation("http://127.0.0.1:1")) {
      assertEquals(LEX.get("ven.LicenseLimitExceeded"), s.ven2B.getFaultCause());
      assertEquals(LEX.get("ven.LicenseLimitExceeded"), s.ven2A.getFaultCause());
      assertTrue(s.ven2B.getStatus().isFault());
      assertEquals(LEX.get("ven.unregisteredState"), s.ven2B.getRegistrationState());
      assertTrue((s.ven2A.getFlags(s.ven2A.getSlot("registrationId")) & Flags.HIDDEN) != 0);
      assertNull(s.ven2B.ticket);
    }
  }

  @Test
  void checkConfigReportsTheFirstCauseInPriorityOrder() {
    try (TestStation s = new TestStation("")) {
      BOadrVen2B ven = s.ven2B;
      ven.setPollFrequency(BRelTime.makeHours(1));
      // Marking the VEN as licensed moves it past the licence fault so the configuration checks
      // can be seen.
      ven.venIsLicensed = true;
      // A failing service is reported ahead of every VEN setting.
      s.service.configFail("service down");
      ven.checkConfig();
      assertEquals("service down", ven.getFaultCause());
      s.service.configOk();

      ven.checkConfig();
      assertEquals(LEX.get("ven.unconfiguredVTNUrl"), ven.getFaultCause());
      // From here the faults are asserted straight after each setter, so setting a property
      // re-runs the check.
      ven.setVTNURL("not a url");
      assertTrue(ven.getStatus().isFault());
      // A malformed URL reports the exception text as its fault cause.
      assertEquals("java.net.MalformedURLException: not a url", ven.getFaultCause());
      ven.setVENId("");
      ven.setVTNURL("http://127.0.0.1:1");
      assertEquals(LEX.get("ven.unconfiguredVEN"), ven.getFaultCause());
      ven.setVENId("ven2b");
      assertEquals(LEX.get("ven.unconfiguredRegistrationId"), ven.getFaultCause());
      ven.setVENId("");
      ven.setRegistrationId("reg1");
      // With a registration ID present, an empty VEN ID gives unconfiguredVENId, not
      // unconfiguredVEN, and the state reads registered.
      assertEquals(LEX.get("ven.unconfiguredVENId"), ven.getFaultCause());
      assertEquals(LEX.get("ven.registeredState"), ven.getRegistrationState());
      ven.setVENId("ven2b");
      assertEquals(BStatus.ok, ven.getStatus());
      assertNotNull(ven.ticket, "an ok status starts the poll timer");
      ven.setVENId("");
      assertNull(ven.ticket, "a fault stops it");

      // The 2.0a VEN reaches a ticket with a VEN ID and URL alone; no registration ID is set for
      // it.
      s.ven2A.venIsLicensed = true;
      s.ven2A.setVENId("");
      s.ven2A.setVTNURL("http://127.0.0.1:1");
      assertEquals(LEX.get("ven.unconfiguredVENId"), s.ven2A.getFaultCause());
      s.ven2A.setPollFrequency(BRelTime.makeHours(1));
      s.ven2A.setVENId("ven2a");
      Clock.Ticket ticket = s.ven2A.ticket;
      assertNotNull(ticket);
      s.ven2A.setPollFrequency(BRelTime.makeHours(2));
      // The new ticket must be a different object from the old one, showing that changing the poll
      // frequency re-arms the 2.0a timer.
      assertNotSame(ticket, s.ven2A.ticket, "a changed poll frequency re-arms the 2.0a poll timer");
    }
  }

  @Test
  void vensResourcesAndFoldersRefuseTheWrongParent() {
    try (TestStation s = new TestStation("http://127.0.0.1:1")) {
      BComponent folder = new BComponent();
      s.station.add("Folder", folder);
      // A plain folder refuses both a VEN and a resource, with messages naming the parent each one
      // needs.
      IllegalChildException e = assertThrows(IllegalChildException.class, () -> folder.add("Ven", new BOadrVen2B()));
      assertTrue(e.getMessage().startsWith("A VEN can only be added to the OpenADR service"));
      e = assertThrows(IllegalChildException.class, () -> folder.add("Resource", new BOadrResource()));
      assertTrue(e.getMessage().startsWith("A resource can only be added to a resources folder"));
      // The 2.0a VEN refuses a resources folder, while the 2.0b VEN accepts one, even as a second
      // folder named Resources2.
      assertThrows(IllegalChildException.class, () -> s.ven2A.add("Resources", new BOadrResources()));
      s.ven2B.add("Resources2", new BOadrResources());
    }
  }
}
