package com.garmetec.openadr.opt;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BOptValue defines enum values used to make request and response for
 * opt in/out of energy events.
 */
@NiagaraType
@NiagaraEnum(
  range = {
    @Range("optOut"),
    @Range("optIn")
  },
  defaultValue = "optIn"
)
public final class BOptValue extends BFrozenEnum  
{
  ////////////////////////////////////////////////////////////////
  // Ordinal Constants
  ////////////////////////////////////////////////////////////////
  
  /**
   * Static ordinal value for Opt Out
   */
  public static final int OPT_OUT = 0;
  
  /**
   * Static ordinal value for Opt In
   */
  public static final int OPT_IN = 1;

  /**
   * Static singleton instance for OPT_OUT
   */
  public static final BOptValue optOut = new BOptValue(0);

  /**
   * Static singleton instance for OPT_IN
   */
  public static final BOptValue optIn = new BOptValue(1);
  
  /**
   * We simply map this static make method up to the singleton
   * instance of the Range instance from one of our static
   * fields above.
   */
  public static BOptValue make(int ordinal) 
  { 
    // Ordinal 0 is optOut and 1 is optIn. The default, optIn, is therefore not ordinal 0.
    return (BOptValue)optOut.getRange().get(ordinal, false); 
  }

  /**
   * We simply map this static make method up to the singleton
   * instance of the Range instance from one of our static
   * fields above.
   */
  public static BOptValue make(String tag) 
  { 
    // Tags are "optOut" and "optIn", spelled as in the @Range list.
    return (BOptValue)optOut.getRange().get(tag); 
  }

  /** 
   * Private constructor - all instances can be referenced
   * using the static singletons.
   */
  private BOptValue(int ordinal) { super(ordinal); }

  /**
   * Return one of the Range static instances of
   * this enum which is the default value.
   */
  public static final BOptValue DEFAULT = BOptValue.optIn;

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////  
  
  public Type getType() { return TYPE; }

  /**
   * Return Sys loaded static instance of Type.
   * This call is deferred until first access is made.
   */
  public static final Type TYPE = Sys.loadType(BOptValue.class);
}
