/*
 * Names the signal kinds an event signal can carry, as a fixed Niagara enum of ten tags that
 * defaults to simple. BSignal and BStandardSignalTargetInputs hold it as a property.
 * BSignalTargets compares its tag text, trimmed and ignoring case, with the name in each received
 * event signal.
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
    @Range("simple"),             //SIMPLE
    @Range("electricity_price"),  //ELECTRICITY_PRICE
    @Range("energy_price"),       //ENERGY_PRICE
    @Range("demand_charge"),      //DEMAND_CHARGE
    @Range("bid_price"),          //BID_PRICE
    @Range("bid_load"),           //BID_LOAD
    @Range("bid_energy"),         //BID_ENERGY
    @Range("charge_state"),       //CHARGE_STATE
    @Range("load_dispatch"),      //LOAD_DISPATCH
    @Range("load_control"),       //LOAD_CONTROL
  },
  defaultValue = "simple"
)
public final class BSignalName
  extends BFrozenEnum
{
  // Each constant is the position of its tag in the @Range list, so reordering, inserting or
  // dropping a tag shifts every later ordinal and must be mirrored here; for example LOAD_CONTROL
  // is 9 because "load_control" is the tenth entry.
  public static final int SIMPLE = 0;
  public static final int ELECTRICITY_PRICE = 1;
  public static final int ENERGY_PRICE = 2;
  public static final int DEMAND_CHARGE = 3;
  public static final int BID_PRICE = 4;
  public static final int BID_LOAD = 5;
  public static final int BID_ENERGY = 6;
  public static final int CHARGE_STATE = 7;
  public static final int LOAD_DISPATCH = 8;
  public static final int LOAD_CONTROL = 9;
  
  public static final BSignalName simple = new BSignalName(SIMPLE);
  public static final BSignalName electricity_price = new BSignalName(ELECTRICITY_PRICE);
  public static final BSignalName energy_price = new BSignalName(ENERGY_PRICE);
  public static final BSignalName demand_charge = new BSignalName(DEMAND_CHARGE);
  public static final BSignalName bid_price = new BSignalName(BID_PRICE);
  public static final BSignalName bid_load = new BSignalName(BID_LOAD);
  public static final BSignalName bid_energy = new BSignalName(BID_ENERGY);
  public static final BSignalName charge_state = new BSignalName(CHARGE_STATE);
  public static final BSignalName load_dispatch = new BSignalName(LOAD_DISPATCH);
  public static final BSignalName load_control = new BSignalName(LOAD_CONTROL);

  public static BSignalName make(int ordinal)
  {
    return (BSignalName)simple.getRange().get(ordinal, false);
  }
  
  // The tag must be one of the @Range strings as spelled there, such as "electricity_price",
  // because the lookup is made against that range.
  public static BSignalName make(String tag)
  {
    return (BSignalName)simple.getRange().get(tag);
  }
  
  private BSignalName(int ordinal) { super(ordinal); }
  
  // Same instance as simple, matching the annotation's defaultValue.
  public static final BSignalName DEFAULT = simple;
  
  /**
   * @return the type (class) for this type instance.
   */
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSignalName.class);
}
