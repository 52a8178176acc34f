/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.history;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A numeric sample of a point's history. */
public class BNumericTrendRecord extends BHistoryRecord {
  public static final Property value = newProperty(0, 0.0, null);
  public static final Type TYPE = Sys.loadType(BNumericTrendRecord.class);

  public double getValue() { return getDouble(value); }
  public void setValue(double v) { setDouble(value, v, null); }

  public Type getType() { return TYPE; }

  protected void doRead(DataInput in) throws IOException { setValue(in.readDouble()); }
  protected void doWrite(DataOutput out) throws IOException { out.writeDouble(getValue()); }
}
