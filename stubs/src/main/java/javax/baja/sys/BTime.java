/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

/** A time of day, in milliseconds since midnight. */
public final class BTime extends BSimple implements Comparable<BTime> {
  public static final BTime MIDNIGHT = new BTime(0);
  private final int millis;

  private BTime(int millis) { this.millis = millis; }

  public static BTime make(int hour, int minute, int second) { return make(hour, minute, second, 0); }
  public static BTime make(int hour, int minute, int second, int millis) {
    return new BTime(((hour * 60 + minute) * 60 + second) * 1000 + millis);
  }
  public static BTime make(long timeOfDayMillis) { return new BTime((int) (timeOfDayMillis % 86400000L)); }

  public int getHour() { return millis / 3600000; }
  public int getMinute() { return millis / 60000 % 60; }
  public int getSecond() { return millis / 1000 % 60; }
  public int getMillisecond() { return millis % 1000; }
  public long getTimeOfDayMillis() { return millis; }

  public int compareTo(BTime o) { return Integer.compare(millis, o.millis); }
  public boolean equals(Object o) { return o instanceof BTime && ((BTime) o).millis == millis; }
  public int hashCode() { return millis; }
  public String toString() { return String.format("%02d:%02d:%02d.%03d", getHour(), getMinute(), getSecond(), getMillisecond()); }
}
