/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

/** An enum whose tags come from the class's own @NiagaraEnum range, in ordinal order. */
public abstract class BFrozenEnum extends BSimple {
  private final int ordinal;

  protected BFrozenEnum(int ordinal) { this.ordinal = ordinal; }

  public int getOrdinal() { return ordinal; }
  public String getTag() { return getRange().getTag(ordinal); }
  /**
   * Gives back the raw tag and ignores the context, unlike the real enum, which looks its display
   * text up in a lexicon.
   */
  public String getDisplayTag(Context cx) { return getTag(); }
  public BEnumRange getRange() { return BEnumRange.make(getType()); }

  public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((BFrozenEnum) o).ordinal == ordinal; }
  public int hashCode() { return ordinal; }
  public String toString() { return getTag(); }
}
