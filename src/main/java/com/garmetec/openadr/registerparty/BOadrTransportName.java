/*
 * Niagara struct holding one read-only string, the transport name, which defaults to "simpleHttp";
 * the getter and setter read and write that single property.
 */
package com.garmetec.openadr.registerparty;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BStruct;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperty(
  name = "transportName",
  type = "String",
  defaultValue = "simpleHttp",
  flags = Flags.READONLY
)
public final class BOadrTransportName extends BStruct
{
 
  public String getTransportName()
  {
    return getString(transportName);
  }
  
  public void setTransportName(String value)
  {
    setString(transportName, value, null);
  }
  
  public Type getType()
  {
    return TYPE;
  }
  
  /**
   * This default must match the annotation's defaultValue, both "simpleHttp".
   */
  public static final Property transportName = newProperty(Flags.READONLY, "simpleHttp", null);
  public static final Type TYPE = Sys.loadType(BOadrTransportName.class);
}
