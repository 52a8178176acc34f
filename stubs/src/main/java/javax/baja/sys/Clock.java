/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Fires component actions at a time or periodically, on the clock's thread. */
public final class Clock {
  private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "Clock");
    t.setDaemon(true);
    return t;
  });

  private Clock() { }

  /** Invokes the action at the time; a past time fires at once. */
  public static Ticket schedule(BComponent component, BAbsTime time, Action action, BValue arg) {
    long delay = Math.max(0, time.getMillis() - System.currentTimeMillis());
    return new Ticket(TIMER.schedule(() -> fire(component, action, arg), delay, TimeUnit.MILLISECONDS));
  }

  public static Ticket schedulePeriodically(BComponent component, BRelTime period, Action action, BValue arg) {
    long p = Math.max(1, period.getMillis());
    return new Ticket(TIMER.scheduleAtFixedRate(() -> fire(component, action, arg), p, p, TimeUnit.MILLISECONDS));
  }

  private static void fire(BComponent component, Action action, BValue arg) {
    try {
      component.invoke(action, arg, null);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public static final class Ticket {
    private final ScheduledFuture<?> future;

    Ticket(ScheduledFuture<?> future) { this.future = future; }

    public void cancel() { future.cancel(false); }
  }
}
