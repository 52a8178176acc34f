/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.Range;

/** The ordinals and tags of a frozen enum type, giving back its shared constants. */
public final class BEnumRange extends BSimple {
  private static final Map<Type, BEnumRange> RANGES = new ConcurrentHashMap<>();
  private final Type type;
  private final String[] tags;
  private BFrozenEnum[] constants;

  private BEnumRange(Type type) {
    this.type = type;
    Range[] range = type.getTypeClass().getAnnotation(NiagaraEnum.class).range();
    tags = new String[range.length];
    for (int i = 0; i < range.length; i++) tags[i] = range[i].value();
  }

  public static BEnumRange make(Type type) {
    return RANGES.computeIfAbsent(type, BEnumRange::new);
  }

  private synchronized BFrozenEnum[] constants() {
    if (constants == null) {
      BFrozenEnum[] c = new BFrozenEnum[tags.length];
      for (Field f : type.getTypeClass().getDeclaredFields()) {
        if (!Modifier.isStatic(f.getModifiers()) || f.getType() != type.getTypeClass()) continue;
        try {
          f.setAccessible(true);
          BFrozenEnum e = (BFrozenEnum) f.get(null);
          if (e != null && e.getOrdinal() < c.length && c[e.getOrdinal()] == null) c[e.getOrdinal()] = e;
        } catch (IllegalAccessException ex) {
          throw new IllegalStateException(ex);
        }
      }
      constants = c;
    }
    return constants;
  }

  public boolean isOrdinal(int ordinal) { return ordinal >= 0 && ordinal < tags.length; }

  public String getTag(int ordinal) { return tags[ordinal]; }

  /**
   * This stub ignores the dynamic flag and always throws for an ordinal outside the range, whereas
   * the real range gives back a dynamic enum with that ordinal when the flag is true.
   */
  public BFrozenEnum get(int ordinal, boolean dynamic) {
    if (!isOrdinal(ordinal)) throw new IllegalArgumentException("Invalid ordinal " + ordinal + " for " + type);
    return constants()[ordinal];
  }

  public BFrozenEnum get(String tag) {
    int i = indexOf(tag);
    if (i < 0) throw new IllegalArgumentException("Invalid tag " + tag + " for " + type);
    return constants()[i];
  }

  private int indexOf(String tag) {
    for (int i = 0; i < tags.length; i++) {
      if (tags[i].equals(tag)) return i;
    }
    return -1;
  }

  public String toString() { return type + String.join(",", tags); }
}
