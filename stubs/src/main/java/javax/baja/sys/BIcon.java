/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

/** An icon reference; only its file name is kept. */
public final class BIcon extends BSimple {
  private final String file;

  private BIcon(String file) { this.file = file; }

  public static BIcon make(String file) { return new BIcon(file); }
  public static BIcon std(String file) { return new BIcon("module://icons/x16/" + file); }

  public boolean equals(Object o) { return o instanceof BIcon && ((BIcon) o).file.equals(file); }
  public int hashCode() { return file.hashCode(); }
  public String toString() { return file; }
}
