/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.timezone;

import java.time.ZoneId;

import javax.baja.sys.BSimple;

public final class BTimeZone extends BSimple {
  private final ZoneId zone;

  private BTimeZone(ZoneId zone) { this.zone = zone; }

  public static BTimeZone getLocal() { return new BTimeZone(ZoneId.systemDefault()); }

  public boolean equals(Object o) { return o instanceof BTimeZone && ((BTimeZone) o).zone.equals(zone); }
  public int hashCode() { return zone.hashCode(); }
  public String toString() { return zone.getId(); }
}
