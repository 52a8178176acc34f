/*
 * Creates, deletes, queries and appends to station histories whose ids combine the station name
 * with a slot-escaped resource name. makeResourceHistory builds a config from the history type set
 * through setHistoryType, so that setter has to be called first. makeResourceHistory and
 * deleteResourceHistory are the only methods that assign the service field, which getHistory
 * resolves its ord against. They also lazily open the static database connection that append uses.
 * getHistoryRecords opens its own space connection and copies whatever records fall in the time
 * range into BTelemetryUsageHistoryRecord objects.
 */
package com.garmetec.openadr.history;

import com.garmetec.openadr.BOadrService;

import java.util.ArrayList;
import java.util.logging.Logger;

import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.history.BCapacity;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryRecord;
import javax.baja.history.BHistoryService;
import javax.baja.history.BHistorySpace;
import javax.baja.history.BIHistory;
import javax.baja.history.BIHistoryRecordSet;
import javax.baja.history.BNumericTrendRecord;
import javax.baja.history.HistorySpaceConnection;
import javax.baja.history.db.HistoryDatabaseConnection;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Sys;
import javax.baja.timezone.BTimeZone;
import javax.baja.util.BTypeSpec;

/**
 * Manages creating, deleting, reading and writing telemetry usage histories.
 *
 */
public class HistoryHelper {

    /**
     * Escapes the given name itself, so callers pass it unescaped; a name that cannot be resolved
     * surfaces as UnresolvedException.
     */
    protected BIHistory getHistory(String historyName) throws UnresolvedException {

        BOrd historyOrd = BOrd.make("history:/" + Sys.getStation().getStationName() + "/" + SlotPath.escape(historyName));

        return (BIHistory) historyOrd.resolve(service).get();
    }

	/**
	 * Any failure is printed and swallowed, so the caller gets no sign that the records were not
	 * appended.
	 */
	public void append(String historyName, BIHistoryRecordSet rec) {

        try {
            getHistoryDatabaseConnection().append(getHistory(historyName), rec);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    public void makeResourceHistory(String resourceHistoryName) {

        service = (BOadrService) Sys.getService((BOadrService.TYPE));

    	BHistoryId historyId =
                BHistoryId.make(
                        Sys.getStation().getStationName(),
                        SlotPath.escape(resourceHistoryName)
                );

        BHistoryId.isValidName(historyId.getHistoryName());

        BHistoryConfig bHistoryConfig =
                new BHistoryConfig(
                        historyId,
                        getHistoryType()
                );

        // The new config is stamped with the station's local time zone.
        bHistoryConfig.setTimeZone(BTimeZone.getLocal());

        // Raises the capacity to at least 100000 records; a config whose maximum is already larger
        // keeps it.
        if(bHistoryConfig.getCapacity().getMaxRecords() < 100000) {

            bHistoryConfig.setCapacity(BCapacity.makeByRecordCount(100000));
        }

        if(getHistoryDatabaseConnection() == null) {
            setHistoryDatabaseConnection();
        }

        // An absent history is created with the full config; an existing one is touched only when
        // its stored capacity falls below 100000, so one that already meets that minimum keeps its
        // stored settings.
        if(!getHistoryDatabaseConnection().exists(historyId)) {

            getHistoryDatabaseConnection().createHistory(bHistoryConfig);
        }

        else {

            // An existing history whose stored capacity is below the minimum is reconfigured.
            if(getHistory(resourceHistoryName).getConfig().getCapacity().getMaxRecords() < 100000) {

                getHistoryDatabaseConnection().reconfigureHistory(bHistoryConfig);
            }
        }
    }

    public void deleteResourceHistory(String resourceHistoryName) {

        service = (BOadrService) Sys.getService((BOadrService.TYPE));

        BHistoryId historyId =
                BHistoryId.make(
                        Sys.getStation().getStationName(),
                        SlotPath.escape(resourceHistoryName)
                );

        BHistoryId.isValidName(historyId.getHistoryName());

        if(getHistoryDatabaseConnection() == null) {
            setHistoryDatabaseConnection();
        }
        // Deleting is skipped when no history with this id exists, so repeating the call on an
        // absent name does nothing.
        if(getHistoryDatabaseConnection().exists(historyId)) {

            getHistoryDatabaseConnection().deleteHistory(historyId);
        }

    }

    public BTelemetryUsageHistoryRecord[] getHistoryRecords(String historyName,
                                                        BAbsTime queryStartTime,
                                                        BAbsTime queryEndTime) {

        ArrayList<BTelemetryUsageHistoryRecord> recordsList = new ArrayList<>();
        BIHistory history = null;

        try {

            // The name is unescaped because getHistory escapes it again; without this an already
            // escaped name would be escaped twice and not resolve.
            history = getHistory(SlotPath.unescape(historyName));
        }

        catch(UnresolvedException ue) {
            // An unresolvable name yields an empty array, never null.
            return recordsList.toArray(new BTelemetryUsageHistoryRecord[]{});
        }

        BHistorySpace space = (BHistorySpace) history.getSpace();

        // The try-with-resources blocks close the space connection and the cursor even when
        // reading fails part way.
        try (HistorySpaceConnection historySpaceConnection = space.getConnection(null)) {

            BITable<BHistoryRecord> collection = historySpaceConnection.timeQuery(
                history,
                queryStartTime,
                queryEndTime
            );

            if (collection != null) {

                try (TableCursor < BHistoryRecord > cursor = collection.cursor()) {

                    BHistoryRecord rec;

                    while (cursor.next()) {

                        rec = cursor.get();

                        // Each record is copied into a fresh telemetry record with its timestamp;
                        // numeric trend and telemetry values are carried over, and any other
                        // record type keeps the default value 0.0.
                        BTelemetryUsageHistoryRecord r = new BTelemetryUsageHistoryRecord();
                        r.setTimestamp(rec.getTimestamp());

                        if (rec instanceof BNumericTrendRecord) {

                            r.setValue(((BNumericTrendRecord) rec).getValue());
                        } else if (rec instanceof BTelemetryUsageHistoryRecord) {

                            r.setValue(((BTelemetryUsageHistoryRecord) rec).getValue());
                        }

                        recordsList.add(r);

                    }
                }
            }
        }

        BTelemetryUsageHistoryRecord[] trendRecords =  new BTelemetryUsageHistoryRecord[recordsList.size()];
        recordsList.toArray(trendRecords);

        return trendRecords;
    }

    public static HistoryDatabaseConnection getHistoryDatabaseConnection() {
        return historyDatabaseConnection;
    }

    /**
     * Same lazy pattern as in the record class: the connection is fetched from the history service
     * only while still null, then reused.
     */
    protected static void setHistoryDatabaseConnection() {

        if(getHistoryDatabaseConnection() == null) {
            BHistoryService historyService = (BHistoryService) Sys.getService(BHistoryService.TYPE);
            historyDatabaseConnection =
                    historyService.getDatabase().getDbConnection(null);
        }
    }

    public BTypeSpec getHistoryType() {
        return historyType;
    }
    public void setHistoryType(BTypeSpec historyType) {
        this.historyType = historyType;
    }

    private BTypeSpec historyType = null;
    private static HistoryDatabaseConnection historyDatabaseConnection = null;
    private BOadrService service = null;

    public final static Logger log = Logger.getLogger("openAdr.service");

}
