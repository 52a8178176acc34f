package com.garmetec.openadr.event;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperty(
  name = "oadrResponseRequired",
  type = "BResponseRequired",
  defaultValue = "BResponseRequired.always",
  flags = Flags.READONLY
)
public class BOadrEvent
  extends BComponent
  implements Comparable<BOadrEvent> {
  /*-
   class BOadrEvent
   {
   properties
   {
   oadrResponseRequired : BResponseRequired
   {
   flags = readonly
   default = BResponseRequired.always
   }
   }
   }
   -*/
  
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  /*@ $com.garmetec.openadr.event.BOadrEvent.oadrResponseRequired(1780629646)1.0$ @*/
  
  public void clear() {}
  
  //region Property "oadrResponseRequired"
  
  public static final Property oadrResponseRequired = newProperty(Flags.READONLY, BResponseRequired.always, null);
  
  public BResponseRequired getOadrResponseRequired() {return (BResponseRequired)get(oadrResponseRequired);}

  public void setOadrResponseRequired(BResponseRequired v) {set(oadrResponseRequired, v, null);}
  
  //endregion Property "oadrResponseRequired"
  
  //region Type
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOadrEvent.class);
  
  //endregion Type
  
  // BOadrEvent: use the 'activePeriod.far' time for sorting BOadrEvents
  @Override
  public int compareTo(BOadrEvent o) {
    // Both events must hold a child named eiEvent of type BEiEvent with an active period, or the
    // cast or the chained calls fail and the whole sort aborts.
    BEiEvent thisEiEvent = (BEiEvent)get("eiEvent");
    BEiEvent inEiEvent = (BEiEvent)o.get("eiEvent");
    // Sorts ascending, so the event with the earliest calculated far start comes first. Equal
    // starts compare as 0 and keep no defined order between them.
    return thisEiEvent.getEiActivePeriod().getCalculatedFarStart().compareTo(inEiEvent.getEiActivePeriod().getCalculatedFarStart());
  }
  
  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
