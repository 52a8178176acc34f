/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.license;

public class FeatureNotLicensedException extends RuntimeException {
  public FeatureNotLicensedException(String message) {
    super(message);
  }
}
