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
 * BOadrServiceSI provides service specific information about a 
 * registering VEN service.
 *
 */
@NiagaraType
@NiagaraProperties({
  // The service name is stored as free text, not as a BOadrServiceName. Any string is accepted,
  // including names outside that enum. Both properties are read-only and start empty.
  @NiagaraProperty(
    name = "oadrServiceName",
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
public class BOadrServiceSI
extends BComponent
{
 
////////////////////////////////////////////////////////////////
// Property "oadrServiceName"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the oadrServiceName.
   * @see com.garmetec.openadr.registerparty.BOadrServiceSI#getOadrServiceName
   * @see com.garmetec.openadr.registerparty.BOadrServiceSI#setOadrServiceName
   */
  public static final Property oadrServiceName = newProperty(Flags.READONLY, "", null);
  
  /**
   * Get the oadrServiceName.  AS defined by OADR profile specification
   * @see com.garmetec.openadr.registerparty.BOadrServiceSI#oadrServiceName
   */
  public String getOadrServiceName() { return getString(oadrServiceName); }
  
  /**
   * Set the oadrServiceName.  AS defined by OADR profile specification
   * @see com.garmetec.openadr.registerparty.BOadrServiceSI#oadrServiceName
   */
  public void setOadrServiceName(String v) { setString(oadrServiceName, v, null); }

  
  
////////////////////////////////////////////////////////////////
// Property "oadrInfo"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the oadrInfo.
   * @see com.garmetec.openadr.registerparty.BOadrServiceSI#getOadrInfo
   * @see com.garmetec.openadr.registerparty.BOadrServiceSI#setOadrInfo
   */
  public static final Property oadrInfo = newProperty(Flags.READONLY, new BOadrInfo(), null);
  
  /**
   * Get the oadrInfo.  OpenADRInfo is defined by the development agent implementing the VTN service.
   * Used to pass information on how the service is created.
   * @see com.garmetec.openadr.registerparty.BOadrServiceSI#oadrInfo
   */
  public BOadrInfo getOadrInfo() { return (BOadrInfo)get(oadrInfo); }
  
  /**
   * Set the oadrInfo.  OpenADRInfo is defined by the development agent implementing the VTN service.
   * Used to pass information on how the service is created.
   * @see com.garmetec.openadr.registerparty.BOadrServiceSI#oadrInfo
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
  public static final Type TYPE = Sys.loadType(BOadrServiceSI.class);
}
