/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.naming;

import javax.baja.sys.BObject;

/** What an ord resolved to. */
public final class OrdTarget {
  private final BObject object;

  OrdTarget(BObject object) { this.object = object; }

  public BObject get() { return object; }
}
