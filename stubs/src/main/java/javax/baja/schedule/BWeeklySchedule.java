/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.schedule;

import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BTime;
import javax.baja.sys.BWeekday;
import javax.baja.sys.Property;

/** A schedule with one day schedule per weekday; out is the value effective now, else the default output. */
public class BWeeklySchedule extends BComponent {
  public static final Property sunday = newProperty(0, new BDaySchedule(), null);
  public static final Property monday = newProperty(0, new BDaySchedule(), null);
  public static final Property tuesday = newProperty(0, new BDaySchedule(), null);
  public static final Property wednesday = newProperty(0, new BDaySchedule(), null);
  public static final Property thursday = newProperty(0, new BDaySchedule(), null);
  public static final Property friday = newProperty(0, new BDaySchedule(), null);
  public static final Property saturday = newProperty(0, new BDaySchedule(), null);
  public static final Property defaultOutput = newProperty(0, new BStatusValue(), null);
  public static final Property out = newProperty(0, new BStatusValue(), null);

  public BDaySchedule get(BWeekday day) { return (BDaySchedule) get(day.getTag()); }

  public BStatusValue getDefaultOutput() { return (BStatusValue) get(defaultOutput); }
  public void setDefaultOutput(BStatusValue v) {
    set(defaultOutput, v, null);
    updateOut();
  }
  public BStatusValue getOut() { return (BStatusValue) get(out); }

  public void started() throws Exception { updateOut(); }

  /** Sets out to the value of the entry effective now, else the default output. */
  public void updateOut() {
    // Runs only from started() and setDefaultOutput(), so out stays put as the clock passes an
    // entry's start or finish, unlike the station's schedule, which re-evaluates at each
    // transition.
    BAbsTime now = BAbsTime.now();
    BTime time = now.getTime();
    BStatusValue value = getDefaultOutput();
    for (BTimeSchedule t : get(now.getWeekday()).getTimesInOrder()) {
      if (t.isEffective(time)) value = t.getEffectiveValue();
    }
    set(out, value.newCopy(), null);
  }
}
