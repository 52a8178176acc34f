/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.naming;

import javax.baja.sys.BObject;

/** A host named by address or name. */
public final class BIpHost extends BObject {
  private final String hostname;

  public BIpHost(String hostname) { this.hostname = hostname; }

  public String getHostname() { return hostname; }

  public String toString() { return hostname; }
}
