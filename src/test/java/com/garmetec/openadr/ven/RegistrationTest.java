/*
 * Drives the VEN's registration exchanges against a test VTN, held in the inherited fields ven and
 * vtn. Each test sends a message by building its message class with the VEN. It then waits with
 * await until the VEN's state shows the answer. Last, it reads what the VTN received through
 * vtn.received and VtnServer.text. VTN-initiated messages go on vtn.pollQueue and reach the VEN in
 * answer to a Poll. Fields of vtn such as registrationId and pollFrequency set what the VTN
 * answers, so a test changes them before sending the message they should affect.
 */
package com.garmetec.openadr.ven;

import static com.garmetec.openadr.TestStation.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garmetec.openadr.VtnStationTest;
import com.garmetec.openadr.message.profileb.poll.OadrResponse;
import com.garmetec.openadr.message.profileb.poll.Poll;
import com.garmetec.openadr.message.profileb.registerparty.CancelPartyRegistration;
import com.garmetec.openadr.message.profileb.registerparty.CreatePartyRegistration;
import com.garmetec.openadr.message.profileb.registerparty.QueryRegistration;
import com.garmetec.openadr.registerparty.BCreatedPartyRegistration;
import com.garmetec.openadr.registerparty.BOadrExtension;
import com.garmetec.openadr.registerparty.BOadrExtensions;
import com.garmetec.openadr.registerparty.BOadrProfile;
import com.garmetec.openadr.registerparty.BOadrServiceSpecificInfo;
import com.garmetec.openadr.registerparty.BOadrTransportName;
import com.garmetec.openadr.resource.BOadrResource;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.baja.sys.BRelTime;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import vtn.VtnServer;

class RegistrationTest extends VtnStationTest {

  /**
   * Every test starts with the VTN granting PT2M, an ISO 8601 duration of two minutes, which is
   * why the tests expect 120000 ms poll frequencies after registering.
   */
  @BeforeEach
  void start() throws Exception {
    vtn.pollFrequency = "PT2M";
  }

  static XElem xml(String text) throws Exception {
    // Turns literal XML into the same XElem form the received messages are read in, so a test can
    // queue a hand-written payload on vtn.pollQueue.
    return XParser.make(new java.io.ByteArrayInputStream(text.getBytes("UTF-8"))).parse(true);
  }

  private void register() {
    // Sends oadrCreatePartyRegistration and waits until the VEN stores reg-1, the id the tests
    // expect while vtn.registrationId is left as it starts.
    new CreatePartyRegistration(ven);
    await("registration", () -> ven.getRegistrationId().equals("reg-1"));
  }

  @Test
  void createPartyRegistrationStoresTheRegistrationAndUpdatesTheVen() {
    // A 10 minute poll frequency set beforehand lets the later wait on 120000 ms show that
    // registration replaced it with the VTN's PT2M.
    ven.setPollFrequency(BRelTime.makeMinutes(10));
    BOadrResource resource = new BOadrResource();
    ven.getResources().add("R1", resource);
    // Set longer than the two-minute poll period the VTN will grant, so the last assertion can
    // check that registration shortens it.
    resource.setOptCalculationDelay(BRelTime.makeMinutes(5));
    register();
    await("poll frequency", () -> ven.getPollFrequency().getMillis() == 120000);

    BCreatedPartyRegistration created = ven.getRegistration().getCreatedPartyRegistration();
    // The first create request the VTN got: the stored answer must carry its requestID, and the
    // request must name the VEN as ven2b.
    XElem request = vtn.received("oadrCreatePartyRegistration").get(0);
    assertEquals("200", created.getEiResponse().getResponseCode());
    assertEquals(VtnServer.text(request, "requestID"), created.getEiResponse().getRequestID());
    assertEquals("ven2b", VtnServer.text(request, "venID"));
    assertEquals("reg-1", created.getRegistrationId());
    assertEquals("vtn-1", created.getVtnId());
    assertEquals(120000, created.getOadrRequestedOadrPollFreq().getMillis());
    BOadrProfile profile = created.getChildren(BOadrProfile.class)[0];
    assertEquals("2.0b", profile.getProfileName());
    assertEquals("simpleHttp", profile.getChildren(BOadrTransportName.class)[0].getTransportName());
    assertEquals(1, created.getChildren(BOadrServiceSpecificInfo.class).length);
    // Looked up by slot names oadrExtensions then oadrExtension, so this checks the stored
    // registration keeps the VTN's extension under those names.
    assertEquals("stubExtension", ((BOadrExtension) ((BOadrExtensions) created.get("oadrExtensions")).get("oadrExtension")).getOadrExtensionName());

    // Besides storing the message, registration must copy the VTN id onto the VEN and mark it
    // registered.
    assertEquals("vtn-1", ven.getVTNId());
    assertEquals("ven2b", ven.getVENId());
    assertEquals("registered", ven.getRegistrationState());
    // The 300000 ms set above must come down to 119000 ms, which is the granted 120000 ms less one
    // second.
    assertEquals(119000, resource.getOptCalculationDelay().getMillis());
  }

