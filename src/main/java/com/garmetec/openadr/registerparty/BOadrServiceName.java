/*
 * Niagara frozen enum naming five OpenADR services, with OadrPoll as the default; each int
 * constant equals the ordinal of the singleton with the same name and its position in the range
 * annotation.
 */
package com.garmetec.openadr.registerparty;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraEnum(
    range = {
      @Range("EiEvent"),
      @Range("EiOpt"),
      @Range("EiReport"),
      @Range("EiRegisterParty"),
      @Range("OadrPoll")
    },
    defaultValue = "OadrPoll"
)
public final class BOadrServiceName extends BFrozenEnum
{
  ////////////////////////////////////////////////////////////////
  // Ordinal Constants
  ////////////////////////////////////////////////////////////////
  public static final int EI_EVENT = 0;
  
  public static final int EI_OPT = 1;
  
  public static final int EI_REPORT = 2;
  
  public static final int EI_REGISTER_PARTY = 3;
  
  public static final int OADR_POLL = 4;
  

  ////////////////////////////////////////////////////////////////
  // Singleton instances
  ////////////////////////////////////////////////////////////////  
  public static final BOadrServiceName EiEvent = new BOadrServiceName(0);
 
  public static final BOadrServiceName EiOpt = new BOadrServiceName(1);
  
  public static final BOadrServiceName EiReport = new BOadrServiceName(2);
  
  public static final BOadrServiceName EiRegisterParty = new BOadrServiceName(3);
  
  public static final BOadrServiceName OadrPoll = new BOadrServiceName(4);
 

  // Looks up the singleton by ordinal in the shared range, so make(2) returns EiReport; the range
  // is reached through EiEvent, but every instance shares it.
  public static BOadrServiceName make(int ordinal) 
  { 
    return (BOadrServiceName)EiEvent.getRange().get(ordinal, false); 
  }

  // Looks up by tag, which must be one of the range names, such as "EiRegisterParty".
  public static BOadrServiceName make(String tag) 
  { 
    return (BOadrServiceName)EiEvent.getRange().get(tag); 
  }

  // The private constructor keeps the five static instances the only ones.
  private BOadrServiceName(int ordinal) { super(ordinal); }

  // Matches the annotation's default, ordinal 4.
  public static final BOadrServiceName DEFAULT = BOadrServiceName.OadrPoll;

  
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////  

  public Type getType() { return TYPE; }

  /**
   * Return Sys loaded static instance of Type.
   * This call is deferred until first access is made.
   */
  public static final Type TYPE = Sys.loadType(BOadrServiceName.class);
}
