/*
 * Tests the OpenADR service's lifecycle. Starting it in a station must size its thread pool
 * executor from the thread pool settings and count its VENs, and stopping must shut its executors
 * down. A pool that cannot be built must fault the service without breaking stop. VEN counts, the
 * enabled flag and licence counts must follow the service's children and settings.
 */
package com.garmetec.openadr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garmetec.openadr.util.BThreadPool;
import com.garmetec.openadr.ven.BOadrVen;
import com.garmetec.openadr.ven.BOadrVen2B;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.baja.sys.BRelTime;
import javax.baja.sys.BStation;
import javax.baja.sys.BComponent;

import org.junit.jupiter.api.Test;

class BOadrServiceTest {
  @Test
  void serviceStartCountsVensAndSizesItsExecutors() {
    BStation station = new BStation("pool");
    BComponent services = new BComponent();
    station.add("Services", services);
    BOadrService service = new BOadrService();
    // Settings go on the pool before start; the assertions read them back from the executor the
    // service holds after start.
    BThreadPool pool = new BThreadPool();
    pool.setMinThreads(3);
    pool.setMaxThreads(6);
    pool.setWorkQueueSize(5);
    pool.setThreadIdleTimeout(BRelTime.makeSeconds(30));
    service.setThreadPool(pool);
    services.add("OadrService", service);
    service.add("Ven2B", new BOadrVen2B());
    station.start();
    try {
      ThreadPoolExecutor executor = service.getThreadPoolExecutor();
      assertEquals(3, executor.getCorePoolSize());
      assertEquals(6, executor.getMaximumPoolSize());
      assertEquals(30, executor.getKeepAliveTime(TimeUnit.SECONDS));
      // Nothing is queued, so all five slots remain, which shows the queue is bounded by
      // workQueueSize.
      assertEquals(5, executor.getQueue().remainingCapacity());
      // Checks that the pool already holds its three core threads right after start.
      assertEquals(3, executor.getPoolSize());
      assertEquals(1, service.getNumberOfVen2BsConfigured());
      assertEquals("Thread Pool", service.getDisplayName(BOadrService.threadPool, null));
    } finally {
      // Stop is in finally, so a failed assertion still leaves no running executors behind for
      // other tests.
      station.stop();
    }
    // Station stop must shut down both the pool and the single-thread executor; the fields are
    // read directly because the test shares the package.
    assertTrue(service.threadPoolExecutor.isShutdown());
    assertTrue(service.singleThreadExecutor.isShutdown());
  }

  @Test
  void aPoolThatCannotBeBuiltFaultsTheServiceAndStillStops() throws Exception {
    BStation station = new BStation("badPool");
    BComponent services = new BComponent();
    station.add("Services", services);
    BOadrService service = new BOadrService();
    // A minimum of 6 above a maximum of 3 is refused by ThreadPoolExecutor, whose constructor
    // throws IllegalArgumentException when the core size exceeds the maximum, so the service
    // cannot build its pool.
    service.getThreadPool().setMinThreads(6);
    service.getThreadPool().setMaxThreads(3);
    services.add("OadrService", service);
    station.start();
    assertTrue(service.getStatus().isFault());
    // stopped() is called on the faulted service before station stop, so stopping must cope with a
    // pool that was never built; the test passes if neither call throws.
    service.stopped();
    station.stop();
  }

  @Test
  void vensAreCountedEnabledAndLicensedThroughTheService() {
    // A bare URL gives a station with no VTN server; this test uses only configuration, not
    // messages.
    try (TestStation s = new TestStation("http://127.0.0.1:1")) {
      BOadrService service = s.service;
      assertEquals(1, service.getNumberOfVen2AsConfigured());
      assertEquals(1, service.getNumberOfVen2BsConfigured());
      // Licenses used counts VENs of both profiles: one 2.0a plus one 2.0b.
      assertEquals(2, service.getNumberOfVenLicensesUsed());
      assertEquals("Number of VENs Licensed", service.getDisplayName(BOadrService.numberOfVensLicensed, null));
      assertEquals("0", service.getNumberOfVensLicensed(), "the refused licence is read at start");

      // Counts follow adding and removing children on a running service, not just the value read
      // at start.
      BOadrVen2B another = new BOadrVen2B();
      service.add("Another", another);
      assertEquals(2, service.getNumberOfVen2BsConfigured());
      service.remove("Another");
      assertEquals(1, service.getNumberOfVen2BsConfigured());

      // Disabling the service clears every VEN child's enabled flag, and enabling sets it again.
      service.setEnabled(false);
      for (BOadrVen ven : service.getChildren(BOadrVen.class)) assertFalse(ven.getEnabled());
      service.setEnabled(true);
      for (BOadrVen ven : service.getChildren(BOadrVen.class)) assertTrue(ven.getEnabled());

      // The licence manager refuses the feature, so any licensed count is answered with "0".
      service.setNumberOfVensLicensed("25");
      assertEquals("0", service.getNumberOfVensLicensed());
      // The int form agrees with the string answer, 0.
      assertEquals(0, service.getIntNumberOfVensLicensed());
    }
  }
}
