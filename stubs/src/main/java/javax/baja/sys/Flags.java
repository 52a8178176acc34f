/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

/** Slot flag bits; READONLY and SUMMARY are also written as the literals 1 and 8. */
public final class Flags {
  public static final int READONLY = 1;
  public static final int TRANSIENT = 2;
  public static final int HIDDEN = 4;
  public static final int SUMMARY = 8;
  private Flags() { }
}
