/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

public final class BFloat extends BSimple {
  public static final Type TYPE = Sys.loadType(BFloat.class);
  private final float value;

  private BFloat(float value) { this.value = value; }

  public static BFloat make(float value) { return new BFloat(value); }

  public float getFloat() { return value; }
  public Type getType() { return TYPE; }
  public boolean equals(Object o) { return o instanceof BFloat && Float.compare(((BFloat) o).value, value) == 0; }
  public int hashCode() { return java.util.Objects.hashCode(value); }
  public String toString() { return String.valueOf(value); }
}
