/*
 * Defines a fixed two-value run-mode enum, auto (0) and manual (1), with auto as the default.
 */
package com.garmetec.openadr.resource;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraEnum  
( 
  range =   
  {
    @Range("auto"),
    @Range("manual")    
  },
  defaultValue = "auto"
)
public final class BRunMode extends BFrozenEnum  
{
  public static final int AUTO     = 0;
  public static final int MANUAL   = 1;

  public static final BRunMode auto = new BRunMode(AUTO);
  public static final BRunMode manual = new BRunMode(MANUAL);

  // Resolves an ordinal through the range of the existing constants and returns the matching
  // singleton.
  public static BRunMode make(int ordinal)
  {
    return (BRunMode)auto.getRange().get(ordinal, false);
  }

  // Resolves a tag such as "manual" the same way.
  public static BRunMode make(String tag)
  {
    return (BRunMode)auto.getRange().get(tag);
  }

  // Private so auto and manual are the only instances.
  private BRunMode(int ordinal)
  {
    super(ordinal);
  }

  public static final BRunMode DEFAULT = BRunMode.auto;
  
  /**
   * Get the type.
   */
  @Override
public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRunMode.class);
}
