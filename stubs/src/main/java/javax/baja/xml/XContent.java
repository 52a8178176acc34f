/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.xml;

/** A piece of an element's content: an element or text. */
public abstract class XContent {
  abstract void write(XWriter out, java.util.Map<String, String> scope);
}
