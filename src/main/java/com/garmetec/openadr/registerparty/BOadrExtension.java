package com.garmetec.openadr.registerparty;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Holds one named extension and its key/value info. Both are read-only and start empty.
 */
@NiagaraType
@NiagaraProperties({
  // oadrInfo is a BStruct, so each extension carries its own embedded copy.
  @NiagaraProperty(
    name = "oadrExtensionName",
    type = "String",
    defaultValue = "",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "oadrInfo",
    type = "BOadrInfo",
    defaultValue = "new BOadrInfo()",
    flags = Flags.READONLY
    )
}
)
public class BOadrExtension
extends BComponent
{

////////////////////////////////////////////////////////////////
// Property "oadrExtensionName"
////////////////////////////////////////////////////////////////

  
  /**
   * Slot for the oadrExtensionName.
   * @see com.garmetec.openadr.registerparty.BOadrExtension#getOadrExtensionName
   * @see com.garmetec.openadr.registerparty.BOadrExtension#setOadrExtensionName
   */
  public static final Property oadrExtensionName = newProperty(Flags.READONLY, "", null);
  
  /**
   * Get the oadrExtensionName.
   * @see com.garmetec.openadr.registerparty.BOadrExtension#oadrExtensionName
   */
  public String getOadrExtensionName() { return getString(oadrExtensionName); }
  
  /**
   * Set the oadrExtensionName.
   * @see com.garmetec.openadr.registerparty.BOadrExtension#oadrExtensionName
   */
  public void setOadrExtensionName(String v) { setString(oadrExtensionName, v, null); }

////////////////////////////////////////////////////////////////
// Property "oadrInfo"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the oadrInfo.
   * @see com.garmetec.openadr.registerparty.BOadrExtension#getOadrInfo
   * @see com.garmetec.openadr.registerparty.BOadrExtension#setOadrInfo
   */
  public static final Property oadrInfo = newProperty(Flags.READONLY, new BOadrInfo(), null);
  
  /**
   * Get the oadrInfo.
   * @see com.garmetec.openadr.registerparty.BOadrExtension#oadrInfo
   */
  public BOadrInfo getOadrInfo() { return (BOadrInfo)get(oadrInfo); }
  
  /**
   * Set the oadrInfo.
   * @see com.garmetec.openadr.registerparty.BOadrExtension#oadrInfo
   */
  public void setOadrInfo(BOadrInfo v) { set(oadrInfo, v, null); }


////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  
  /**
   * Return Sys loaded static instance of Type.
   * This call is deferred until first access is made.
   */
  public static final Type TYPE = Sys.loadType(BOadrExtension.class);
}
