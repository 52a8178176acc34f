/*
 * Defines the two fixed values, always and never, that BOadrEvent keeps in its read-only
 * oadrResponseRequired property, with always as the default.
 */
package com.garmetec.openadr.event;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraEnum(
  range = 
  { 
    @Range("always"),
    @Range("never")
  },
  defaultValue = "always"
)
public final class BResponseRequired
  extends BFrozenEnum
{
  // Ordinals must follow the order of the @Range tags above: 0 is "always" and 1 is "never".
  public static final int ALWAYS = 0;
  public static final int NEVER = 1;

  public static final BResponseRequired always = new BResponseRequired(ALWAYS); 
  public static final BResponseRequired never = new BResponseRequired(NEVER); 
  
  // Looks the value up in the enum range built from the @Range tags; any instance's range serves,
  // so always is only the entry point.
  public static BResponseRequired make(int ordinal)
  {
    return (BResponseRequired)always.getRange().get(ordinal, false);
  }
  
  public static BResponseRequired make(String tag)
  {
    return (BResponseRequired)always.getRange().get(tag);
  }
  
  private BResponseRequired(int ordinal) { super(ordinal); }
  
  public static final BResponseRequired DEFAULT = always;
  
  /**  
   * @return the type (class) for this type instance.
   */  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BResponseRequired.class);
}
