/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

public final class Property extends Slot {
  final BValue defaultValue;

  Property(String name, int flags, BValue defaultValue, BFacets facets, Class<?> declaringClass) {
    super(name, flags, facets, declaringClass);
    this.defaultValue = defaultValue;
  }

  /** The type of the property's value. */
  public Type getType() { return defaultValue.getType(); }
}
