/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.history.db;

import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BIHistory;
import javax.baja.history.BIHistoryRecordSet;

/** Creates, reconfigures, deletes and appends to the histories of a history database. */
public interface HistoryDatabaseConnection extends AutoCloseable {
  boolean exists(BHistoryId id);
  void createHistory(BHistoryConfig config);
  void reconfigureHistory(BHistoryConfig config);
  void deleteHistory(BHistoryId id);
  void append(BIHistory history, BIHistoryRecordSet records) throws Exception;
  void close();
}
