/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;

/** A text pattern; %lexicon(module:key)% is replaced by the lexicon's text. */
public final class BFormat extends BSimple {
  private static final Pattern LEXICON = Pattern.compile("%lexicon\\(([^:()]+):([^()]+)\\)%");
  private final String pattern;

  private BFormat(String pattern) { this.pattern = pattern; }

  public static BFormat make(String pattern) { return new BFormat(pattern); }

  /**
   * Only lexicon scripts expand here; target and context are ignored, so other %...% scripts stay
   * literal, unlike Baja's BFormat.
   */
  public String format(BObject target, Context cx) {
    Matcher m = LEXICON.matcher(pattern);
    StringBuffer sb = new StringBuffer();
    while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(Lexicon.make(m.group(1)).get(m.group(2))));
    m.appendTail(sb);
    return sb.toString();
  }

  public boolean equals(Object o) { return o instanceof BFormat && ((BFormat) o).pattern.equals(pattern); }
  public int hashCode() { return pattern.hashCode(); }
  public String toString() { return pattern; }
}
