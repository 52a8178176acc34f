/*
 * Defines a fixed two-value enum for a resource's linkage state: notLinked (0) and linked (1),
 * defaulting to notLinked.
 */
package com.garmetec.openadr.resource;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BLinkStatus is an enum that indicates the current linkage state of the resource.
 *
 */
@NiagaraType
@NiagaraEnum  
( 
  range =   
  {
    @Range("notLinked"),
    @Range("linked")    
  },
  defaultValue = "notLinked"
)
public final class BLinkStatus extends BFrozenEnum  
{
  public static final int NOT_LINKED  = 0;
  public static final int LINKED      = 1;

  public static final BLinkStatus notLinked = new BLinkStatus(NOT_LINKED);
  public static final BLinkStatus linked = new BLinkStatus(LINKED);

  // Resolves the ordinal through the range of the existing constants, so a valid ordinal yields
  // the matching singleton.
  public static BLinkStatus make(int ordinal)
  {
    return (BLinkStatus)notLinked.getRange().get(ordinal, false);
  }

  // Resolves a tag such as "linked" through the same range.
  public static BLinkStatus make(String tag)
  {
    return (BLinkStatus)notLinked.getRange().get(tag);
  }

  // Private so the two constants are the only instances.
  private BLinkStatus(int ordinal)
  {
    super(ordinal);
  }

  public static final BLinkStatus DEFAULT = notLinked;
  
  /**
   * Get the type.
   */
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLinkStatus.class);
}
