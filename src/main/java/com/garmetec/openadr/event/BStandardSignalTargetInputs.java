package com.garmetec.openadr.event;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A signal name and type picked from the fixed enums. getMatchingStandardEventSignal compares
 * their raw tags, trimmed, against incoming signals. doAddStandardSignalTargets instead copies
 * their display text into a BCustomSignalTargetInputs, so the added target holds text, not enums.
 */
@NiagaraType
@NiagaraProperties
(
  {
    @NiagaraProperty
    (
      name = "signalName",
      type = "BSignalName",
      defaultValue = "BSignalName.DEFAULT"
    ),
    @NiagaraProperty
    (
      name = "signalType",
      type = "BSignalType",
      defaultValue = "BSignalType.DEFAULT"
    )    
  }
)
public class BStandardSignalTargetInputs
  extends BComponent
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  /*@ $com.garmetec.openadr.event.BStandardSignalTargetInputs(2032986336)1.0$ @*/
  
  //region Property "signalName"
  
  /**
   * Slot for the {@code signalName} property.
   * @see #getSignalName
   * @see #setSignalName
   */
  public static final Property signalName = newProperty(0, BSignalName.DEFAULT, null);
  
  /**
   * Get the {@code signalName} property.
   * @see #signalName
   */
  public BSignalName getSignalName() {return (BSignalName)get(signalName);}
  
  /**
   * Set the {@code signalName} property.
   * @see #signalName
   */
  public void setSignalName(BSignalName v) {set(signalName, v, null);}
  
  //endregion Property "signalName"
  
  //region Property "signalType"
  
  /**
   * Slot for the {@code signalType} property.
   * @see #getSignalType
   * @see #setSignalType
   */
  public static final Property signalType = newProperty(0, BSignalType.DEFAULT, null);
  
  /**
   * Get the {@code signalType} property.
   * @see #signalType
   */
  public BSignalType getSignalType() {return (BSignalType)get(signalType);}
  
  /**
   * Set the {@code signalType} property.
   * @see #signalType
   */
  public void setSignalType(BSignalType v) {set(signalType, v, null);}
  
  //endregion Property "signalType"
  
  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStandardSignalTargetInputs.class);
  
  //endregion Type

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
