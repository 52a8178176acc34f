/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.history;

import javax.baja.sys.BIObject;

public interface BIHistory extends BIObject {
  BHistoryId getId();
  BHistoryConfig getConfig();
  BHistorySpace getSpace();
}
