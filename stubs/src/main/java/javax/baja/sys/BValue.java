/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

public abstract class BValue extends BObject {
  /** A copy that shares nothing mutable with this value. */
  public abstract BValue newCopy();
}
