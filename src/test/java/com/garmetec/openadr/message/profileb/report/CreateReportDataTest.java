/*
 * Tests that CreateReportData turns one report request element into typed values: ids as strings,
 * granularity, report-back and duration as Duration, the start as BAbsTime. A request without
 * start and duration must fail to construct.
 */
package com.garmetec.openadr.message.profileb.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garmetec.openadr.event.Events;
import com.garmetec.openadr.report.ReportsTest;

import java.time.Duration;

import javax.baja.sys.BAbsTime;

import org.junit.jupiter.api.Test;

class CreateReportDataTest {
  @Test
  void reportRequestIsParsedIntoTypedFields() throws Exception {
    CreateReportData data = new CreateReportData("req1", Events.parse(ReportsTest.reportRequest("RR1", "1_R1", "PT15M", "PT1H",
        "<xcal:dtstart><xcal:date-time>2026-03-01T10:00:00Z</xcal:date-time></xcal:dtstart>"
            + "<xcal:duration><xcal:duration>PT2H</xcal:duration></xcal:duration>", "R1")));
    assertEquals("req1", data.getRequestID());
    assertEquals("RR1", data.getReportRequestID());
    assertEquals("1_R1", data.getReportSpecifierID());
    assertEquals(Duration.ofMinutes(15), data.getGranularity());
    assertEquals(Duration.ofHours(1), data.getReportBackDuration());
    assertEquals(BAbsTime.make("2026-03-01T10:00:00Z"), data.getStartTime());
    assertEquals(Duration.ofHours(2), data.getReportDuration());

    // Passing null for the window leaves out dtstart and duration, and construction must then
    // throw.
    assertThrows(Exception.class, () -> new CreateReportData("req2",
        Events.parse(ReportsTest.reportRequest("RR2", "1_R1", "PT15M", "PT1H", null, "R1"))));
  }
}
