/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.history;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.timezone.BTimeZone;
import javax.baja.util.BTypeSpec;

/** A history's id, record type, time zone and capacity. */
public class BHistoryConfig extends BStruct {
  public static final Property timeZone = newProperty(0, BTimeZone.getLocal(), null);
  public static final Property capacity = newProperty(0, BCapacity.DEFAULT, null);
  private BHistoryId id;
  private BTypeSpec recordType;

  public BHistoryConfig() { }

  public BHistoryConfig(BHistoryId id, BTypeSpec recordType) {
    this.id = id;
    this.recordType = recordType;
  }

  public BHistoryId getId() { return id; }
  public BTypeSpec getRecordType() { return recordType; }
  public void setTimeZone(BTimeZone v) { set(timeZone, v, null); }
  public BCapacity getCapacity() { return (BCapacity) get(capacity); }
  public void setCapacity(BCapacity v) { set(capacity, v, null); }
}
