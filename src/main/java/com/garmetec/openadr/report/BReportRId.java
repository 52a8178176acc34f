package com.garmetec.openadr.report;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * One requested resource rID within a report. lastSampleTime stays at the default until doSample
 * first writes it. It sets the start of the follow-on window for change-of-value reports that have
 * no back duration.
 */
@NiagaraType 
@NiagaraProperties({
  @NiagaraProperty(
    name = "rID", 
    type = "String", 
    defaultValue = "",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "lastSampleTime", 
    type = "BAbsTime", 
    defaultValue = "BAbsTime.DEFAULT",
    flags = Flags.READONLY
  )
})
public class BReportRId extends BComponent {

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.garmetec.openadr.report.BReportRId(3462716419)1.0$ @*/

  //region Property "rID"

  /**
   * Slot for the {@code rID} property.
   * @see #getRID
   * @see #setRID
   */
  public static final Property rID = newProperty(Flags.READONLY, "", null);
  
  /**
   * Get the {@code rID} property.
   * @see #rID
   */
  public String getRID() { return getString(rID); }
  
  /**
   * Set the {@code rID} property.
   * @see #rID
   */
  public void setRID(String v) { setString(rID, v, null); }

  //endregion Property "rID"

  //region Property "lastSampleTime"

  /**
   * Slot for the {@code lastSampleTime} property.
   * @see #getLastSampleTime
   * @see #setLastSampleTime
   */
  public static final Property lastSampleTime = newProperty(Flags.READONLY, BAbsTime.DEFAULT, null);
  
  /**
   * Get the {@code lastSampleTime} property.
   * @see #lastSampleTime
   */
  public BAbsTime getLastSampleTime() { return (BAbsTime)get(lastSampleTime); }
  
  /**
   * Set the {@code lastSampleTime} property.
   * @see #lastSampleTime
   */
  public void setLastSampleTime(BAbsTime v) { set(lastSampleTime, v, null); }

  //endregion Property "lastSampleTime"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  // The Type is loaded from this class, so renaming or moving the class also affects its type
  // registration.
  public static final Type TYPE = Sys.loadType(BReportRId.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

}
