package com.garmetec.openadr.registerparty;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * ProfileName reads "2.0a" until set. The slot name starts with a capital letter, so lookups must
 * use "ProfileName" as written.
 */
@NiagaraType
@NiagaraProperty(
    name = "ProfileName",
    type = "String",
    defaultValue = "2.0a",
    flags = Flags.READONLY
)
public class BOadrProfile
extends BComponent
{

////////////////////////////////////////////////////////////////
// Property "ProfileName"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the ProfileName.
   * @see com.garmetec.openadr.registerparty.BOadrProfile#getProfileName
   * @see com.garmetec.openadr.registerparty.BOadrProfile#setProfileName
   */
  public static final Property ProfileName = newProperty(Flags.READONLY, "2.0a", null);
  
  /**
   * Get the ProfileName.
   * @see com.garmetec.openadr.registerparty.BOadrProfile#ProfileName
   */
  public String getProfileName() { return getString(ProfileName); }
  
  /**
   * Set the ProfileName.
   * @see com.garmetec.openadr.registerparty.BOadrProfile#ProfileName
   */
  public void setProfileName(String v) { setString(ProfileName, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  
  /**
   * Return Sys loaded static instance of Type.
   * This call is deferred until first access is made.
   */
  public static final Type TYPE = Sys.loadType(BOadrProfile.class);
}
