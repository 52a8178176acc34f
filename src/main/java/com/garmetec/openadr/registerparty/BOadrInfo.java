package com.garmetec.openadr.registerparty;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BStruct;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BOadrInfo provides additional information or configuration by the registering service
 * or server.
 *
 */
@NiagaraType
@NiagaraProperties({
  // A single key/value pair, both strings, read-only and empty by default. As a BStruct it lives
  // inside BOadrExtension and BOadrServiceSI as a value, not as a separate component.
  @NiagaraProperty(
    name = "oadrKey",
    type = "String",
    defaultValue = "",
    flags = Flags.READONLY
    ),
  @NiagaraProperty(
    name = "oadrValue",
    type = "String",
    defaultValue = "",
    flags = Flags.READONLY
    )
}
)
public class BOadrInfo
extends BStruct
{

////////////////////////////////////////////////////////////////
// Property "oadrKey"
////////////////////////////////////////////////////////////////
 
 /**
  * Slot for the oadrKey.
  * @see com.garmetec.openadr.registerparty.BOadrInfo#getOadrKey
  * @see com.garmetec.openadr.registerparty.BOadrInfo#setOadrKey
  */
 public static final Property oadrKey = newProperty(Flags.READONLY, "", null);
 
 /**
  * Get the oadrKey.  Information or configuration provided by the registering service or server.
  * @see com.garmetec.openadr.registerparty.BOadrInfo#oadrKey
  */
 public String getOadrKey() { return getString(oadrKey); }
 
 /**
  * Set the oadrKey.  Information or configuration provided by the registering service or server.
  * @see com.garmetec.openadr.registerparty.BOadrInfo#oadrKey
  */
 public void setOadrKey(String v) { setString(oadrKey, v, null); }
 
////////////////////////////////////////////////////////////////
// Property "oadrValue"
////////////////////////////////////////////////////////////////

 /**
  * Slot for the oadrValue.
  * @see com.garmetec.openadr.registerparty.BOadrInfo#getOadrValue
  * @see com.garmetec.openadr.registerparty.BOadrInfo#setOadrValue
  */
 public static final Property oadrValue = newProperty(Flags.READONLY, "", null);
 
 /**
  * Get the oadrValue.  Information or configuration provided by the registering service or server.
  * @see com.garmetec.openadr.registerparty.BOadrInfo#oadrValue
  */
 public String getOadrValue() { return getString(oadrValue); }
 
 /**
  * Set the oadrValue.  Information or configuration provided by the registering service or server.
  * @see com.garmetec.openadr.registerparty.BOadrInfo#oadrValue
  */
 public void setOadrValue(String v) { setString(oadrValue, v, null); }

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }  
  /**
   * Return Sys loaded static instance of Type.
   * This call is deferred until first access is made.
   */
  public static final Type TYPE = Sys.loadType(BOadrInfo.class);

}
