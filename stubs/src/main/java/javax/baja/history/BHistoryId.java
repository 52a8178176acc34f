/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.history;

import javax.baja.sys.BSimple;

/** Names a history: /device/name. */
public final class BHistoryId extends BSimple {
  private final String device;
  private final String name;

  private BHistoryId(String device, String name) {
    this.device = device;
    this.name = name;
  }

  public static BHistoryId make(String device, String name) { return new BHistoryId(device, name); }

  /** A valid name is not empty and has no '/'. */
  public static boolean isValidName(String name) { return name != null && !name.isEmpty() && name.indexOf('/') < 0; }

  public String getHistoryName() { return name; }

  public boolean equals(Object o) { return o instanceof BHistoryId && o.toString().equals(toString()); }
  public int hashCode() { return toString().hashCode(); }
  public String toString() { return "/" + device + "/" + name; }
}
