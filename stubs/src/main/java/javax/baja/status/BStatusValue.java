/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.status;

import javax.baja.sys.BDouble;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.BStruct;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

/** A value with its status. */
public class BStatusValue extends BStruct {
  public static final Property status = newProperty(0, BStatus.ok, null);
  public static final Property value = newProperty(0, BDouble.DEFAULT, null);

  public static BStatusValue make(BValue v) {
    BStatusValue s = new BStatusValue();
    s.setValueValue(v);
    return s;
  }

  public BStatus getStatus() { return (BStatus) get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }
  public BValue getValueValue() { return get(value); }
  public void setValueValue(BValue v) { set(value, v, null); }

  /** The value as text: an enum's tag, else its string form. */
  public String valueToString(Context cx) {
    BValue v = getValueValue();
    return v instanceof BFrozenEnum ? ((BFrozenEnum) v).getTag() : String.valueOf(v);
  }

  public String toString() { return valueToString(null) + " " + getStatus(); }
}
