/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.history;

import javax.baja.sys.BSimple;

/** How many records a history keeps; the oldest go first. */
public final class BCapacity extends BSimple {
  public static final BCapacity DEFAULT = new BCapacity(500);
  private final int maxRecords;

  private BCapacity(int maxRecords) { this.maxRecords = maxRecords; }

  public static BCapacity makeByRecordCount(int count) { return new BCapacity(count); }

  public int getMaxRecords() { return maxRecords; }

  public boolean equals(Object o) { return o instanceof BCapacity && ((BCapacity) o).maxRecords == maxRecords; }
  public int hashCode() { return maxRecords; }
  public String toString() { return maxRecords + " records"; }
}
