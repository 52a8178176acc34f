package com.garmetec.openadr.event;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/*-
 class BOadrEvent2B
 {
 }
 -*/
@NiagaraType
public class BOadrEvent2B
  extends BVenEvents
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  /*@ $com.garmetec.openadr.event.BOadrEvent2B(2979906276)1.0$ @*/
  
  //region Type
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOadrEvent2B.class);
  
  //endregion Type
  
  //region Icon
  
  @Override
  public BIcon getIcon() { return icon; }
  
  /**
   * This icon is all that differs from BOadrEvent2A. Neither class adds behaviour to BVenEvents,
   * so only the type tells them apart.
   */
  private static final BIcon icon = BIcon.make("module://openAdr/resources/icons/eventsB.png");
  
  //endregion Icon

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
