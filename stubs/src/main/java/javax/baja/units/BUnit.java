/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.units;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.sys.BSimple;

/** A unit of measure, one shared instance per name. */
public final class BUnit extends BSimple {
  private static final Map<String, BUnit> UNITS = new ConcurrentHashMap<>();
  private final String name;

  private BUnit(String name) { this.name = name; }

  public static BUnit getUnit(String name) { return UNITS.computeIfAbsent(name, BUnit::new); }

  public String toString() { return name; }
}
