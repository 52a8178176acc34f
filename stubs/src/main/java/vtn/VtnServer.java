/*
 * Stand-in for a VTN (the OpenADR server, not here): a small 2.0b/2.0a server on 127.0.0.1 over
 * the JDK's HTTP(S) server. It keeps every payload it receives and answers from its own state,
 * which its caller sets: registration, events, the poll queue, report requests and an update
 * report cancel.
 */
package vtn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.baja.xml.XElem;
import javax.baja.xml.XNs;
import javax.baja.xml.XParser;
import javax.net.ssl.SSLContext;

public final class VtnServer implements AutoCloseable {
  public static final XNs OADR2B = new XNs("oadr2b", "http://openadr.org/oadr-2.0b/2012/07");
  public static final XNs OADR2A = new XNs("oadr2a", "http://openadr.org/oadr-2.0a/2012/07");
  public static final XNs EI = new XNs("ei", "http://docs.oasis-open.org/ns/energyinterop/201110");
  public static final XNs PYLD = new XNs("pyld", "http://docs.oasis-open.org/ns/energyinterop/201110/payloads");
  public static final XNs XCAL = new XNs("xcal", "urn:ietf:params:xml:ns:icalendar-2.0");

  private final HttpServer server;
  private final String scheme;
  private volatile String credentials;

  /** Every message received, in order: the message element inside the payload. */
  public final List<XElem> received = new CopyOnWriteArrayList<>();
  /** The oadrEvent elements sent with each 2.0b distribute event. */
  public final List<XElem> events = new CopyOnWriteArrayList<>();
  /** The oadrEvent elements sent with each 2.0a distribute event. */
  public final List<XElem> events2a = new CopyOnWriteArrayList<>();
  /** Messages answered to the next polls, one each; an empty queue answers oadrResponse 200. */
  public final ConcurrentLinkedQueue<XElem> pollQueue = new ConcurrentLinkedQueue<>();
  /** The oadrReportRequest elements sent with each oadrRegisteredReport. */
  public final List<XElem> reportRequests = new CopyOnWriteArrayList<>();
  /** Where set, an oadrCancelReport sent with each oadrUpdatedReport. */
  public volatile XElem updateReportCancel;
  public volatile String vtnId;
  public volatile String registrationId = "reg-1";
  public volatile String pollFrequency = "PT10S";

  public VtnServer(int port, String vtnId) throws IOException {
    this(port, vtnId, null);
  }

  /** With an SSL context the server speaks HTTPS. */
  public VtnServer(int port, String vtnId, SSLContext ssl) throws IOException {
    InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
    if (ssl == null) {
      server = HttpServer.create(address, 0);
      scheme = "http";
    } else {
      HttpsServer https = HttpsServer.create(address, 0);
      https.setHttpsConfigurator(new HttpsConfigurator(ssl));
      server = https;
      scheme = "https";
    }
    this.vtnId = vtnId;
    server.createContext("/OpenADR2/Simple/2.0b/", this::handle2b);
    server.createContext("/OpenADR2/Simple/EiEvent", this::handle2a);
    server.start();
  }

  /** With credentials set, a request without the matching Basic authentication gets 401. */
  public void setCredentials(String user, String password) {
    credentials = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
  }

  public String getUrl() {
    return scheme + "://127.0.0.1:" + server.getAddress().getPort();
  }

  /** The received messages with that name. */
  public List<XElem> received(String name) {
    List<XElem> list = new ArrayList<>();
    for (XElem e : received) {
      if (name.equals(e.name())) list.add(e);
    }
    return list;
  }

  public void close() {
    server.stop(0);
  }

  // Requests --------------------------------------------------------------------------------

  private XElem read(HttpExchange ex) throws IOException {
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    if (credentials != null && !credentials.equals(auth)) {
      reply(ex, 401, null);
      return null;
    }
    try (InputStream in = ex.getRequestBody()) {
      return XParser.make(in).parse(true);
    } catch (Exception e) {
      reply(ex, 400, null);
      return null;
    }
  }

  private void reply(HttpExchange ex, int code, XElem body) throws IOException {
    byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/xml");
    ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }

  private void handle2b(HttpExchange ex) throws IOException {
    XElem payload = read(ex);
    if (payload == null) return;
    XElem signed = payload.elem("oadrSignedObject");
    XElem msg = signed == null || signed.elems().length == 0 ? null : signed.elems()[0];
    if (msg == null) {
      reply(ex, 400, null);
      return;
    }
    received.add(msg);
    XElem answer = answer2b(msg);
    XElem out = new XElem(OADR2B, "oadrPayload");
    out.addContent(new XElem(OADR2B, "oadrSignedObject").addContent(answer));
    reply(ex, 200, out);
  }

  private void handle2a(HttpExchange ex) throws IOException {
    XElem msg = read(ex);
    if (msg == null) return;
    received.add(msg);
    if (msg.name().equals("oadrRequestEvent")) {
      XElem out = distribute(OADR2A, msg, events2a);
      reply(ex, 200, out);
    } else {
      XElem out = new XElem(OADR2A, "oadrResponse").addContent(eiResponse(200, requestId(msg)));
      reply(ex, 200, out);
    }
  }

  // Answers ---------------------------------------------------------------------------------

