/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.license.LicenseManager;

/** Types, the running station, its services and the licence manager. */
public final class Sys {
  private static final Map<Class<?>, Type> TYPES = new ConcurrentHashMap<>();
  private static final LicenseManager LICENSES = new LicenseManager();
  static volatile BStation station;
  static volatile boolean steady;

  private Sys() { }

  public static Type loadType(Class<?> cls) {
    return TYPES.computeIfAbsent(cls, Type::new);
  }

  public static BStation getStation() { return station; }

  public static boolean atSteadyState() { return steady; }

  public static LicenseManager getLicenseManager() { return LICENSES; }

  /** The running service of the station whose service types include the type. */
  public static BAbstractService getService(Type type) {
    BStation s = station;
    if (s != null) {
      for (BComponent c : Station.components(s)) {
        if (c instanceof BAbstractService && c.isRunning()) {
          for (Type t : ((BAbstractService) c).getServiceTypes()) {
            if (t.is(type)) return (BAbstractService) c;
          }
        }
      }
    }
    // When no running service matches, this stub throws IllegalStateException, where Baja's
    // Sys.getService throws ServiceNotFoundException.
    throw new IllegalStateException("Service not found: " + type);
  }
}
