package com.garmetec.openadr.registerparty;

import com.garmetec.openadr.event.BEiResponse;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BCreatedPartyRegistration is the result of successful oadrRegisterParty Request made 
 * to the OpenADR server.
 *
 */
@NiagaraType
@NiagaraProperties({
  // Only eiResponse has no flags. registrationId, venId and vtnId are read-only and start empty.
  // The poll frequency is read-only too and starts at 10 seconds. Read-only stops user edits; the
  // values are filled through the setters.
  @NiagaraProperty(
    name = "eiResponse",
    type = "BEiResponse",
    defaultValue = "new BEiResponse()",
    flags = 0x0
    ),
  @NiagaraProperty(
    name = "registrationId",
    type = "String",
    defaultValue = "",
    flags = Flags.READONLY
    ),
  @NiagaraProperty(
    name = "venId",
    type = "String",
    defaultValue = "",
    flags = Flags.READONLY
    ),
  @NiagaraProperty(
    name = "vtnId",
    type = "String",
    defaultValue = "",
    flags = Flags.READONLY
    ),
  @NiagaraProperty(
    name = "oadrRequestedOadrPollFreq",
    type = "BRelTime",
    defaultValue = "BRelTime.makeSeconds(10)",
    flags = Flags.READONLY
    )
}
)
public class BCreatedPartyRegistration 
  extends BComponent
{

////////////////////////////////////////////////////////////////
// Property "eiResponse"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the eiResponse.
   * @see com.garmetec.openadr.registerparty.BCreatedPartyRegistration#getEiResponse
   * @see com.garmetec.openadr.registerparty.BCreatedPartyRegistration#setEiResponse
   */
  public static final Property eiResponse = newProperty(0, new BEiResponse(), null);
  
  /**
   * Get the eiResponse.
   * @see com.garmetec.openadr.registerparty.BCreatedPartyRegistration#eiResponse
   */
  public BEiResponse getEiResponse() { return (BEiResponse)get(eiResponse); }
  
  /**
   * Set the eiResponse.
   * @see com.garmetec.openadr.registerparty.BCreatedPartyRegistration#eiResponse
   */
  public void setEiResponse(BEiResponse v) { set(eiResponse, v, null); }

//////////////////////////////////////////////////////////////
// Property "registrationId"
//////////////////////////////////////////////////////////////
  
  /**
   * Slot for the registrationId.
   * @see com.garmetec.openadr.registerparty.BCreatedPartyRegistration#getRegistrationId
   * @see com.garmetec.openadr.registerparty.BCreatedPartyRegistration#setRegistrationId
   */
  public static final Property registrationId = newProperty(Flags.READONLY, "", null);
  
  /**
   * Get the registrationId.
   * @see com.garmetec.openadr.registerparty.BCreatedPartyRegistration#registrationId
   */
  public String getRegistrationId() { return getString(registrationId); }
  
  /**
   * Set the registrationId.
   * @see com.garmetec.openadr.registerparty.BCreatedPartyRegistration#registrationId
   */
  public void setRegistrationId(String v) { setString(registrationId, v, null); }

  
////////////////////////////////////////////////////////////////
// Property "venId"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the venId.
   * @see com.garmetec.openadr.registerparty.BCreatedPartyRegistration#getVenId
   * @see com.garmetec.openadr.registerparty.BCreatedPartyRegistration#setVenId
   */
  public static final Property venId = newProperty(Flags.READONLY, "", null);
  
  /**
   * Get the venId.
   * @see com.garmetec.openadr.registerparty.BCreatedPartyRegistration#venId
   */
  public String getVenId() { return getString(venId); }
  
  /**
   * Set the venId.
   * @see com.garmetec.openadr.registerparty.BCreatedPartyRegistration#venId
   */
  public void setVenId(String v) { setString(venId, v, null); }



////////////////////////////////////////////////////////////////
// Property "vtnId"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the vtnId.
   * @see com.garmetec.openadr.registerparty.BCreatedPartyRegistration#getVtnId
   * @see com.garmetec.openadr.registerparty.BCreatedPartyRegistration#setVtnId
   */
  public static final Property vtnId = newProperty(Flags.READONLY, "", null);
  
  /**
   * Get the vtnId.
   * @see com.garmetec.openadr.registerparty.BCreatedPartyRegistration#vtnId
   */
  public String getVtnId() { return getString(vtnId); }
  
  /**
   * Set the vtnId.
   * @see com.garmetec.openadr.registerparty.BCreatedPartyRegistration#vtnId
   */
  public void setVtnId(String v) { setString(vtnId, v, null); }
  
  
  
  
//////////////////////////////////////////////////////////////
// Property "oadrRequestedOadrPollFreq"
//////////////////////////////////////////////////////////////

  /**
   * Slot for the oadrRequestedOadrPollFreq.
   * @see com.garmetec.openadr.registerparty.BCreatedPartyRegistration#getOadrRequestedOadrPollFreq
   * @see com.garmetec.openadr.registerparty.BCreatedPartyRegistration#setOadrRequestedOadrPollFreq
   */
  public static final Property oadrRequestedOadrPollFreq = newProperty(Flags.READONLY, 
                                                                        BRelTime.makeSeconds(10), null);
  
  /**
   * Get the oadrRequestedOadrPollFreq.
   * @see com.garmetec.openadr.registerparty.BCreatedPartyRegistration#oadrRequestedOadrPollFreq
   */
  public BRelTime getOadrRequestedOadrPollFreq() { return (BRelTime)get(oadrRequestedOadrPollFreq); }
  
  /**
   * Set the oadrRequestedOadrPollFreq.
   * @see com.garmetec.openadr.registerparty.BCreatedPartyRegistration#oadrRequestedOadrPollFreq
   */
  public void setOadrRequestedOadrPollFreq(BRelTime v) { set(oadrRequestedOadrPollFreq, v, null); }
  
  

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  
  /**
   * Return Sys loaded static instance of Type.
   * This call is deferred until first access is made.
   */
  public static final Type TYPE = Sys.loadType(BCreatedPartyRegistration.class);
  
  ///////////////////////////////////////////////////////////////
  // Clean CreatedPartyRegistration
  ///////////////////////////////////////////////////////////////

  public void clean()
  {
    // The existing eiResponse child is cleared in place rather than replaced, so it stays the same
    // object.
    getEiResponse().clear();
    // The three ids and the poll frequency return to the values of a newly created component.
    this.setRegistrationId("");
    this.setVenId("");
    this.setVtnId("");
    this.setOadrRequestedOadrPollFreq(BRelTime.makeSeconds(10));
  }
}
