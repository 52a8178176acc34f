/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/** The station runtime's lifecycle: mount, start, steady state and stop of component trees. */
final class Station {
  private static final AtomicLong HANDLES = new AtomicLong();

  private Station() { }

  static String nextHandle() {
    return Long.toHexString(HANDLES.incrementAndGet());
  }

  /** The components in the value's tree, parents first. */
  static List<BComponent> components(BValue v) {
    List<BComponent> list = new ArrayList<>();
    collect(v, list);
    return list;
  }

  private static void collect(BValue v, List<BComponent> list) {
    if (!(v instanceof BComplex)) return;
    if (v instanceof BComponent) list.add((BComponent) v);
    for (BComplex.Entry e : ((BComplex) v).snapshot()) {
      if (e.slot instanceof Property) collect(e.value, list);
    }
  }

  /** Mounts and starts a tree: running, licence, serviceStarted, started, then atSteadyState once steady. */
  static void start(BValue v) {
    List<BComponent> list = components(v);
    for (BComponent c : list) {
      c.mount();
      c.setRunning(true);
    }
    for (BComponent c : list) {
      if (c instanceof BAbstractService) {
        license((BAbstractService) c);
        call(((BAbstractService) c)::serviceStarted);
      }
    }
    for (BComponent c : list) call(c::started);
    if (Sys.atSteadyState()) steady(list);
  }

  /** Reads the service's licence; a refusal is logged and the start goes on. */
  private static void license(BAbstractService service) {
    try {
      service.getLicenseFeature();
    } catch (Exception e) {
      System.err.println(service.getName() + ": licence refused: " + e.getMessage());
    }
  }

  static void steady(List<BComponent> list) {
    for (BComponent c : list) call(c::atSteadyState);
  }

  /** Stops a tree, children first: stopped, then serviceStopped. */
  static void stop(BValue v) {
    List<BComponent> list = components(v);
    Collections.reverse(list);
    for (BComponent c : list) {
      if (!c.isRunning()) continue;
      call(c::stopped);
      if (c instanceof BAbstractService) call(() -> ((BAbstractService) c).serviceStopped());
      c.setRunning(false);
    }
  }

  interface Callback {
    void run() throws Exception;
  }

  private static void call(Callback cb) {
    try {
      cb.run();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
