/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.naming;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.collection.BListTable;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryService;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;

/**
 * An object's name: parts joined by '|'. Resolves slot paths (slot:/a/b or /a/b) from the station
 * root, history:/station/name in the history service, and the one query the module makes,
 * bql:select from module:Type where displayName= 'name', over the components under its base.
 */
public final class BOrd extends BSimple {
  private static final Pattern BQL = Pattern.compile("select from (\\S+) where displayName\\s*=\\s*'([^']*)'");
  private final String ord;

  private BOrd(String ord) { this.ord = ord; }

  public static BOrd make(String ord) { return new BOrd(ord); }

  public static BOrd make(BOrd base, String ord) { return new BOrd(base.ord + "|" + ord); }

  public OrdTarget resolve(BObject base) {
    BObject current = base;
    for (String part : ord.split("\\|")) {
      current = resolvePart(part.trim(), current);
    }
    return new OrdTarget(current);
  }

  public BObject get(BObject base) { return resolve(base).get(); }

  private BObject resolvePart(String part, BObject base) {
    // Every slot path is walked from the station root and the base is ignored, so slot:a/b
    // resolves like slot:/a/b; in Niagara, a slot path without a leading '/' is relative to the
    // base.
    if (part.startsWith("slot:")) return resolveSlot(part.substring(5));
    if (part.startsWith("/")) return resolveSlot(part);
    if (part.equals("station:")) return Sys.getStation();
    if (part.startsWith("history:")) {
      String[] names = part.substring(8).replaceFirst("^/+", "").split("/");
      if (names.length != 2) throw new UnresolvedException(ord);
      BHistoryService service = (BHistoryService) Sys.getService(BHistoryService.TYPE);
      BObject history = (BObject) service.getDatabase().getHistory(BHistoryId.make(names[0], names[1]));
      if (history == null) throw new UnresolvedException(ord);
      return history;
    }
    if (part.startsWith("bql:")) {
      Matcher m = BQL.matcher(part.substring(4).trim());
      if (!m.matches() || !(base instanceof BComplex)) throw new UnresolvedException(ord);
      List<BComponent> rows = new ArrayList<>();
      query((BComplex) base, m.group(1), m.group(2), rows);
      return new BListTable<>(rows);
    }
    throw new UnresolvedException(ord);
  }

  private static void query(BComplex parent, String type, String displayName, List<BComponent> rows) {
    for (BComplex child : parent.getChildren(BComplex.class)) {
      if (child instanceof BComponent && child.getType().toString().equals(type)
          && displayName.equals(child.getDisplayName(null))) {
        rows.add((BComponent) child);
      }
      query(child, type, displayName, rows);
    }
  }

  private BObject resolveSlot(String path) {
    BComplex current = Sys.getStation();
    for (String name : path.split("/")) {
      if (name.isEmpty()) continue;
      BValue v = current == null ? null : current.get(name);
      if (!(v instanceof BComplex)) throw new UnresolvedException(ord);
      current = (BComplex) v;
    }
    if (current == null) throw new UnresolvedException(ord);
    return current;
  }

  public String encodeToString() { return ord; }
  public boolean equals(Object o) { return o instanceof BOrd && ((BOrd) o).ord.equals(ord); }
  public int hashCode() { return ord.hashCode(); }
  public String toString() { return ord; }
}
