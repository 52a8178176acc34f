/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

import java.util.LinkedHashMap;
import java.util.Map;

/** An immutable map of named values that describe a slot or a point. */
public final class BFacets extends BSimple {
  public static final String MIN = "min";
  public static final String MAX = "max";
  public static final String RANGE = "range";
  public static final BFacets NULL = new BFacets(new LinkedHashMap<>());
  private final Map<String, Object> map;

  private BFacets(Map<String, Object> map) { this.map = map; }

  public static BFacets make(String key, Object value) {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put(key, value);
    return new BFacets(m);
  }

  public static BFacets make(BFacets a, BFacets b) {
    Map<String, Object> m = new LinkedHashMap<>(a.map);
    m.putAll(b.map);
    return new BFacets(m);
  }

  public static BFacets makeEnum(BEnumRange range) { return make(RANGE, range); }

  public Object get(String key) { return map.get(key); }

  public boolean equals(Object o) { return o instanceof BFacets && ((BFacets) o).map.equals(map); }
  public int hashCode() { return map.hashCode(); }
  public String toString() { return map.toString(); }
}
