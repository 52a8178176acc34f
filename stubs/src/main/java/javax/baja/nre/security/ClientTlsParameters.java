/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.nre.security;

/** The minimum TLS protocol (a BSslTlsEnum tag) and, where given, the client certificate alias. */
public final class ClientTlsParameters {
  public static final ClientTlsParameters DEFAULT = new ClientTlsParameters("tlsv1_2");
  private final String minTlsProtocol;
  private final String clientCertAlias;

  public ClientTlsParameters(String minTlsProtocol) { this(minTlsProtocol, null); }

  public ClientTlsParameters(String minTlsProtocol, String clientCertAlias) {
    this.minTlsProtocol = minTlsProtocol;
    this.clientCertAlias = clientCertAlias;
  }

  public String getMinTlsProtocol() { return minTlsProtocol; }
  public String getClientCertAlias() { return clientCertAlias; }

  public String toString() { return "ClientTlsParameters[min=" + minTlsProtocol + ", alias=" + clientCertAlias + "]"; }
}
