/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.util;

import javax.baja.sys.BSimple;
import javax.baja.sys.Type;

/** Names a type, such as the record type of a history. */
public final class BTypeSpec extends BSimple {
  private final Type type;

  private BTypeSpec(Type type) { this.type = type; }

  public static BTypeSpec make(Type type) { return new BTypeSpec(type); }

  public Type getResolvedType() { return type; }

  public boolean equals(Object o) { return o instanceof BTypeSpec && ((BTypeSpec) o).type == type; }
  public int hashCode() { return type.hashCode(); }
  public String toString() { return type.toString(); }
}
