/*
 * Test fixture that builds and starts a station laid out as the host builds it and owns the
 * optional VTN server, so close stops both. The constructors chain: the no-argument one makes a
 * VtnServer on port 0, the private one reads its URL, and the shared private constructor builds
 * the component tree and starts the station. The public URL constructor passes a null server.
 * Helpers add linked resources and poll for conditions that change on other threads.
 */
package com.garmetec.openadr;

import com.garmetec.openadr.resource.BOadrResource;
import com.garmetec.openadr.ven.BOadrVen2A;
import com.garmetec.openadr.ven.BOadrVen2B;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.baja.control.BNumericWritable;
import javax.baja.history.BHistoryService;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BLink;
import javax.baja.sys.BStation;
import javax.baja.units.BUnit;

import vtn.VtnServer;

/** A running station as the host builds it: services, history service, the OpenADR service, a 2.0b and a 2.0a VEN. */
public final class TestStation implements AutoCloseable {
  public final BStation station = new BStation("test");
  public final BOadrService service = new BOadrService();
  public final BOadrVen2B ven2B = new BOadrVen2B();
  public final BOadrVen2A ven2A = new BOadrVen2A();
  /** The VTN stand-in the VENs point at, closed with the station; null for a bare URL. */
  public final VtnServer vtn;

  /** A station whose VENs point at a new VTN stand-in on a free port, with their VTN id set to its id. */
  public TestStation() throws IOException {
    this(new VtnServer(0, "vtn-1"));
    // The VTN ids are set after the chained constructor has already started the station; they
    // match the server's own id, "vtn-1".
    ven2B.setVTNId("vtn-1");
    ven2A.setVTNId("vtn-1");
  }

  /**
   * Exists so the server is read for its URL and also kept, since a constructor must chain in its
   * first statement.
   */
  private TestStation(VtnServer vtn) {
    this(vtn.getUrl(), vtn);
  }

  public TestStation(String vtnUrl) {
    this(vtnUrl, null);
  }

  private TestStation(String vtnUrl, VtnServer vtn) {
    this.vtn = vtn;
    BComponent services = new BComponent();
    station.add("Services", services);
    services.add("HistoryService", new BHistoryService());
    // The service goes into Services before its VENs are added, and the whole tree is in place
    // before station.start below.
    services.add("OadrService", service);
    ven2B.setVTNURL(vtnUrl);
    ven2B.setVENId("ven2b");
    ven2A.setVTNURL(vtnUrl);
    ven2A.setVENId("ven2a");
    service.add("Ven2B", ven2B);
    service.add("Ven2A", ven2A);
    // Starting last means every fixture is returned already running; callers never call start.
    station.start();
  }

  /** Adds a resource under the 2.0b VEN, linked from a new kilowatt point at fallback. */
  public BOadrResource linkedResource(String name, double value) {
    BNumericWritable point = new BNumericWritable();
    point.setFacets(BFacets.make("units", BUnit.getUnit("kilowatt")));
    point.setFallback(value);
    // The point slot is the resource name plus "Point", so each resource name needs its own point
    // slot.
    station.add(name + "Point", point);
    BOadrResource resource = new BOadrResource();
    ven2B.getResources().add(name, resource);
    // The link lives on the resource and carries the point's out into resourceLinkIn, the same
    // wiring the host uses.
    resource.add("link", new BLink(point, "out", "resourceLinkIn"));
    return resource;
  }

  /** Waits up to ten seconds for the condition; fails after that. */
  public static void await(String what, BooleanSupplier condition) {
    await(what, 10, condition);
  }

  public static void await(String what, int seconds, BooleanSupplier condition) {
    // seconds * 1000L makes the product long, so a large timeout cannot overflow int.
    long end = System.currentTimeMillis() + seconds * 1000L;
    while (!condition.getAsBoolean()) {
      // The condition is checked before the deadline, so a condition that holds at the last poll
      // still passes; the wait can overrun by one 20 ms sleep plus one check.
      if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what);
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        // An interrupt becomes a test failure rather than being swallowed.
        throw new AssertionError(e);
      }
    }
  }

  public void close() {
    // The station stops first, so the VENs stop before their VTN server closes.
    station.stop();
    if (vtn != null) vtn.close();
  }
}