  private XElem answer2b(XElem msg) {
    // Every answer carries response code 200 and no registration or VEN ID in the request is
    // checked, where an OpenADR VTN answers an unknown ID with an error code.
    String rid = requestId(msg);
    switch (msg.name()) {
      case "oadrCreatePartyRegistration":
      case "oadrQueryRegistration":
        return createdPartyRegistration(msg, rid);
      case "oadrCancelPartyRegistration":
        return message("oadrCanceledPartyRegistration", rid)
            .addContent(text(EI, "registrationID", text(msg, "registrationID")))
            .addContent(text(EI, "venID", text(msg, "venID")));
      case "oadrRequestEvent":
        return distribute(OADR2B, msg, events);
      case "oadrPoll":
        // One queue serves every VEN, so any VEN's poll takes the next queued message, where an
        // OpenADR VTN keeps pending messages per VEN.
        XElem next = pollQueue.poll();
        return next != null ? next : message("oadrResponse", rid);
      case "oadrRegisterReport":
        XElem registered = message("oadrRegisteredReport", rid);
        // Every VEN gets the same stored report requests, whatever reports its oadrRegisterReport
        // offered.
        for (XElem r : reportRequests) registered.addContent(r);
        return registered.addContent(text(EI, "venID", text(msg, "venID")));
      case "oadrUpdateReport":
        XElem updated = message("oadrUpdatedReport", rid);
        if (updateReportCancel != null) updated.addContent(updateReportCancel);
        return updated;
      case "oadrCreateOpt":
        return message("oadrCreatedOpt", rid).addContent(text(EI, "optID", text(msg, "optID")));
      case "oadrCancelOpt":
        return message("oadrCanceledOpt", rid).addContent(text(EI, "optID", text(msg, "optID")));
      default:
        return message("oadrResponse", rid).addContent(text(EI, "venID", text(msg, "venID")));
    }
  }

  private XElem createdPartyRegistration(XElem msg, String rid) {
    String venId = text(msg, "venID");
    XElem transports = new XElem(OADR2B, "oadrTransports")
        .addContent(new XElem(OADR2B, "oadrTransport").addContent(text(OADR2B, "oadrTransportName", "simpleHttp")));
    XElem profile = new XElem(OADR2B, "oadrProfile").addContent(text(OADR2B, "oadrProfileName", "2.0b")).addContent(transports);
    // The same registration ID goes to every VEN, and the profile offered is always 2.0b over
    // simpleHttp whatever the request named, where a VTN issues a registration per VEN.
    return message("oadrCreatedPartyRegistration", rid)
        .addContent(text(EI, "registrationID", registrationId))
        .addContent(text(EI, "venID", venId == null ? "" : venId))
        .addContent(text(EI, "vtnID", vtnId))
        .addContent(new XElem(OADR2B, "oadrProfiles").addContent(profile))
        .addContent(new XElem(OADR2B, "oadrRequestedOadrPollFreq").addContent(text(XCAL, "duration", pollFrequency)))
        .addContent(new XElem(OADR2B, "oadrServiceSpecificInfo").addContent(new XElem(OADR2B, "oadrService")
            .addContent(text(OADR2B, "oadrServiceName", "EiEvent")).addContent(info("eventKey", "eventValue"))))
        .addContent(new XElem(OADR2B, "oadrExtensions").addContent(new XElem(OADR2B, "oadrExtension")
            .addContent(text(OADR2B, "oadrExtensionName", "stubExtension")).addContent(info("extKey", "extValue"))));
  }

  private static XElem info(String key, String value) {
    return new XElem(OADR2B, "oadrInfo").addContent(text(OADR2B, "oadrKey", key)).addContent(text(OADR2B, "oadrValue", value));
  }

  private XElem distribute(XNs ns, XElem msg, List<XElem> list) {
    XElem d = new XElem(ns, "oadrDistributeEvent");
    d.addAttr(EI, "schemaVersion", ns == OADR2B ? "2.0b" : "2.0a");
    d.addContent(eiResponse(200, requestId(msg)));
    d.addContent(text(PYLD, "requestID", "distribute-" + received.size()));
    d.addContent(text(EI, "vtnID", vtnId));
    // Every stored event goes to every requesting VEN, with no targeting or filtering by VEN,
    // market context or event status.
    for (XElem e : list) d.addContent(e);
    return d;
  }

  private static XElem message(String name, String rid) {
    XElem m = new XElem(OADR2B, name);
    m.addAttr(EI, "schemaVersion", "2.0b");
    return m.addContent(eiResponse(200, rid));
  }

  private static XElem eiResponse(int code, String rid) {
    return new XElem(EI, "eiResponse")
        .addContent(text(EI, "responseCode", "" + code))
        .addContent(text(EI, "responseDescription", code == 200 ? "OK" : "Error"))
        .addContent(text(PYLD, "requestID", rid == null ? "" : rid));
  }

  private static XElem text(XNs ns, String name, String value) {
    XElem e = new XElem(ns, name);
    if (value != null && !value.isEmpty()) e.addText(value);
    return e;
  }

  /** The text of the first element with that name and a text in the message, depth first. */
  public static String text(XElem in, String name) {
    for (XElem e : in.elems()) {
      if (name.equals(e.name()) && e.string() != null) return e.string();
      String s = text(e, name);
      if (s != null) return s;
    }
    return null;
  }

  private static String requestId(XElem msg) {
    return text(msg, "requestID");
  }

  /** Runs a VTN: port (0 picks one), VTN id, and optionally a VTN username and password. */
  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
    try (VtnServer vtn = new VtnServer(port, args.length > 1 ? args[1] : "vtn-1")) {
      if (args.length > 3) vtn.setCredentials(args[2], args[3]);
      System.out.println("VTN at " + vtn.getUrl() + "; end of input stops it.");
      while (System.in.read() >= 0) {
        // wait for the end of input
      }
    }
  }
}
