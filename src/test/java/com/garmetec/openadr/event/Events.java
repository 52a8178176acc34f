/*
 * Builds OpenADR event XML as text and parses it into XElem with the Baja XML parser, so tests can
 * queue events on the VTN server or add them to messages. One template serves 2.0a and 2.0b by
 * swapping the namespace bound to the oadr prefix; the other prefixes are fixed.
 */
package com.garmetec.openadr.event;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.baja.sys.BAbsTime;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;

/** Builds the oadrEvent elements a VTN distributes. */
public final class Events {
  /**
   * The oadr prefix is bound to one of these two per event.
   */
  public static final String NS2B = "http://openadr.org/oadr-2.0b/2012/07";
  public static final String NS2A = "http://openadr.org/oadr-2.0a/2012/07";

  private Events() { }

  /**
   * Any parse failure is rethrown as IllegalStateException, so callers need no throws clause.
   */
  public static XElem parse(String xml) {
    try {
      return XParser.make(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).parse(true);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * An event starting at the given time with one simple/level signal of two intervals of
   * intervalSeconds (payloads 1 and 2), a notification of 2 s, a ramp-up and a recovery of 1 s,
   * targeting the comma-separated VEN ids of targetVen (none where it is null).
   */
  public static XElem event(String ns, String id, int modification, BAbsTime start, int intervalSeconds,
      String status, String marketContext, String targetVen, String tolerance) {
    // The three %d slots take the duration in seconds, the uid and the payload, which is written
    // as that integer followed by .0.
    String interval = "<ei:interval><xcal:duration><xcal:duration>PT%dS</xcal:duration></xcal:duration>"
        + "<xcal:uid><xcal:text>%d</xcal:text></xcal:uid><ei:signalPayload><ei:payloadFloat><ei:value>%d.0</ei:value>"
        + "</ei:payloadFloat></ei:signalPayload></ei:interval>";
    // The active period is twice intervalSeconds because the signal always has two intervals: 10 s
    // intervals give PT20S. The start is written in UTC. A targetVen of "a,b" becomes two venID
    // elements.
    return parse("<o:oadrEvent xmlns:o='" + ns + "' xmlns:ei='http://docs.oasis-open.org/ns/energyinterop/201110'"
        + " xmlns:xcal='urn:ietf:params:xml:ns:icalendar-2.0' xmlns:emix='http://docs.oasis-open.org/ns/emix/2011/06'"
        + " xmlns:strm='urn:ietf:params:xml:ns:icalendar-2.0:stream'><ei:eiEvent><ei:eventDescriptor>"
        + "<ei:eventID>" + id + "</ei:eventID><ei:modificationNumber>" + modification + "</ei:modificationNumber>"
        + "<ei:priority>1</ei:priority><ei:eiMarketContext><emix:marketContext>" + marketContext
        + "</emix:marketContext></ei:eiMarketContext><ei:createdDateTime>2026-01-01T00:00:00Z</ei:createdDateTime>"
        + "<ei:eventStatus>" + status + "</ei:eventStatus><ei:testEvent>false</ei:testEvent>"
        + "<ei:vtnComment>c</ei:vtnComment></ei:eventDescriptor><ei:eiActivePeriod><xcal:properties>"
        + "<xcal:dtstart><xcal:date-time>" + start.toUtcTime().encodeToString() + "</xcal:date-time></xcal:dtstart>"
        + "<xcal:duration><xcal:duration>PT" + (2 * intervalSeconds) + "S</xcal:duration></xcal:duration>"
        + "<xcal:tolerance><xcal:tolerate><xcal:startafter>" + tolerance + "</xcal:startafter></xcal:tolerate></xcal:tolerance>"
        + "<ei:x-eiNotification><xcal:duration>PT2S</xcal:duration></ei:x-eiNotification>"
        + "<ei:x-eiRampUp><xcal:duration>PT1S</xcal:duration></ei:x-eiRampUp>"
        + "<ei:x-eiRecovery><xcal:duration>PT1S</xcal:duration></ei:x-eiRecovery>"
        + "</xcal:properties></ei:eiActivePeriod><ei:eiEventSignals><ei:eiEventSignal><strm:intervals>"
        + String.format(interval, intervalSeconds, 0, 1) + String.format(interval, intervalSeconds, 1, 2)
        + "</strm:intervals><ei:signalName>simple</ei:signalName><ei:signalType>level</ei:signalType>"
        + "<ei:signalID>S-" + id + "</ei:signalID></ei:eiEventSignal></ei:eiEventSignals>"
        + (targetVen == null ? "" : "<ei:eiTarget><ei:venID>" + targetVen.replace(",", "</ei:venID><ei:venID>") + "</ei:venID></ei:eiTarget>")
        + "</ei:eiEvent><o:oadrResponseRequired>always</o:oadrResponseRequired></o:oadrEvent>");
  }
}
