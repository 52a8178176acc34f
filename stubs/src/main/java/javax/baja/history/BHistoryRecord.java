/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.history;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;

/** A timestamped history record; a history keeps the bytes its doWrite gives and reads them back through doRead. */
public abstract class BHistoryRecord extends BStruct implements BIHistoryRecordSet {
  public static final Property timestamp = newProperty(0, BAbsTime.DEFAULT, null);

  public BAbsTime getTimestamp() { return (BAbsTime) get(timestamp); }
  public void setTimestamp(BAbsTime v) { set(timestamp, v, null); }

  public boolean isFixedSize() { return false; }

  protected abstract void doRead(DataInput in) throws IOException;
  protected abstract void doWrite(DataOutput out) throws IOException;

  final byte[] encode() throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    doWrite(new DataOutputStream(bytes));
    return bytes.toByteArray();
  }

  final void decode(byte[] data) throws IOException {
    doRead(new DataInputStream(new ByteArrayInputStream(data)));
  }
}
