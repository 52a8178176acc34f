/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.xml;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An XML element: namespace, local name, attributes and content. Children are found by local
 * name; writing declares every prefix not yet declared above the element.
 */
public final class XElem extends XContent {
  private final XNs ns;
  private final String name;
  private final List<XNs> attrNs = new ArrayList<>();
  private final List<String> attrNames = new ArrayList<>();
  private final List<String> attrValues = new ArrayList<>();
  private final List<XContent> content = new ArrayList<>();
  private final List<XNs> defined = new ArrayList<>();

  public XElem(XNs ns, String name) {
    this.ns = ns;
    this.name = name;
  }

  /** An element with no name yet. */
  public XElem() { this(null, null); }

  public XNs ns() { return ns; }
  public String name() { return name; }

  public XElem defineNs(XNs ns) {
    defined.add(ns);
    return this;
  }

  public XElem addAttr(XNs ns, String name, String value) {
    attrNs.add(ns);
    attrNames.add(name);
    attrValues.add(value);
    return this;
  }

  public int attrIndex(XNs ns, String name) {
    for (int i = 0; i < attrNames.size(); i++) {
      if (attrNames.get(i).equals(name) && (ns == null ? attrNs.get(i) == null : ns.equals(attrNs.get(i)))) return i;
    }
    return -1;
  }

  public String attrValue(int index) { return attrValues.get(index); }

  public XElem addContent(XContent c) {
    content.add(c);
    return this;
  }

  public XElem addText(String text) { return addContent(new XText(text)); }

  public int contentSize() { return content.size(); }

  public XElem[] elems() {
    List<XElem> list = new ArrayList<>();
    for (XContent c : content) {
      if (c instanceof XElem) list.add((XElem) c);
    }
    return list.toArray(new XElem[0]);
  }

  public XElem[] elems(String name) {
    List<XElem> list = new ArrayList<>();
    for (XElem e : elems()) {
      if (name.equals(e.name)) list.add(e);
    }
    return list.toArray(new XElem[0]);
  }

  public XElem elem(String name) {
    XElem[] e = elems(name);
    return e.length == 0 ? null : e[0];
  }

  /** The first text of this element, or null where it has none. */
  public XText text() {
    for (XContent c : content) {
      if (c instanceof XText) return (XText) c;
    }
    return null;
  }

  public String string() {
    XText t = text();
    return t == null ? null : t.string();
  }

  public void write(XWriter out) {
    write(out, new HashMap<>());
    out.flush();
  }

  void write(XWriter out, Map<String, String> scope) {
    Map<String, String> inner = new HashMap<>(scope);
    List<XNs> declare = new ArrayList<>();
    List<XNs> needed = new ArrayList<>(defined);
    if (ns != null) needed.add(ns);
    for (XNs a : attrNs) {
      if (a != null) needed.add(a);
    }
    for (XNs n : needed) {
      if (!n.uri().equals(inner.get(n.prefix()))) {
        inner.put(n.prefix(), n.uri());
        declare.add(n);
      }
    }
    out.w("<").w(qname(ns, name));
    for (XNs n : declare) {
      out.w(n.prefix().isEmpty() ? " xmlns=\"" : " xmlns:" + n.prefix() + "=\"");
      out.escape(n.uri());
      out.w("\"");
    }
    for (int i = 0; i < attrNames.size(); i++) {
      out.w(" ").w(qname(attrNs.get(i), attrNames.get(i))).w("=\"");
      out.escape(attrValues.get(i));
      out.w("\"");
    }
    if (content.isEmpty()) {
      out.w("/>");
      return;
    }
    out.w(">");
    for (XContent c : content) c.write(out, inner);
    out.w("</").w(qname(ns, name)).w(">");
  }

  private static String qname(XNs ns, String name) {
    return ns == null || ns.prefix().isEmpty() ? name : ns.prefix() + ":" + name;
  }

  /** Prints the element as XML to standard output. */
  public void dump() {
    System.out.println(this);
  }

  public String toString() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    XWriter w = new XWriter(bytes);
    write(w);
    w.close();
    return bytes.toString(StandardCharsets.UTF_8);
  }
}
