/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.naming;

/** Thrown when an ord names nothing. */
public class UnresolvedException extends RuntimeException {
  public UnresolvedException(String message) {
    super(message);
  }
}
