/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

import javax.baja.util.Lexicon;

/** A runtime exception whose message is the lexicon text for the key, with its arguments. */
public class LocalizableRuntimeException extends RuntimeException {
  public LocalizableRuntimeException(String lexicon, String key) {
    this(lexicon, key, null);
  }

  public LocalizableRuntimeException(String lexicon, String key, Object[] args) {
    super(Lexicon.make(lexicon).getText(key, args));
  }
}
