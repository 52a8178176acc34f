package com.garmetec.openadr.event;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Parameter for the addCustomSignalTargets action. Both strings are copied verbatim into a new
 * target.
 */
@NiagaraType
@NiagaraProperties({
  // The name starts as "x-" for the user to complete. Matching later trims it and ignores case, so
  // "X-foo " matches "x-foo".
  @NiagaraProperty(name = "signalName", type = "String", defaultValue = "x-"),
  @NiagaraProperty(name = "signalType", type = "String", defaultValue = "")
})
public class BCustomSignalTargetInputs extends BComponent {


  /**
   * Slot for the {@code signalName} property.
   */
  public static final Property signalName = newProperty(0, "x-", null);

  /**
   * Get the {@code signalName} property.
   *
   * @see com.garmetec.openadr.event.BCustomSignalTargetInputs#signalName
   */
  public String getSignalName() {return getString(signalName);}

  /**
   * Set the {@code signalName} property.
   *
   * @see com.garmetec.openadr.event.BCustomSignalTargetInputs#signalName
   */
  public void setSignalName(String v) {setString(signalName, v, null);}

  /**
   * Slot for the {@code signalType} property.
   */
  public static final Property signalType = newProperty(0,"", null);

  /**
   * Get the {@code signalType} property.
   *
   * @see com.garmetec.openadr.event.BCustomSignalTargetInputs#signalType
   */
  public String getSignalType() {return getString(signalType);}

  /**
   * Set the {@code signalType} property.
   *
   * @see com.garmetec.openadr.event.BCustomSignalTargetInputs#signalType
   */
  public void setSignalType(String v) {setString(signalType, v, null);}

  //region Type

  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BCustomSignalTargetInputs.class);
  //endregion Type

}
