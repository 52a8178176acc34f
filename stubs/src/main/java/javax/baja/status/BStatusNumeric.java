/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.status;

import javax.baja.sys.BDouble;

/** A number with its status. */
public class BStatusNumeric extends BStatusValue {
  public BStatusNumeric() { }

  public BStatusNumeric(double v) { setNumeric(v); }

  public BStatusNumeric(double v, BStatus s) {
    setNumeric(v);
    setStatus(s);
  }

  public double getNumeric() { return ((BDouble) getValueValue()).getDouble(); }
  public void setNumeric(double v) { setValueValue(BDouble.make(v)); }
}
