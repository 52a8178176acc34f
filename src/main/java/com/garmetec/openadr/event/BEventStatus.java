package com.garmetec.openadr.event;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
  /*
  none: is returned when there is no corresponding event in the VTN.
  far: means that the VTN knows about the Event, there might be some diagnostic information, but nothing to act on.
  near: means that the event is starting within a period of time. The notice time is dependent on the program and may be anywhere from 24 hours to minutes before the start time of the event.
  active: means that the event duration is between start time and end time.
  completed: is the state the VEN is in between end-time of the event and clearing the event from memory.
  cancelled: means that the event has been cancelled.
   */
@NiagaraEnum(
  range =
  {
  @Range("none"),             //NONE
  @Range("far"),       //FAR
  @Range("near"),     //NEAR
  @Range("active"),           //ACTIVE
  @Range("completed"),          //COMPLETED
  @Range("cancelled")             //CANCELLED
  },
  defaultValue = "none"
)
public final class BEventStatus
  extends BFrozenEnum
{
  // Ordinals must stay in the same order as the @Range list above. Each position in the range maps
  // to one of these constants, so reordering either side silently changes which tag a stored
  // ordinal means.
  public static final int NONE = 0;
  public static final int FAR = 1;
  public static final int NEAR = 2;
  public static final int ACTIVE = 3;
  public static final int COMPLETED = 4;
  public static final int CANCELLED = 5;
  
  public static final BEventStatus none = new BEventStatus(NONE);
  public static final BEventStatus far = new BEventStatus(FAR);
  public static final BEventStatus near = new BEventStatus(NEAR);
  public static final BEventStatus active = new BEventStatus(ACTIVE);
  public static final BEventStatus completed = new BEventStatus(COMPLETED);
  public static final BEventStatus cancelled = new BEventStatus(CANCELLED);

  // Returns the shared constant from the frozen range rather than a new object, so make(3) is the
  // same instance as active.
  public static BEventStatus make(int ordinal)
  {
    return (BEventStatus)none.getRange().get(ordinal, false);
  }
  public static BEventStatus make(String tag)
  {
    return (BEventStatus)none.getRange().get(tag);
  }
  private BEventStatus(int ordinal) { super(ordinal); }
  
  public static final BEventStatus DEFAULT = none;

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEventStatus.class);
}
