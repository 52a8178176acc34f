/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/** A module's localized texts, read from the resource /&lt;module&gt;.lexicon (key=value lines). */
public final class Lexicon {
  private static final Map<String, Lexicon> LEXICONS = new ConcurrentHashMap<>();
  private final Properties texts = new Properties();

  private Lexicon(String module) {
    try (InputStream in = Lexicon.class.getResourceAsStream("/" + module + ".lexicon")) {
      if (in != null) texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
    } catch (java.io.IOException e) {
      throw new IllegalStateException(e);
    }
  }

  public static Lexicon make(String module) {
    return LEXICONS.computeIfAbsent(module, Lexicon::new);
  }

  /** The text for the key; a missing key gives the key itself. */
  public String get(String key) {
    return texts.getProperty(key, key);
  }

  public String getText(String key, Object[] args) {
    String text = get(key);
    return args == null ? text : MessageFormat.format(text, args);
  }
}
