/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

/** A named member of a complex: a property or an action. Frozen slots take their name from their static field. */
public abstract class Slot {
  String name;
  final int flags;
  final BFacets facets;
  final Class<?> declaringClass;

  Slot(String name, int flags, BFacets facets, Class<?> declaringClass) {
    this.name = name;
    this.flags = flags;
    this.facets = facets == null ? BFacets.NULL : facets;
    this.declaringClass = declaringClass;
  }

  public String getName() {
    if (name == null) Type.frozenSlots(declaringClass);
    return name;
  }

  public BFacets getFacets() { return facets; }
  public boolean isDynamic() { return declaringClass == null; }
  public String toString() { return getName(); }
}
