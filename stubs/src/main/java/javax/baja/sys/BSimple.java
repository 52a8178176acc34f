/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

/** An immutable value: copies are the value itself. */
public abstract class BSimple extends BValue {
  public BValue newCopy() { return this; }
  /**
   * Encodes every simple with toString here, while each real simple type writes its own encoding.
   */
  public String encodeToString() { return toString(); }
}
