/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The framework type of a class; its frozen slots are its static Property/Action fields, superclass first. */
public final class Type {
  private static final Map<Class<?>, List<Slot>> FROZEN = new ConcurrentHashMap<>();
  private final Class<?> cls;

  Type(Class<?> cls) { this.cls = cls; }

  public Class<?> getTypeClass() { return cls; }

  public boolean is(Type other) { return other != null && other.cls.isAssignableFrom(cls); }

  /**
   * The module name comes from the package alone here: any class outside javax.baja reports
   * openAdr, whereas Baja takes it from the module that declares the type.
   */
  public String getModuleName() { return cls.getName().startsWith("javax.baja") ? "baja" : "openAdr"; }

  public String getTypeName() {
    String n = cls.getSimpleName();
    return n.startsWith("B") && n.length() > 1 && Character.isUpperCase(n.charAt(1)) ? n.substring(1) : n;
  }

  public BObject getInstance() {
    try {
      return (BObject) cls.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot make " + this, e);
    }
  }

  public String toString() { return getModuleName() + ":" + getTypeName(); }

  static List<Slot> frozenSlots(Class<?> c) {
    List<Slot> list = FROZEN.get(c);
    if (list != null) return list;
    list = new ArrayList<>();
    if (c.getSuperclass() != null && BComplex.class.isAssignableFrom(c.getSuperclass())) {
      list.addAll(frozenSlots(c.getSuperclass()));
    }
    boolean complete = true;
    for (Field f : c.getDeclaredFields()) {
      if (!Modifier.isStatic(f.getModifiers()) || !Slot.class.isAssignableFrom(f.getType())) continue;
      try {
        f.setAccessible(true);
        Slot s = (Slot) f.get(null);
        if (s == null) { complete = false; continue; }
        if (s.name == null) s.name = f.getName();
        list.add(s);
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
    list = Collections.unmodifiableList(list);
    if (complete) FROZEN.put(c, list);
    return list;
  }
}
