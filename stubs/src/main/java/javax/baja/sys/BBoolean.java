/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

public final class BBoolean extends BSimple {
  public static final BBoolean TRUE = new BBoolean(true);
  public static final BBoolean FALSE = new BBoolean(false);
  public static final Type TYPE = Sys.loadType(BBoolean.class);
  private final boolean value;

  private BBoolean(boolean value) { this.value = value; }

  public static BBoolean make(boolean value) { return value ? TRUE : FALSE; }

  public boolean getBoolean() { return value; }
  public Type getType() { return TYPE; }
  public String toString() { return String.valueOf(value); }
}
