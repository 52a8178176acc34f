/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

public final class BInteger extends BSimple {
  public static final Type TYPE = Sys.loadType(BInteger.class);
  private final int value;

  private BInteger(int value) { this.value = value; }

  public static BInteger make(int value) { return new BInteger(value); }

  public int getInt() { return value; }
  public Type getType() { return TYPE; }
  public boolean equals(Object o) { return o instanceof BInteger && ((BInteger) o).value == value; }
  public int hashCode() { return java.util.Objects.hashCode(value); }
  public String toString() { return String.valueOf(value); }
}
