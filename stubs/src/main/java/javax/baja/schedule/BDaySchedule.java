/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.schedule;

import java.util.Arrays;
import java.util.Comparator;

import javax.baja.sys.BComponent;

/** The entries of one day, held as its children. */
public class BDaySchedule extends BComponent {
  public BTimeSchedule[] getTimesInOrder() {
    BTimeSchedule[] times = getChildren(BTimeSchedule.class);
    Arrays.sort(times, Comparator.comparing(BTimeSchedule::getStart));
    return times;
  }
}
