/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.history;

import javax.baja.sys.BAbstractService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The station's history service; one history database serves every station in the JVM. */
public class BHistoryService extends BAbstractService {
  public static final Type TYPE = Sys.loadType(BHistoryService.class);
  private static final BHistorySpace DATABASE = new BHistorySpace();

  public Type getType() { return TYPE; }

  public BHistorySpace getDatabase() { return DATABASE; }
}
