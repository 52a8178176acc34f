package com.garmetec.openadr.event;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * One interval of an event signal. Every property is read-only to users and is filled only through
 * the setters. Nothing here keeps endTime equal to startTime plus duration, so whoever fills an
 * interval must set all three consistently. An interval that is never filled reports zero
 * duration, an empty uid, a payload of 0.0 and BAbsTime.DEFAULT for both times.
 */
@NiagaraType
@NiagaraProperties(
  {
    /*
    Note: Where intervals is specified, it is recommended to have at least one interval in the event to represent the interval. 
    In cases where event_signal, intervals and interval.value are omitted and only the event active period exists, it is assumed to be a complex signal value displayed through the active period. 
    In these cases, the intervals might be used to represent a simple signal value for an individual date period. 
    If the intervals is sent it should represent the same duration as the active period start and duration. 
    It is invalid if this is not true (because the active period could be a very long duration and therefore it is inconvenient to transmit every interval value in a single OADR payload).
    */
    @NiagaraProperty(
      name = "duration", 
      type = "BRelTime",
      defaultValue = "BRelTime.makeSeconds(0)",
      flags = Flags.READONLY
    ),
    @NiagaraProperty(
      name = "uid", 
      type = "String",
      defaultValue = "",
      flags = Flags.READONLY
    ),
    @NiagaraProperty(
      name = "payload", 
      type = "float",
      defaultValue = "0.0f",
      flags = Flags.READONLY
    ),
  @NiagaraProperty(
     name = "startTime", 
     type = "BAbsTime",
     defaultValue = "BAbsTime.DEFAULT",
     flags = Flags.READONLY
   ),
  @NiagaraProperty(
     name = "endTime", 
     type = "BAbsTime",
     defaultValue = "BAbsTime.DEFAULT",
     flags = Flags.READONLY
   )
})
public class BSignalInterval
  extends BComponent {
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  /*@ $com.garmetec.openadr.event.BSignalInterval(4266021367)1.0$ @*/
  
  //region Property "duration"
  
  /**
   * Slot for the {@code duration} property.
   * @see #getDuration
   * @see #setDuration
   */
  public static final Property duration = newProperty(Flags.READONLY, BRelTime.makeSeconds(0), null);
  
  /**
   * Get the {@code duration} property.
   * @see #duration
   */
  public BRelTime getDuration() {return (BRelTime)get(duration);}
  
  /**
   * Set the {@code duration} property.
   * @see #duration
   */
  public void setDuration(BRelTime v) {set(duration, v, null);}
  
  //endregion Property "duration"
  
  //region Property "uid"
  
  /**
   * Slot for the {@code uid} property.
   * @see #getUid
   * @see #setUid
   */
  public static final Property uid = newProperty(Flags.READONLY, "", null);
  
  /**
   * Get the {@code uid} property.
   * @see #uid
   */
  public String getUid() {return getString(uid);}
  
  /**
   * Set the {@code uid} property.
   * @see #uid
   */
  public void setUid(String v) {setString(uid, v, null);}
  
  //endregion Property "uid"
  
  //region Property "payload"
  
  /**
   * Slot for the {@code payload} property.
   * @see #getPayload
   * @see #setPayload
   */
  public static final Property payload = newProperty(Flags.READONLY, 0.0f, null);
  
  /**
   * Get the {@code payload} property.
   * @see #payload
   */
  public float getPayload() {return getFloat(payload);}
  
  /**
   * Set the {@code payload} property.
   * @see #payload
   */
  public void setPayload(float v) {setFloat(payload, v, null);}
  
  //endregion Property "payload"
  
  //region Property "startTime"
  
  /**
   * Slot for the {@code startTime} property.
   * @see #getStartTime
   * @see #setStartTime
   */
  public static final Property startTime = newProperty(Flags.READONLY, BAbsTime.DEFAULT, null);
  
  /**
   * Get the {@code startTime} property.
   * @see #startTime
   */
  public BAbsTime getStartTime() {return (BAbsTime)get(startTime);}
  
  /**
   * Set the {@code startTime} property.
   * @see #startTime
   */
  public void setStartTime(BAbsTime v) {set(startTime, v, null);}
  
  //endregion Property "startTime"
  
  //region Property "endTime"
  
  /**
   * Slot for the {@code endTime} property.
   * @see #getEndTime
   * @see #setEndTime
   */
  public static final Property endTime = newProperty(Flags.READONLY, BAbsTime.DEFAULT, null);
  
  /**
   * Get the {@code endTime} property.
   * @see #endTime
   */
  public BAbsTime getEndTime() {return (BAbsTime)get(endTime);}
  
  /**
   * Set the {@code endTime} property.
   * @see #endTime
   */
  public void setEndTime(BAbsTime v) {set(endTime, v, null);}
  
  //endregion Property "endTime"
  
  //region Type
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSignalInterval.class);
  
  //endregion Type
  
  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  
  public boolean isMatched() {return matched;}
  // matched is a plain field, not a slot. It is not saved with the station, does not show in
  // property sheets, and starts false on every new instance.
  public void setMatched(boolean matched) {this.matched = matched;}
  
  // Marks an interval that has already been matched.
  private boolean matched = false;
}
