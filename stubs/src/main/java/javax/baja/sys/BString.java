/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

public final class BString extends BSimple {
  public static final Type TYPE = Sys.loadType(BString.class);
  private final String value;

  private BString(String value) { this.value = value; }

  public static BString make(String value) { return new BString(value); }

  public String getString() { return value; }
  public Type getType() { return TYPE; }
  public boolean equals(Object o) { return o instanceof BString && java.util.Objects.equals(((BString) o).value, value); }
  public int hashCode() { return java.util.Objects.hashCode(value); }
  public String toString() { return String.valueOf(value); }
}
