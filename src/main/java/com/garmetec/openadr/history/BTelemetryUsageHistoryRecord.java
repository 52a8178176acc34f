/*
 * A history record that carries one double usage value next to the timestamp it inherits from
 * BHistoryRecord. makeTelemetryUsageHistoryRecord fills both fields, and doRead and doWrite store
 * only the value as a single 8-byte double, which is why isFixedSize reports true. A static
 * database connection, shared by every instance, is fetched from the station's BHistoryService the
 * first time setHistoryDatabaseConnection runs. The remaining fields hold per-instance naming and
 * type data through plain getters and setters.
 */
package com.garmetec.openadr.history;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.logging.Logger;

import javax.baja.history.BHistoryRecord;
import javax.baja.history.BHistoryService;
import javax.baja.history.BNumericTrendRecord;
import javax.baja.history.db.HistoryDatabaseConnection;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/**
 * A history record for storing reported telemetry usage values.
 *
 */
@NiagaraType
@NiagaraProperty(
        name = "value",
        type = "double",
        defaultValue = "0.0"
)
public class BTelemetryUsageHistoryRecord extends BHistoryRecord {

    /**
     * Slot for the {@code value} property.
     * @see #getValue
     * @see #setValue
     */
    public static final Property value = newProperty(0, 0.0, null);

    /**
     * Get the {@code value} property.
     * @see #value
     */
    public double getValue() { return getDouble(value); }

    /**
     * Set the {@code value} property.
     * @see #value
     */
    public void setValue(double v) { setDouble(value, v, null); }

    //////////////////////////////////////////////////////////////////
    // Type
    //////////////////////////////////////////////////////////////////

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BTelemetryUsageHistoryRecord.class);

    /**
     * Fills this existing instance instead of returning a new one, so callers construct the record
     * first and then call this with the timestamp and value.
     */
    public void makeTelemetryUsageHistoryRecord(BAbsTime timestamp, double value) {

        this.setTimestamp(timestamp);
        this.setValue(value);
    }

    /**
     * True because doWrite always emits exactly one 8-byte double, so every record's own payload
     * has the same length.
     */
    @Override
    public boolean isFixedSize() {
        return true;
    }

    /**
     * Must mirror doWrite field for field and in the same order; reading anything more or less
     * here would misalign every value decoded after it.
     */
    @Override
    protected void doRead(DataInput dataInput) throws IOException {
        this.setValue(dataInput.readDouble());
    }

    @Override
    protected void doWrite(DataOutput dataOutput) throws IOException {

        dataOutput.writeDouble(this.getValue());
    }

    public static HistoryDatabaseConnection getHistoryDatabaseConnection() {
        return historyDatabaseConnection;
    }

    /**
     * Only assigns the connection while it is still null, so the first connection obtained from
     * the history service's database is kept for all later calls. This static field belongs to
     * this class alone and is separate from the one HistoryHelper keeps.
     */
    protected static void setHistoryDatabaseConnection() {

        if(getHistoryDatabaseConnection() == null) {
            BHistoryService historyService = (BHistoryService) Sys.getService(BHistoryService.TYPE);
            historyDatabaseConnection =
                    historyService.getDatabase().getDbConnection(null);
        }
    }

    public String getSapHistoryName() {
        return sapHistoryName;
    }
    public void setSapHistoryName(String sapHistoryName) {
        this.sapHistoryName = sapHistoryName;
    }

    public BTypeSpec getHistoryType() {
        return historyType;
    }
    public void setHistoryType(BTypeSpec historyType) {
        this.historyType = historyType;
    }

    public String getDeviceName() {
        return deviceName;
    }
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    protected String historyMetadataStr = null;
    protected String statusMessageStr = null;

    // Data for History records
    protected BNumericTrendRecord[][] deviceRecords = null;
    protected String[] historyNames = null;
    private String deviceName = null;
    private String sapHistoryName = null;
    private BTypeSpec historyType = null;
    protected Property[] myProperties = null;
    private static HistoryDatabaseConnection historyDatabaseConnection = null;
    protected static final int PROP_START_INDEX = 17;

    private static final long serialVersionUID = 1L;
    public final static Logger log = Logger.getLogger("openAdr.service");
}
