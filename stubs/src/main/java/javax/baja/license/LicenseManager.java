/*
 * Stand-in for the station's licence manager (not here). It holds no licences and always
 * refuses: every feature lookup throws, so the licence check of the module stays in force.
 */
package javax.baja.license;

public final class LicenseManager {
  public Feature getFeature(String vendor, String name) {
    throw new FeatureNotLicensedException(vendor + ":" + name + " is not licensed");
  }
}
