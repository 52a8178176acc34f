/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.xml;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/** Writes XML as UTF-8 text. */
public final class XWriter {
  private final PrintWriter out;

  public XWriter(OutputStream out) {
    this.out = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
  }

  XWriter w(String s) {
    out.write(s);
    return this;
  }

  void escape(String s) {
    out.write(s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"));
  }

  public void flush() { out.flush(); }
  public void close() { out.close(); }
}
