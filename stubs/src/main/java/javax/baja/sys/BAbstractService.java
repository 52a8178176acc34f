/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

import javax.baja.license.Feature;
import javax.baja.status.BStatus;

/** A station service with status, fault cause and enabled flag. */
public abstract class BAbstractService extends BComponent {
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
  public static final Property enabled = newProperty(0, true, null);

  public BStatus getStatus() { return (BStatus) get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }
  public String getFaultCause() { return getString(faultCause); }
  public void setFaultCause(String v) { setString(faultCause, v, null); }
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

  public boolean isFault() { return getStatus().isFault(); }

  public Type[] getServiceTypes() { return new Type[] { getType() }; }

  /** The licence hook that the station calls before serviceStarted(); none by default. */
  public Feature getLicenseFeature() { return null; }

  public void serviceStarted() throws Exception { }
  public void serviceStopped() throws Exception { }

  public void configOk() {
    setFaultCause("");
    setStatus(BStatus.ok);
  }

  public void configFail(String cause) {
    setFaultCause(cause);
    setStatus(BStatus.fault);
  }
}
