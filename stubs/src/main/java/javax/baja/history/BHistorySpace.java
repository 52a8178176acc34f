/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.history;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.collection.BITable;
import javax.baja.collection.BListTable;
import javax.baja.history.db.HistoryDatabaseConnection;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

/** The station's history database, kept in memory: each record as its timestamp and the bytes of its doWrite. */
public final class BHistorySpace extends BObject {
  /**
   * The histories live only in this JVM's memory, so they are lost when it stops, unlike the
   * station's history database, which keeps them on disk.
   */
  private final Map<BHistoryId, History> histories = new ConcurrentHashMap<>();

  private final class History extends BObject implements BIHistory {
    private volatile BHistoryConfig config;
    private final List<Object[]> records = new ArrayList<>();

    History(BHistoryConfig config) { this.config = config; }

    public BHistoryId getId() { return config.getId(); }
    public BHistoryConfig getConfig() { return config; }
    public BHistorySpace getSpace() { return BHistorySpace.this; }
  }

  /** The history with the id, or null. */
  public BIHistory getHistory(BHistoryId id) { return histories.get(id); }

  public HistoryDatabaseConnection getDbConnection(Context cx) {
    return new HistoryDatabaseConnection() {
      public boolean exists(BHistoryId id) { return histories.containsKey(id); }
      public void createHistory(BHistoryConfig config) { histories.putIfAbsent(config.getId(), new History(config)); }
      public void reconfigureHistory(BHistoryConfig config) {
        History h = histories.get(config.getId());
        if (h != null) h.config = config;
      }
      public void deleteHistory(BHistoryId id) { histories.remove(id); }
      public void append(BIHistory history, BIHistoryRecordSet records) throws Exception {
        History h = (History) history;
        BHistoryRecord r = (BHistoryRecord) records;
        synchronized (h.records) {
          h.records.add(new Object[] { r.getTimestamp(), r.encode() });
          while (h.records.size() > h.config.getCapacity().getMaxRecords()) h.records.remove(0);
        }
      }
      public void close() { }
    };
  }

  public HistorySpaceConnection getConnection(Context cx) {
    return new HistorySpaceConnection() {
      public BITable<BHistoryRecord> timeQuery(BIHistory history, BAbsTime start, BAbsTime end) {
        History h = (History) history;
        List<BHistoryRecord> rows = new ArrayList<>();
        synchronized (h.records) {
          for (Object[] rec : h.records) {
            BAbsTime ts = (BAbsTime) rec[0];
            if (ts.isBefore(start) || ts.isAfter(end)) continue;
            BHistoryRecord r = (BHistoryRecord) h.config.getRecordType().getResolvedType().getInstance();
            r.setTimestamp(ts);
            try {
              r.decode((byte[]) rec[1]);
            } catch (java.io.IOException e) {
              throw new IllegalStateException(e);
            }
            rows.add(r);
          }
        }
        return new BListTable<>(rows);
      }
      public void close() { }
    };
  }
}
