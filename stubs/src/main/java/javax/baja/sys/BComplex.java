/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import javax.baja.naming.SlotPath;
import javax.baja.util.BFormat;

/**
 * A value made of slots. Frozen slots come from the class's static fields; components add
 * dynamic ones. Slot storage is guarded by a lock, since the module reads and writes components
 * from several threads; callbacks run outside it.
 */
public abstract class BComplex extends BValue {
  static final class Entry {
    final Slot slot;
    volatile BValue value;
    volatile int flags;
    volatile BFormat displayName;

    Entry(Slot slot, int flags) {
      this.slot = slot;
      this.flags = flags;
    }
  }

  final Object lock = new Object();
  private List<Entry> entries;
  volatile BComplex parent;
  volatile Property propertyInParent;

  // Slot definitions ------------------------------------------------------------------------

  private static Class<?> caller() {
    return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
        .walk(s -> s.map(StackWalker.StackFrame::getDeclaringClass).filter(c -> c != BComplex.class).findFirst().get());
  }

  protected static Property newProperty(int flags, BValue def, BFacets facets) { return new Property(null, flags, def, facets, caller()); }
  protected static Property newProperty(int flags, String def, BFacets facets) { return new Property(null, flags, BString.make(def), facets, caller()); }
  protected static Property newProperty(int flags, boolean def, BFacets facets) { return new Property(null, flags, BBoolean.make(def), facets, caller()); }
  protected static Property newProperty(int flags, int def, BFacets facets) { return new Property(null, flags, BInteger.make(def), facets, caller()); }
  protected static Property newProperty(int flags, long def, BFacets facets) { return new Property(null, flags, BLong.make(def), facets, caller()); }
  protected static Property newProperty(int flags, float def, BFacets facets) { return new Property(null, flags, BFloat.make(def), facets, caller()); }
  protected static Property newProperty(int flags, double def, BFacets facets) { return new Property(null, flags, BDouble.make(def), facets, caller()); }
  protected static Action newAction(int flags, BFacets facets) { return new Action(flags, null, facets, caller()); }
  protected static Action newAction(int flags, BValue def, BFacets facets) { return new Action(flags, def, facets, caller()); }

  // Slot storage ----------------------------------------------------------------------------

  final List<Entry> entries() {
    synchronized (lock) {
      if (entries == null) {
        List<Entry> list = new ArrayList<>();
        for (Slot s : Type.frozenSlots(getClass())) {
          Entry e = new Entry(s, s.flags);
          if (s instanceof Property) {
            e.value = adopt(((Property) s).defaultValue.newCopy(), (Property) s);
          }
          list.add(e);
        }
        entries = list;
      }
      return entries;
    }
  }

  final List<Entry> snapshot() {
    synchronized (lock) {
      return new ArrayList<>(entries());
    }
  }

  final Entry entry(String name) {
    for (Entry e : snapshot()) {
      if (e.slot.getName().equals(name)) return e;
    }
    return null;
  }

  final Entry entry(Slot slot) {
    for (Entry e : snapshot()) {
      if (e.slot == slot) return e;
    }
    return slot == null ? null : entry(slot.getName());
  }

  final BValue adopt(BValue v, Property p) {
    if (v instanceof BComplex) {
      ((BComplex) v).parent = this;
      ((BComplex) v).propertyInParent = p;
    }
    return v;
  }

  public void loadSlots() {
    entries();
  }

  // Slot access -----------------------------------------------------------------------------

  public Slot getSlot(String name) {
    Entry e = entry(name);
    return e == null ? null : e.slot;
  }

  public Property getProperty(String name) {
    Slot s = getSlot(name);
    return s instanceof Property ? (Property) s : null;
  }

  public Property[] getDynamicPropertiesArray() {
    List<Property> list = new ArrayList<>();
    for (Entry e : snapshot()) {
      if (e.slot instanceof Property && e.slot.isDynamic()) list.add((Property) e.slot);
    }
    return list.toArray(new Property[0]);
  }

  /** The property values that are instances of the class, in slot order, as an array of that class. */
  @SuppressWarnings("unchecked")
  public <T> T[] getChildren(Class<T> cls) {
    List<Object> list = new ArrayList<>();
    for (Entry e : snapshot()) {
      if (e.slot instanceof Property && cls.isInstance(e.value)) list.add(e.value);
    }
    return list.toArray((T[]) Array.newInstance(cls, list.size()));
  }

  public BValue get(Property p) {
    Entry e = entry(p);
    return e == null ? null : e.value;
  }

  public BValue get(String name) {
    Entry e = entry(name);
    return e == null || !(e.slot instanceof Property) ? null : e.value;
  }

