/*
 * Enum schedule for opt values: when started while running, it sets its enum facets to the range
 * of the opt value type and its default output to the opt default value.
 */
package com.garmetec.openadr.schedule;

import com.garmetec.openadr.opt.BOptValue;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BEnumSchedule;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BOadrOptSchedule
  extends BEnumSchedule
{
  public Type getType()
  {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BOadrOptSchedule.class);

  @Override
  public void started()
    throws Exception
  {
    
    // If not running, nothing changes.
    if (isRunning() == false){
      return;
    }
    setFacets(BFacets.makeEnum(BEnumRange.make(BOptValue.TYPE)));
    setDefaultOutput(BStatusValue.make(BOptValue.DEFAULT));
  }
}
