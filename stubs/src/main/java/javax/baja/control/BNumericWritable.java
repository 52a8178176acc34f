/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.control;

import javax.baja.control.enums.BPriorityLevel;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;

/**
 * A numeric point written at priority levels 1 to 16 or at fallback; its out is the value of the
 * highest priority level that is set, else the fallback.
 */
public class BNumericWritable extends BComponent {
  public static final Property out = newProperty(0, new BStatusNumeric(), null);
  public static final Property facets = newProperty(0, BFacets.NULL, null);
  public static final Property activeLevel = newProperty(0, BPriorityLevel.fallback, null);
  public static final Property fallback = newProperty(0, 0.0, null);
  private final Double[] levels = new Double[17];

  public BStatusNumeric getOut() { return (BStatusNumeric) get(out); }
  public BFacets getFacets() { return (BFacets) get(facets); }
  public void setFacets(BFacets v) { set(facets, v, null); }
  public BPriorityLevel getActiveLevel() { return (BPriorityLevel) get(activeLevel); }
  public double getFallback() { return getDouble(fallback); }

  /** Sets the fallback value. */
  public void setFallback(double v) {
    setDouble(fallback, v, null);
    execute();
  }

  /** Sets (or, with null, releases) a priority level from 1 to 16. */
  public void setLevel(int level, Double v) {
    synchronized (levels) {
      levels[level] = v;
    }
    execute();
  }

  private void execute() {
    int level = BPriorityLevel.fallback.getOrdinal();
    double v = getFallback();
    synchronized (levels) {
      for (int i = 1; i <= 16; i++) {
        if (levels[i] != null) {
          level = i;
          v = levels[i];
          break;
        }
      }
    }
    set(activeLevel, BPriorityLevel.make(level), null);
    set(out, new BStatusNumeric(v), null);
  }
}
