/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.naming.BIpHost;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * An HTTPS request over the given TLS socket factory. post() takes the body, and bytes written to
 * getOutputStream() replace it; the request goes out once, when that stream is closed or the
 * status is first read, so a failure to connect surfaces at the close.
 */
public final class HttpsConnection {
  private final String url;
  private final SSLSocketFactory factory;
  private final Map<String, String> headers = new LinkedHashMap<>();
  private String method = "GET";
  private int timeout;
  private int connectionTimeout;
  private byte[] body;
  private ByteArrayOutputStream written;
  private HttpsURLConnection connection;

  public HttpsConnection(BIpHost host, int port, String file, SSLSocketFactory factory) {
    this.url = "https://" + host.getHostname() + ":" + port + file;
    this.factory = factory;
  }

  public void setRequestMethod(String method) { this.method = method; }
  public void setRequestHeader(String name, String value) { headers.put(name, value); }
  public void setTimeout(int millis) { timeout = millis; }
  public void setConnectionTimeout(int millis) { connectionTimeout = millis; }

  public void post(String file, String contentType, byte[] data) {
    method = "POST";
    headers.put("Content-Type", contentType);
    body = data;
  }

  public OutputStream getOutputStream() {
    written = new ByteArrayOutputStream() {
      @Override
      public void close() throws IOException { send(); }
    };
    return written;
  }

  private HttpsURLConnection send() throws IOException {
    if (connection == null) {
      HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
      c.setSSLSocketFactory(factory);
      c.setRequestMethod(method);
      c.setConnectTimeout(connectionTimeout);
      c.setReadTimeout(timeout);
      headers.forEach((k, v) -> {
        if (!k.equalsIgnoreCase("Content-Length")) c.setRequestProperty(k, v);
      });
      byte[] data = written != null ? written.toByteArray() : body;
      if (data != null) {
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
          out.write(data);
        }
      }
      connection = c;
    }
    return connection;
  }

  public int getStatusCode() throws IOException { return send().getResponseCode(); }
  public String getStatusMessage() throws IOException { return send().getResponseMessage(); }
  public InputStream getInputStream() throws IOException { return send().getInputStream(); }

  public void close() {
    if (connection != null) connection.disconnect();
  }
}
