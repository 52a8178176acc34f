/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.naming;

import java.util.ArrayList;
import java.util.List;

/** The path of slot names from the station root; names are kept escaped. */
public final class SlotPath {
  private final List<String> names;

  public SlotPath(List<String> names) { this.names = new ArrayList<>(names); }

  public String[] getNames() { return names.toArray(new String[0]); }

  /** The path without its scheme, like /a/b. */
  public String getBody() { return "/" + String.join("/", names); }

  public String toString() { return "slot:" + getBody(); }

  public String toDisplayString() { return unescape(toString()); }

  /** Characters other than letters, digits and '_' become '$' and two hex digits. */
  public static String escape(String s) {
    StringBuilder sb = new StringBuilder();
    for (char c : s.toCharArray()) {
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_') {
        sb.append(c);
      } else if (c < 0x100) {
        sb.append('$').append(String.format("%02x", (int) c));
      } else {
        sb.append("$u").append(String.format("%04x", (int) c));
      }
    }
    return sb.toString();
  }

  public static String unescape(String s) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      try {
        if (c == '$' && i + 5 < s.length() && s.charAt(i + 1) == 'u') {
          sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
          i += 5;
          continue;
        }
        if (c == '$' && i + 2 < s.length()) {
          sb.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
          i += 2;
          continue;
        }
      } catch (NumberFormatException e) {
        // not an escape: kept as it is
      }
      sb.append(c);
    }
    return sb.toString();
  }
}
