/*
 * Tests BOadrVen2B.postMsg against the VtnServer test server. Over HTTP it covers basic
 * authentication success and failure, a refused port and a server that never answers. Over HTTPS
 * it uses a key pair and trust store generated with the JDK's keytool. A successful post returns
 * the parsed reply and sets the connection status to Idle; a failed post returns null and leaves
 * the reason in the connection status.
 */
package com.garmetec.openadr.ven;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garmetec.openadr.TestStation;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.baja.security.BPassword;
import javax.baja.xml.XElem;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.Test;

import vtn.VtnServer;

class PostMsgTest {
  /**
   * The 2.0b poll endpoint path that every post here uses.
   */
  private static final String POLL = "/OpenADR2/Simple/2.0b/OadrPoll";

  /**
   * A minimal signed oadrPoll payload from ven2b.
   */
  private static XElem poll() throws Exception {
    return RegistrationTest.xml("<oadr2b:oadrPayload xmlns:oadr2b='http://openadr.org/oadr-2.0b/2012/07'"
        + " xmlns:ei='http://docs.oasis-open.org/ns/energyinterop/201110'><oadr2b:oadrSignedObject>"
        + "<oadr2b:oadrPoll ei:schemaVersion='2.0b'><ei:venID>ven2b</ei:venID></oadr2b:oadrPoll>"
        + "</oadr2b:oadrSignedObject></oadr2b:oadrPayload>");
  }

  /** A port where nothing listens. */
  private static int closedPort() throws Exception {
    // Binds any free port and closes it on return, so the returned port has no listener.
    try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  @Test
  void httpPostsWithBasicAuthenticationAndReportsFailures() throws Exception {
    try (TestStation s = new TestStation()) {
      VtnServer vtn = s.vtn;
      BOadrVen2B ven = s.ven2B;
      vtn.setCredentials("user", "secret");
      ven.setVTNUsername("user");
      ven.setVTNPassword(BPassword.make("secret"));
      XElem reply = ven.postMsg(POLL, poll());
      // The reply's signed object holds oadrResponse as its first child, and the status returns to
      // Idle.
      assertEquals("oadrResponse", reply.elem("oadrSignedObject").elems()[0].name());
      assertEquals("Idle", ven.getConnectionStatus());
      assertEquals("ven2b", VtnServer.text(vtn.received.get(0), "venID"));

      ven.setVTNPassword(BPassword.make("wrong"));
      // A wrong password makes postMsg return null and sets the status to Unauthorized.
      assertNull(ven.postMsg(POLL, poll()));
      assertEquals("Unauthorized", ven.getConnectionStatus());

      ven.setVTNURL("http://127.0.0.1:" + closedPort());
      assertNull(ven.postMsg(POLL, poll()));
      assertTrue(ven.getConnectionStatus().contains("refused"), ven.getConnectionStatus());

      // A VTN that takes the connection but never answers: the post gives up after its read timeout.
      try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) {
        ven.setVTNURL("http://127.0.0.1:" + silent.getLocalPort());
        // Without a timeout, postMsg would block. The 45-second preemptive bound fails the test if
        // the post does not give up by then.
        assertNull(assertTimeoutPreemptively(Duration.ofSeconds(45), () -> ven.postMsg(POLL, poll())));
      }
    }
  }

  private static void keytool(Path dir, String... args) throws Exception {
    List<String> cmd = new ArrayList<>();
    // Runs the keytool of the running JDK inside dir, so relative file names land in the temporary
    // directory.
    cmd.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
    cmd.addAll(List.of(args));
    Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
    // Reading all the output before waiting keeps the process from blocking on a full pipe. The
    // exit code must be 0, and the assertion message is the full command.
    p.getInputStream().readAllBytes();
    assertEquals(0, p.waitFor(), String.join(" ", cmd));
  }

  @Test
  void httpsPostsThroughTheStationSocketFactory() throws Exception {
    Path dir = Files.createTempDirectory("tls");
    keytool(dir, "-genkeypair", "-alias", "vtn", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
        "-ext", "san=ip:127.0.0.1", "-validity", "2", "-keystore", "keys.p12", "-storetype", "PKCS12",
        "-storepass", "changeit", "-keypass", "changeit");
    keytool(dir, "-exportcert", "-alias", "vtn", "-keystore", "keys.p12", "-storepass", "changeit", "-file", "vtn.cer");
    // The exported certificate goes into a separate trust store so the VEN side can trust the test
    // VTN.
    keytool(dir, "-importcert", "-noprompt", "-alias", "vtn", "-file", "vtn.cer", "-keystore", "trust.p12",
        "-storetype", "PKCS12", "-storepass", "changeit");
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(dir.resolve("keys.p12").toFile())) {
      keys.load(in, "changeit".toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keys, "changeit".toCharArray());
    SSLContext ssl = SSLContext.getInstance("TLS");
    // The server context gets key managers only. Null trust managers and a null random leave both
    // to the TLS provider's defaults.
    ssl.init(kmf.getKeyManagers(), null, null);
    // The system properties supply the trust store and the client key store, which the station's
    // socket factory is meant to use on the VEN side.
    System.setProperty("javax.net.ssl.trustStore", dir.resolve("trust.p12").toString());
    System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    System.setProperty("javax.net.ssl.keyStore", dir.resolve("keys.p12").toString());
    System.setProperty("javax.net.ssl.keyStorePassword", "changeit");
    // The VtnServer listens on port 0 with the TLS context, and the station gets the server's
    // https URL as its VTN URL.
    try (VtnServer vtn = new VtnServer(0, "vtn-1", ssl); TestStation s = new TestStation(vtn.getUrl())) {
      BOadrVen2B ven = s.ven2B;
      assertTrue(ven.getVTNURL().startsWith("https://127.0.0.1:"));
      assertNotNull(ven.postMsg(POLL, poll()));
      assertEquals("Idle", ven.getConnectionStatus());
      // The client certificate alias names the same key pair the server uses, so the second post
      // also presents a client key.
      ven.setClientCertificateAlias("vtn");
      assertNotNull(ven.postMsg(POLL, poll()));
      assertEquals(2, vtn.received("oadrPoll").size());
      ven.setVTNURL("https://127.0.0.1:" + closedPort());
      assertNull(ven.postMsg(POLL, poll()));
      assertTrue(ven.getConnectionStatus().contains("refused"), ven.getConnectionStatus());
    } finally {
      // The TLS system properties are cleared even on failure, so later tests in the same JVM do
      // not inherit them.
      for (String p : new String[] { "trustStore", "trustStorePassword", "keyStore", "keyStorePassword" }) {
        System.clearProperty("javax.net.ssl." + p);
      }
    }
  }
}
