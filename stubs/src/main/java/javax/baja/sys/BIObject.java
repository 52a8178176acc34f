/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

public interface BIObject {
  Type getType();
}
