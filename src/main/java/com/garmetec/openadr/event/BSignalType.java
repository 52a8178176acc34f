/*
 * Lists the signal types an event signal may use, as a fixed Niagara enum of eleven tags that
 * defaults to level; the x_ tags sit after the seven plain ones. BSignal and
 * BStandardSignalTargetInputs store it. BSignalTargets matches its tag against each received
 * signal's type after trimming, with case counting, so the tag spelling here has to equal what
 * arrives in events.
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
    @Range("level"),                        //LEVEL
    @Range("price"),                        //PRICE
    @Range("priceRelative"),                //PRICE_RELATIVE
    @Range("priceMultiplier"),              //PRICE_MULTIPLIER
    @Range("setpoint"),                     //SETPOINT
    @Range("delta"),                        //DELTA
    @Range("multiplier"),                   //MULTIPLIER
    @Range("x_loadControlCapacity"),        //X_LOAD_CONTROL_CAPACITY
    @Range("x_loadControlLevelOffset"),     //X_LOAD_CONTROL_LEVEL_OFFSET
    @Range("x_loadControlPercentOffset"),   //X_LOAD_CONTROL_PERCENT_OFFSET
    @Range("x_loadControlSetpoint"),        //X_LOAD_CONTROL_SETPOINT
  },
  defaultValue = "level"
)
public final class BSignalType
  extends BFrozenEnum
{
  // Ordinals mirror the @Range order: X_LOAD_CONTROL_SETPOINT is 10 because
  // "x_loadControlSetpoint" is the eleventh tag, and a tag added in the middle would renumber
  // everything after it.
  public static final int LEVEL = 0;
  public static final int PRICE = 1;
  public static final int PRICE_RELATIVE = 2;
  public static final int PRICE_MULTIPLIER = 3;
  public static final int SETPOINT = 4;
  public static final int DELTA = 5;
  public static final int MULTIPLIER = 6;
  public static final int X_LOAD_CONTROL_CAPACITY = 7;
  public static final int X_LOAD_CONTROL_LEVEL_OFFSET = 8;
  public static final int X_LOAD_CONTROL_PERCENT_OFFSET = 9;
  public static final int X_LOAD_CONTROL_SETPOINT = 10;
  
  public static final BSignalType level = new BSignalType(LEVEL);
  public static final BSignalType price = new BSignalType(PRICE);
  public static final BSignalType priceRelative = new BSignalType(PRICE_RELATIVE);
  public static final BSignalType priceMultiplier = new BSignalType(PRICE_MULTIPLIER);
  public static final BSignalType setpoint = new BSignalType(SETPOINT);
  public static final BSignalType delta = new BSignalType(DELTA);
  public static final BSignalType multiplier = new BSignalType(MULTIPLIER);
  public static final BSignalType x_loadControlCapacity = new BSignalType(X_LOAD_CONTROL_CAPACITY);
  public static final BSignalType x_loadControlLevelOffset = new BSignalType(X_LOAD_CONTROL_LEVEL_OFFSET);
  public static final BSignalType x_loadControlPercentOffset = new BSignalType(X_LOAD_CONTROL_PERCENT_OFFSET);
  public static final BSignalType x_loadControlSetpoint = new BSignalType(X_LOAD_CONTROL_SETPOINT);

  // Resolves the ordinal through the range of the level instance; which instance is used makes no
  // difference, since the range belongs to the enum type.
  public static BSignalType make(int ordinal)
  {
    return (BSignalType)level.getRange().get(ordinal, false);
  }
  
  // Tags are the mixed-case strings of the @Range list, such as "priceRelative", and
  // doAddStandardSignalTargets copies that same tag text into a custom target for later matching.
  public static BSignalType make(String tag)
  {
    return (BSignalType)level.getRange().get(tag);
  }
  
  private BSignalType(int ordinal) { super(ordinal); }
  
  public static final BSignalType DEFAULT = level;
  
  /**
   * @return the type (class) for this type instance.
   */
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSignalType.class);
  
}
