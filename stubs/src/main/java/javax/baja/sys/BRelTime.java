/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

/** A relative time in milliseconds. */
public final class BRelTime extends BSimple implements Comparable<BRelTime> {
  public static final BRelTime DEFAULT = new BRelTime(0);
  private final long millis;

  private BRelTime(long millis) { this.millis = millis; }

  public static BRelTime make(long millis) { return new BRelTime(millis); }
  public static BRelTime makeSeconds(int s) { return new BRelTime(s * 1000L); }
  public static BRelTime makeMinutes(int m) { return new BRelTime(m * 60000L); }
  public static BRelTime makeHours(int h) { return new BRelTime(h * 3600000L); }
  public static BRelTime makeDays(int d) { return new BRelTime(d * 86400000L); }

  public long getMillis() { return millis; }
  public int getSeconds() { return (int) (millis / 1000); }
  public int getDays() { return (int) (millis / 86400000); }

  public int compareTo(BRelTime o) { return Long.compare(millis, o.millis); }
  public boolean equals(Object o) { return o instanceof BRelTime && ((BRelTime) o).millis == millis; }
  public int hashCode() { return Long.hashCode(millis); }
  public String toString() { return millis + "ms"; }
}
