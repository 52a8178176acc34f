/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.xml;

import java.util.Map;

public final class XText extends XContent {
  private final String text;

  public XText(String text) { this.text = text; }

  public String string() { return text; }

  void write(XWriter out, Map<String, String> scope) { out.escape(text); }

  public String toString() { return text; }
}
