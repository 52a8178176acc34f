/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

/** The context of a call: the module passes Context.NULL or null. */
public interface Context {
  Context NULL = new Context() { };
}