  @Test
  void queryRegistrationRefreshesOnlyTheStoredRegistration() {
    register();
    // Changing the VTN's answers after registering lets the query's effect be told apart from the
    // registration's.
    vtn.registrationId = "reg-2";
    vtn.pollFrequency = "PT5M";
    new QueryRegistration(ven);
    BCreatedPartyRegistration created = ven.getRegistration().getCreatedPartyRegistration();
    // The query must refresh the stored created registration to reg-2 and PT5M, that is 300000 ms.
    await("query", () -> created.getRegistrationId().equals("reg-2"));
    assertEquals(300000, created.getOadrRequestedOadrPollFreq().getMillis());
    // The VEN's own id and poll frequency keep the registration's values, reg-1 and 120000 ms: a
    // query refreshes only the stored message.
    assertEquals("reg-1", ven.getRegistrationId());
    assertEquals(120000, ven.getPollFrequency().getMillis());
  }

  @Test
  void cancelPartyRegistrationUnregistersTheVen() {
    register();
    new CancelPartyRegistration(ven);
    // The VEN counts as unregistered once its registration id is empty.
    await("cancel", () -> ven.getRegistrationId().isEmpty());
    // This test never sets venIsLicensed, so after the cancel the VEN reports the licence fault;
    // selfCancelNeedsNoVtn sets it and sees the missing registration id instead.
    assertEquals("VEN license limit exceeded", ven.getFaultCause());
    assertEquals("unregistered", ven.getRegistrationState());
    assertEquals("", ven.getRegistration().getCreatedPartyRegistration().getRegistrationId());
    // The cancel sent must still carry reg-1, so the VEN reads its id before clearing it.
    assertEquals("reg-1", VtnServer.text(vtn.received("oadrCancelPartyRegistration").get(0), "registrationID"));
  }

  @Test
  void selfCancelNeedsNoVtn() {
    register();
    // Marking the VEN licensed and re-checking its config clears the licence fault, so the fault
    // cause checked below is the one the self cancel leaves.
    ven.venIsLicensed = true;
    ven.checkConfig();
    assertTrue(ven.getStatus().isOk());
    // An unchanged count of VTN messages at the end shows the self cancel sent nothing to the VTN.
    int before = vtn.received.size();
    ven.selfCancelPartyRegistration();
    assertEquals("Registration ID is not configured", ven.getFaultCause());
    assertEquals("unregistered", ven.getRegistrationState());
    assertEquals("", ven.getRegistrationId());
    assertEquals("", ven.getRegistration().getCreatedPartyRegistration().getRegistrationId());
    assertEquals(before, vtn.received.size());
  }

  private XElem cancelFromVtn(String registrationId) throws Exception {
    // Builds the cancel a VTN would send, with requestID cancel-1 and venID ven2b, so a test can
    // pass a matching or a foreign registration id.
    return xml("<oadr2b:oadrCancelPartyRegistration xmlns:oadr2b='http://openadr.org/oadr-2.0b/2012/07'"
        + " xmlns:ei='http://docs.oasis-open.org/ns/energyinterop/201110'"
        + " xmlns:pyld='http://docs.oasis-open.org/ns/energyinterop/201110/payloads' ei:schemaVersion='2.0b'>"
        + "<pyld:requestID>cancel-1</pyld:requestID><ei:registrationID>" + registrationId + "</ei:registrationID>"
        + "<ei:venID>ven2b</ei:venID></oadr2b:oadrCancelPartyRegistration>");
  }

