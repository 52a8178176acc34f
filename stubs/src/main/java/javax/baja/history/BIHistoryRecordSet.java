/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.history;

/** One record or more, as appended to a history. */
public interface BIHistoryRecordSet extends javax.baja.sys.BIObject {
}
