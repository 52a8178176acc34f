package com.garmetec.openadr.event;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * One signal target. Name and type identify which incoming event signal it matches; the comparison
 * is trimmed and ignores case. The ID, current value and interval are read-only runtime results
 * that clear resets to "", 0.0 and zero times.
 */
@NiagaraType
@NiagaraProperties({
  // Name and type are declared writable. The add actions lock them read-only on each new instance
  // only after copying the values in.
  @NiagaraProperty(name = "signalName", type = "String", defaultValue = ""),
  @NiagaraProperty(name = "signalType", type = "String", defaultValue = ""),
  @NiagaraProperty(name = "signalID", type = "String", defaultValue = "", flags = Flags.READONLY),
  @NiagaraProperty(name = "currentValue", type = "float", defaultValue = "0.0f", flags = Flags.READONLY),
  @NiagaraProperty(name = "signalInterval", type = "BSignalInterval", defaultValue = "new BSignalInterval()", flags = Flags.READONLY)
})

public class BActiveEiEventSignal extends BComponent {


  /**
   * Slot for the {@code signalName} property.
   */
  public static final Property signalName = newProperty(0, "", null);

  /**
   * Get the {@code signalName} property.
   *
   * @see com.garmetec.openadr.event.BActiveEiEventSignal#signalName
   */
  public String getSignalName() {return getString(signalName);}

  /**
   * Set the {@code signalName} property.
   *
   * @see com.garmetec.openadr.event.BActiveEiEventSignal#signalName
   */
  public void setSignalName(String v) {setString(signalName, v, null);}

  /**
   * Slot for the {@code signalType} property.
   */
  public static final Property signalType = newProperty(0, "", null);

  /**
   * Get the {@code signalType} property.
   *
   * @see com.garmetec.openadr.event.BActiveEiEventSignal#signalType
   */
  public String getSignalType() {return getString(signalType);}

  /**
   * Set the {@code signalType} property.
   *
   * @see com.garmetec.openadr.event.BActiveEiEventSignal#signalType
   */
  public void setSignalType(String v) {setString(signalType, v, null);}

  /**
   * Slot for the {@code signalID} property.
   */
  public static final Property signalID = newProperty(Flags.READONLY, "", null);

  /**
   * Get the {@code signalID} property.
   *
   * @see com.garmetec.openadr.event.BActiveEiEventSignal#signalID
   */
  public String getSignalID() {return getString(signalID);}

  /**
   * Set the {@code signalID} property.
   *
   * @see com.garmetec.openadr.event.BActiveEiEventSignal#signalID
   */
  public void setSignalID(String v) {setString(signalID, v, null);}

  /**
   * Slot for the {@code currentValue} property.
   */
  public static final Property currentValue = newProperty(Flags.READONLY, 0.0f, null);

  /**
   * Get the {@code currentValue} property.
   *
   * @see com.garmetec.openadr.event.BActiveEiEventSignal#currentValue
   */
  public float getCurrentValue() {return getFloat(currentValue);}

  /**
   * Set the {@code currentValue} property.
   *
   * @see com.garmetec.openadr.event.BActiveEiEventSignal#currentValue
   */
  public void setCurrentValue(float v) {setFloat(currentValue, v, null);}

  /**
   * Slot for the {@code signalInterval} property.
   */
  public static final Property signalInterval = newProperty(Flags.READONLY, new BSignalInterval(), null);

  /**
   * Get the {@code signalInterval} property.
   *
   * @see com.garmetec.openadr.event.BActiveEiEventSignal#signalInterval
   */
  public BSignalInterval getSignalInterval() {return (BSignalInterval)get(signalInterval);}

  /**
   * Set the {@code signalInterval} property.
   *
   * @see com.garmetec.openadr.event.BActiveEiEventSignal#signalInterval
   */
  public void setSignalInterval(BSignalInterval v) {set(signalInterval, v, null);}

  //region Type

  @Override
  public Type getType() { return TYPE; }

  // Registers this class with the Niagara type system.
  public static final Type TYPE = Sys.loadType(BActiveEiEventSignal.class);
  //endregion Type

}
