/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

public final class Action extends Slot {
  final BValue parameterDefault;

  Action(int flags, BValue parameterDefault, BFacets facets, Class<?> declaringClass) {
    super(null, flags, facets, declaringClass);
    this.parameterDefault = parameterDefault;
  }

  public BValue getParameterDefault() { return parameterDefault; }
}
