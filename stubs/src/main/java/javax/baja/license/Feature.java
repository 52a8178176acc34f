/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.license;

/** A licensed feature and its attributes. */
public interface Feature {
  String get(String attribute);
}