  @Test
  void vtnCancelIsAnsweredAndAppliedOnlyForMatchingIds() throws Exception {
    register();
    // A cancel naming an id other than the VEN's reg-1 must be answered with 452, echoing
    // requestID cancel-1, and must leave the registration in place.
    vtn.pollQueue.add(cancelFromVtn("reg-other"));
    new Poll(ven);
    await("452 answer", () -> vtn.received("oadrCanceledPartyRegistration").size() == 1);
    XElem refused = vtn.received("oadrCanceledPartyRegistration").get(0);
    assertEquals("452", VtnServer.text(refused, "responseCode"));
    assertEquals("cancel-1", VtnServer.text(refused, "requestID"));
    assertEquals("reg-1", ven.getRegistrationId());

    // The same cancel with the VEN's own id gets the second answer, with code 200, and clears the
    // registration.
    vtn.pollQueue.add(cancelFromVtn("reg-1"));
    new Poll(ven);
    await("local cancel", () -> ven.getRegistrationId().isEmpty());
    assertEquals("200", VtnServer.text(vtn.received("oadrCanceledPartyRegistration").get(1), "responseCode"));
    // The fault is the licence limit here too, since venIsLicensed is never set in this test.
    assertEquals("VEN license limit exceeded", ven.getFaultCause());
  }

  @Test
  void pollDispatchesEachPayload() throws Exception {
    List<String> logged = new ArrayList<>();
    // Keeps the message text of each record logged to openAdr.Message, so the test can wait on
    // what the VEN logged for each payload.
    Handler handler = new Handler() {
      public void publish(LogRecord r) { logged.add(r.getMessage()); }
      public void flush() { }
      public void close() { }
    };
    Logger log = Logger.getLogger("openAdr.Message");
    // java.util.logging loggers are shared across the JVM, so the handler is removed in finally
    // even when an await fails, keeping it out of later tests.
    log.addHandler(handler);
    try {
      String ns = " xmlns:oadr2b='http://openadr.org/oadr-2.0b/2012/07' xmlns:ei='http://docs.oasis-open.org/ns/energyinterop/201110'"
          + " xmlns:pyld='http://docs.oasis-open.org/ns/energyinterop/201110/payloads'";
      // An oadrResponse with code 500 must be logged as ABNORMAL together with its code.
      vtn.pollQueue.add(xml("<oadr2b:oadrResponse" + ns + " ei:schemaVersion='2.0b'><ei:eiResponse><ei:responseCode>500"
          + "</ei:responseCode><pyld:requestID>x</pyld:requestID></ei:eiResponse></oadr2b:oadrResponse>"));
      new Poll(ven);
      await("abnormal response logged", () -> logged.contains("VTN returned ABNORMAL responseCode:500"));
      // An empty oadrUpdateReport is enough for the VEN to log an update report request.
      vtn.pollQueue.add(xml("<oadr2b:oadrUpdateReport" + ns + "/>"));
      new Poll(ven);
      await("update report logged", () -> logged.contains("VTN Requested UpdateReport!"));
      // This test never calls register(), so reg-1 appearing shows the VEN registered because of
      // oadrRequestReregistration.
      vtn.pollQueue.add(xml("<oadr2b:oadrRequestReregistration" + ns + "><ei:venID>ven2b</ei:venID></oadr2b:oadrRequestReregistration>"));
      new Poll(ven);
      await("reregistration", () -> ven.getRegistrationId().equals("reg-1"));
      // Three Poll messages were built, so the VTN must have received exactly three oadrPoll.
      assertEquals(3, vtn.received("oadrPoll").size());
    } finally {
      log.removeHandler(handler);
    }
  }

  @Test
  void oadrResponseAcknowledgesWithTheVenId() {
    // Needs no registration: the VEN must send oadrResponse with code 200 and its venID ven2b.
    new OadrResponse(ven);
    await("oadrResponse", () -> vtn.received("oadrResponse").size() == 1);
    XElem response = vtn.received("oadrResponse").get(0);
    assertEquals("200", VtnServer.text(response, "responseCode"));
    assertEquals("ven2b", VtnServer.text(response, "venID"));
  }
}
