/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.history;

import javax.baja.collection.BITable;
import javax.baja.sys.BAbsTime;

/** Queries the records of a history. */
public interface HistorySpaceConnection extends AutoCloseable {
  /** The records with start &lt;= timestamp &lt;= end, oldest first. */
  BITable<BHistoryRecord> timeQuery(BIHistory history, BAbsTime start, BAbsTime end);
  void close();
}
