/*
 * Component holding two string properties, a signal name and a signal type, both empty by default
 * and each read and written through its own getter and setter.
 */
package com.garmetec.openadr.util;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperties({@NiagaraProperty(
  name = "signalName",
  type = "String",
  defaultValue = ""
), @NiagaraProperty(
  name = "signalType",
  type = "String",
  defaultValue = ""
)})
public class BActiveEiEventSignalInputs
  extends BComponent
{
//////////////////////////////////////////////////////////////////////////
// Property "signalName"
//////////////////////////////////////////////////////////////////////////

  public static final Property signalName = newProperty(0, "", null);

  public String getSignalName()
  {
    // Returns the stored name, or the empty default if never set.
    return getString(signalName);
  }

  // The null context argument writes the value with no extra context attached.
  public void setSignalName(String v)
  {
    setString(signalName, v, null);
  }

//////////////////////////////////////////////////////////////////////////
// Property "signalType"
//////////////////////////////////////////////////////////////////////////

  public static final Property signalType = newProperty(0, "", null);

  public String getSignalType()
  {
    // Returns the stored type, or the empty default if never set.
    return getString(signalType);
  }

  // Same null-context write as the name setter.
  public void setSignalType(String v)
  {
    setString(signalType, v, null);
  }

//////////////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////////////

  @Override
  public Type getType()
  {
    return TYPE;
  }

  // Loaded once from this class; getType returns it for every instance.
  public static final Type TYPE = Sys.loadType(BActiveEiEventSignalInputs.class);
}
