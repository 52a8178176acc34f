/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.xml;

/** An XML namespace; two are equal when their URIs are, whatever the prefix. */
public final class XNs {
  private final String prefix;
  private final String uri;

  public XNs(String prefix, String uri) {
    this.prefix = prefix == null ? "" : prefix;
    this.uri = uri;
  }

  public String prefix() { return prefix; }
  public String uri() { return uri; }

  public boolean equals(Object o) { return o instanceof XNs && ((XNs) o).uri.equals(uri); }
  public int hashCode() { return uri.hashCode(); }
  public String toString() { return prefix + "=" + uri; }
}
