/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.security.crypto;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.Principal;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.baja.nre.security.ClientTlsParameters;
import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;

/**
 * The station's certificate manager: client sockets trust the station's trust store and present
 * the key store's certificate (the javax.net.ssl.* properties, read at each call), from the
 * minimum protocol up.
 */
public final class CertManagerFactory {
  private CertManagerFactory() { }

  public static ICryptoManager getInstance() {
    return CertManagerFactory::socketFactory;
  }

  private static SocketFactory socketFactory(ClientTlsParameters params) throws Exception {
    KeyManager[] keys = null;
    String keyStore = System.getProperty("javax.net.ssl.keyStore");
    if (keyStore != null) {
      char[] pass = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(load(keyStore, System.getProperty("javax.net.ssl.keyStoreType"), pass), pass);
      keys = kmf.getKeyManagers();
      String alias = params.getClientCertAlias();
      if (alias != null && !alias.isEmpty()) keys = new KeyManager[] { new AliasKeyManager((X509KeyManager) keys[0], alias) };
    }
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    String trustStore = System.getProperty("javax.net.ssl.trustStore");
    // With no trust store property, init(null) makes the JDK fall back to its default trust store,
    // not a station trust store.
    tmf.init(trustStore == null ? null : load(trustStore, System.getProperty("javax.net.ssl.trustStoreType"),
        System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray()));
    SSLContext ctx = SSLContext.getInstance("TLS");
    ctx.init(keys, tmf.getTrustManagers(), null);
    return new MinProtocolFactory(ctx.getSocketFactory(), BSslTlsEnum.protocolName(params.getMinTlsProtocol()));
  }

  private static KeyStore load(String file, String type, char[] pass) throws Exception {
    KeyStore ks = KeyStore.getInstance(type == null ? KeyStore.getDefaultType() : type);
    try (FileInputStream in = new FileInputStream(file)) {
      ks.load(in, pass);
    }
    return ks;
  }

  /** Presents the certificate of one alias. */
  private static final class AliasKeyManager implements X509KeyManager {
    private final X509KeyManager keys;
    private final String alias;

    AliasKeyManager(X509KeyManager keys, String alias) {
      this.keys = keys;
      this.alias = alias;
    }

    /**
     * The alias is given whatever the key type or issuers, and even if the key store has no entry
     * for it; the JDK's own key managers give null when nothing matches.
     */
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) { return alias; }
    public String[] getClientAliases(String keyType, Principal[] issuers) { return new String[] { alias }; }
    public String[] getServerAliases(String keyType, Principal[] issuers) { return keys.getServerAliases(keyType, issuers); }
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) { return keys.chooseServerAlias(keyType, issuers, socket); }
    public X509Certificate[] getCertificateChain(String a) { return keys.getCertificateChain(a); }
    public PrivateKey getPrivateKey(String a) { return keys.getPrivateKey(a); }
  }

  /** Enables only the protocols from the minimum up on each socket it makes. */
  private static final class MinProtocolFactory extends SSLSocketFactory {
    private final SSLSocketFactory delegate;
    private final String min;

    MinProtocolFactory(SSLSocketFactory delegate, String min) {
      this.delegate = delegate;
      this.min = min;
    }

    private Socket limit(Socket s) {
      SSLSocket ssl = (SSLSocket) s;
      List<String> allowed = new ArrayList<>();
      for (String p : ssl.getSupportedProtocols()) {
        if (p.startsWith("TLSv") && p.compareTo(min) >= 0) allowed.add(p);
      }
      ssl.setEnabledProtocols(allowed.toArray(new String[0]));
      return ssl;
    }

    public String[] getDefaultCipherSuites() { return delegate.getDefaultCipherSuites(); }
    public String[] getSupportedCipherSuites() { return delegate.getSupportedCipherSuites(); }
    public Socket createSocket() throws IOException { return limit(delegate.createSocket()); }
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException { return limit(delegate.createSocket(s, host, port, autoClose)); }
    public Socket createSocket(String host, int port) throws IOException { return limit(delegate.createSocket(host, port)); }
    public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException { return limit(delegate.createSocket(host, port, local, localPort)); }
    public Socket createSocket(InetAddress host, int port) throws IOException { return limit(delegate.createSocket(host, port)); }
    public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) throws IOException { return limit(delegate.createSocket(host, port, local, localPort)); }
  }
}
