/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

/** Thrown when a child is refused by its parent or refuses it. */
public class IllegalChildException extends LocalizableRuntimeException {
  public IllegalChildException(String lexicon, String key, Object[] args) {
    super(lexicon, key, args);
  }
}
