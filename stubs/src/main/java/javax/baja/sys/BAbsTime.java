/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/** An instant in milliseconds, with the zone its fields and its text are given in (local by default). */
public final class BAbsTime extends BSimple implements Comparable<BAbsTime> {
  public static final BAbsTime DEFAULT = new BAbsTime(0, ZoneId.systemDefault());
  public static final BAbsTime END_OF_TIME = new BAbsTime(253402300799999L, ZoneId.systemDefault());
  private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
  private final long millis;
  private final ZoneId zone;

  private BAbsTime(long millis, ZoneId zone) {
    this.millis = millis;
    this.zone = zone;
  }

  public static BAbsTime now() { return make(System.currentTimeMillis()); }
  public static BAbsTime make(long millis) { return new BAbsTime(millis, ZoneId.systemDefault()); }

  /** Reads an ISO 8601 date-time with Z or an offset and an optional fraction. */
  public static BAbsTime make(String iso) {
    return make(OffsetDateTime.parse(iso.trim()).toInstant().toEpochMilli());
  }

  /** The given time of day on the date of the given time, in its zone. */
  public static BAbsTime make(BAbsTime date, BTime time) {
    ZonedDateTime d = date.zoned().toLocalDate().atStartOfDay(date.zone);
    return new BAbsTime(d.toInstant().toEpochMilli() + time.getTimeOfDayMillis(), date.zone);
  }

  public static BWeekday getWeekday(int year, BMonth month, int day) {
    return BWeekday.make(LocalDate.of(year, month.getOrdinal() + 1, day).getDayOfWeek().getValue() % 7);
  }

  private ZonedDateTime zoned() { return Instant.ofEpochMilli(millis).atZone(zone); }

  public long getMillis() { return millis; }
  public int getYear() { return zoned().getYear(); }
  public BMonth getMonth() { return BMonth.make(zoned().getMonthValue() - 1); }
  public int getDay() { return zoned().getDayOfMonth(); }
  public int getDayOfYear() { return zoned().getDayOfYear() - 1; }
  public BWeekday getWeekday() { return BWeekday.make(zoned().getDayOfWeek().getValue() % 7); }
  public BTime getTime() { return BTime.make(getTimeOfDayMillis()); }
  public long getTimeOfDayMillis() { return zoned().toLocalTime().toNanoOfDay() / 1000000L; }

  public BAbsTime add(BRelTime t) { return new BAbsTime(millis + t.getMillis(), zone); }
  public BAbsTime subtract(BRelTime t) { return new BAbsTime(millis - t.getMillis(), zone); }
  public BAbsTime toUtcTime() { return new BAbsTime(millis, ZoneOffset.UTC); }

  public boolean isBefore(BAbsTime t) { return millis < t.millis; }
  public boolean isAfter(BAbsTime t) { return millis > t.millis; }
  public int compareTo(BAbsTime o) { return Long.compare(millis, o.millis); }
  public boolean equals(Object o) { return o instanceof BAbsTime && ((BAbsTime) o).millis == millis; }
  public int hashCode() { return Long.hashCode(millis); }

  public String encodeToString() { return ISO.format(zoned()); }
  public String toString() { return encodeToString(); }
}
