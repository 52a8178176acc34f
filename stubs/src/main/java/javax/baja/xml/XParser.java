/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Parses XML with the JDK's namespace-aware parser into XElem trees. */
public final class XParser {
  private final InputStream in;

  private XParser(InputStream in) { this.in = in; }

  public static XParser make(InputStream in) { return new XParser(in); }

  public XElem parse() throws Exception { return parse(true); }

  public XElem parse(boolean close) throws Exception {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      return convert(f.newDocumentBuilder().parse(in).getDocumentElement());
    } finally {
      if (close) in.close();
    }
  }

  private static XElem convert(Element e) {
    XElem x = new XElem(ns(e.getPrefix(), e.getNamespaceURI()), e.getLocalName());
    NamedNodeMap attrs = e.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Attr a = (Attr) attrs.item(i);
      if ("http://www.w3.org/2000/xmlns/".equals(a.getNamespaceURI())) continue;
      x.addAttr(ns(a.getPrefix(), a.getNamespaceURI()), a.getLocalName(), a.getValue());
    }
    StringBuilder text = new StringBuilder();
    NodeList children = e.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node n = children.item(i);
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        flush(x, text);
        x.addContent(convert((Element) n));
      } else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
        text.append(n.getNodeValue());
      }
    }
    flush(x, text);
    return x;
  }

  private static void flush(XElem x, StringBuilder text) {
    if (text.toString().trim().length() > 0) x.addText(text.toString());
    text.setLength(0);
  }

  private static XNs ns(String prefix, String uri) {
    return uri == null ? null : new XNs(prefix, uri);
  }
}
