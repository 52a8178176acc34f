/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.schedule;

import javax.baja.status.BStatusValue;
import javax.baja.sys.BStruct;
import javax.baja.sys.BTime;
import javax.baja.sys.Property;

/** One entry of a day: from start to finish (midnight is the end of the day), with its value. */
public class BTimeSchedule extends BStruct {
  public static final Property start = newProperty(0, BTime.MIDNIGHT, null);
  public static final Property finish = newProperty(0, BTime.MIDNIGHT, null);
  public static final Property effectiveValue = newProperty(0, new BStatusValue(), null);

  public BTimeSchedule() { }

  public BTimeSchedule(BTime start, BTime finish, BStatusValue value) {
    set(BTimeSchedule.start, start, null);
    set(BTimeSchedule.finish, finish, null);
    set(effectiveValue, value, null);
  }

  public BTime getStart() { return (BTime) get(start); }
  public BTime getFinish() { return (BTime) get(finish); }
  public BStatusValue getEffectiveValue() { return (BStatusValue) get(effectiveValue); }

  public boolean isEffective(BTime time) {
    long t = time.getTimeOfDayMillis();
    long end = getFinish().getTimeOfDayMillis() == 0 ? 86400000L : getFinish().getTimeOfDayMillis();
    return t >= getStart().getTimeOfDayMillis() && t < end;
  }
}