  public String getString(Property p) { return ((BString) get(p)).getString(); }
  public boolean getBoolean(Property p) { return ((BBoolean) get(p)).getBoolean(); }
  public int getInt(Property p) { return ((BInteger) get(p)).getInt(); }
  public long getLong(Property p) { return ((BLong) get(p)).getLong(); }
  public float getFloat(Property p) { return ((BFloat) get(p)).getFloat(); }
  public double getDouble(Property p) { return ((BDouble) get(p)).getDouble(); }

  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }
  public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }
  public void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }
  public void setLong(Property p, long v, Context cx) { set(p, BLong.make(v), cx); }
  public void setFloat(Property p, float v, Context cx) { set(p, BFloat.make(v), cx); }
  public void setDouble(Property p, double v, Context cx) { set(p, BDouble.make(v), cx); }

  public void set(String name, BValue v) {
    set(getProperty(name), v, null);
  }

  public void set(Property p, BValue v) {
    set(p, v, null);
  }

  /** Sets the value; an equal simple value or the same complex changes nothing and fires nothing. */
  public void set(Property p, BValue v, Context cx) {
    Entry e = entry(p);
    if (e == null || !(e.slot instanceof Property)) throw new IllegalArgumentException("No property " + p + " on " + getType());
    BValue old;
    synchronized (lock) {
      old = e.value;
      if (old == v || (old instanceof BSimple && old.equals(v))) return;
      e.value = adopt(v, (Property) e.slot);
    }
    if (old instanceof BComplex && ((BComplex) old).parent == this && old != v) ((BComplex) old).parent = null;
    valueReplaced(old, v);
    fireChanged((Property) e.slot, cx);
  }

  void valueReplaced(BValue old, BValue v) {
  }

  /**
   * A struct fires nothing in this stub, so changing a property of a struct held by a running
   * component never reaches that component's changed(), whereas the framework passes such a change
   * up to the containing component.
   */
  void fireChanged(Property p, Context cx) {
  }

  // Flags, facets and names -----------------------------------------------------------------

  public int getFlags(Slot slot) {
    Entry e = entry(slot);
    return e == null ? 0 : e.flags;
  }

  public void setFlags(Slot slot, int flags) {
    setFlags(slot, flags, null);
  }

  public void setFlags(Slot slot, int flags, Context cx) {
    Entry e = entry(slot);
    if (e != null) e.flags = flags;
  }

  public void setDisplayName(Slot slot, BFormat format, Context cx) {
    Entry e = entry(slot);
    if (e != null) e.displayName = format;
  }

  /** The display name the parent set for this slot, else the unescaped slot name. */
  public String getDisplayName(Slot slot, Context cx) {
    Entry e = entry(slot);
    if (e != null && e.displayName != null) return e.displayName.format(this, cx);
    // Without a display name set on the slot, this stub falls back straight to the unescaped slot
    // name, whereas the framework first looks for a lexicon entry for the slot.
    return slot == null ? null : SlotPath.unescape(slot.getName());
  }

  public String getDisplayName(Context cx) {
    BComplex p = parent;
    Property prop = propertyInParent;
    return p == null || prop == null ? "" : p.getDisplayName(prop, cx);
  }

  // Tree ------------------------------------------------------------------------------------

  public BComplex getParent() { return parent; }

  public Property getPropertyInParent() { return propertyInParent; }

  public String getName() {
    Property p = propertyInParent;
    return p == null ? null : p.getName();
  }

  public BComponent getParentComponent() {
    BComplex p = parent;
    while (p != null && !(p instanceof BComponent)) p = p.parent;
    return (BComponent) p;
  }

  public SlotPath getSlotPath() {
    List<String> names = new ArrayList<>();
    BComplex c = this;
    while (c.parent != null) {
      names.add(0, c.getName());
      c = c.parent;
    }
    return new SlotPath(names);
  }

  public String toPathString() {
    return getSlotPath().getBody();
  }

  /** A deep copy, dynamic slots included, with the same flags. */
  public BValue newCopy() {
    BComplex copy = (BComplex) getType().getInstance();
    for (Entry e : snapshot()) {
      if (e.slot instanceof Property) {
        BValue v = e.value.newCopy();
        if (e.slot.isDynamic()) {
          copy.addEntry(e.slot.getName(), v, e.flags);
        } else {
          Entry c = copy.entry(e.slot);
          c.value = copy.adopt(v, (Property) c.slot);
          c.flags = e.flags;
        }
      }
    }
    return copy;
  }

  final Property addEntry(String name, BValue v, int flags) {
    Property p = new Property(name, flags, v, null, null);
    Entry e = new Entry(p, flags);
    synchronized (lock) {
      List<Entry> list = entries();
      if (name.endsWith("?")) {
        String base = name.substring(0, name.length() - 1);
        int i = base.length();
        while (i > 0 && Character.isDigit(base.charAt(i - 1))) i--;
        String stem = base.substring(0, i);
        int n = i < base.length() ? Integer.parseInt(base.substring(i)) : 1;
        String candidate = i < base.length() ? base : stem;
        while (hasName(list, candidate)) candidate = stem + (++n);
        p = new Property(candidate, flags, v, null, null);
        e = new Entry(p, flags);
      } else if (hasName(list, name)) {
        // A name already in use throws IllegalArgumentException in this stub, whereas the
        // framework throws DuplicateSlotException, so a catch written for that type will not see
        // this one.
        throw new IllegalArgumentException("Duplicate slot " + name);
      }
      e.value = adopt(v, p);
      list.add(e);
    }
    return p;
  }

  private static boolean hasName(List<Entry> list, String name) {
    for (Entry e : list) {
      if (e.slot.getName().equals(name)) return true;
    }
    return false;
  }

  final BValue removeEntry(Property p) {
    synchronized (lock) {
      Entry e = entry(p);
      // Removing a frozen property, or one that is not found, returns null quietly in this stub,
      // whereas the framework throws FrozenSlotException when asked to remove a frozen slot.
      if (e == null || !e.slot.isDynamic()) return null;
      entries().remove(e);
      if (e.value instanceof BComplex) ((BComplex) e.value).parent = null;
      return e.value;
    }
  }

  public String toString() {
    return getType() + (getName() == null ? "" : " " + getName());
  }
}
