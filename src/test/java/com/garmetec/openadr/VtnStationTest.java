/*
 * Base for tests that need a live VTN server: each test gets a fresh TestStation, with its server
 * and 2.0b VEN as fields, closed after the test.
 */
package com.garmetec.openadr;

import com.garmetec.openadr.ven.BOadrVen2B;

import java.io.IOException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import vtn.VtnServer;

/** Each test gets a running station whose VENs point at a new VTN stand-in. */
public abstract class VtnStationTest {
  protected TestStation s;
  protected VtnServer vtn;
  protected BOadrVen2B ven;

  @BeforeEach
  void startStation() throws IOException {
    s = new TestStation();
    vtn = s.vtn;
    ven = s.ven2B;
  }

  @AfterEach
  void stopStation() {
    s.close();
  }
}
