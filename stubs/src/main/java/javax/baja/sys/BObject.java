/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

public abstract class BObject implements BIObject {
  public Type getType() { return Sys.loadType(getClass()); }
}
