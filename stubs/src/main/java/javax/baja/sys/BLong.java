/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

public final class BLong extends BSimple {
  public static final Type TYPE = Sys.loadType(BLong.class);
  private final long value;

  private BLong(long value) { this.value = value; }

  public static BLong make(long value) { return new BLong(value); }

  public long getLong() { return value; }
  public Type getType() { return TYPE; }
  public boolean equals(Object o) { return o instanceof BLong && ((BLong) o).value == value; }
  public int hashCode() { return java.util.Objects.hashCode(value); }
  public String toString() { return String.valueOf(value); }
}
