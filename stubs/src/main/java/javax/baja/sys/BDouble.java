/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

public final class BDouble extends BSimple {
  public static final BDouble DEFAULT = new BDouble(0.0);
  public static final Type TYPE = Sys.loadType(BDouble.class);
  private final double value;

  private BDouble(double value) { this.value = value; }

  public static BDouble make(double value) { return new BDouble(value); }

  public double getDouble() { return value; }
  public Type getType() { return TYPE; }
  public boolean equals(Object o) { return o instanceof BDouble && Double.compare(((BDouble) o).value, value) == 0; }
  public int hashCode() { return java.util.Objects.hashCode(value); }
  public String toString() { return String.valueOf(value); }
}
