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
 * Holds the timing of one event's active period. The read-only values are the ones the event
 * supplies, and the calculated times are derived from them by updateCalculatedStartEndTimes.
 */
@NiagaraType
@NiagaraProperties({
        // Only randomization and the five calculated times lack the READONLY flag. The setters
        // still write read-only slots from code.
        @NiagaraProperty(name = "start", type = "BAbsTime", defaultValue = "BAbsTime.make(0)", flags = Flags.READONLY),
        @NiagaraProperty(name = "end", type = "BAbsTime", defaultValue = "BAbsTime.make(0)", flags = Flags.READONLY),
        @NiagaraProperty(name = "duration", type = "BRelTime", defaultValue = "BRelTime.makeSeconds(0)", flags = Flags.READONLY),
        @NiagaraProperty(name = "tolerance", type = "BRelTime", defaultValue = "BRelTime.makeSeconds(0)", flags = Flags.READONLY),
        @NiagaraProperty(name = "eiNotificationDuration", type = "BRelTime", defaultValue = "BRelTime.makeSeconds(0)", flags = Flags.READONLY),
        @NiagaraProperty(name = "eiRampUp", type = "BRelTime", defaultValue = "BRelTime.makeSeconds(0)", flags = Flags.READONLY),
        @NiagaraProperty(name = "eiRecovery", type = "BRelTime", defaultValue = "BRelTime.makeSeconds(0)", flags = Flags.READONLY),
        @NiagaraProperty(name = "randomization", type = "BRelTime", defaultValue = "BRelTime.makeSeconds(0)"),
        @NiagaraProperty(name = "calculatedFarStart", type = "BAbsTime", defaultValue = "BAbsTime.make(0)"),
        @NiagaraProperty(name = "calculatedNearStart", type = "BAbsTime", defaultValue = "BAbsTime.make(0)"),
        @NiagaraProperty(name = "calculatedActiveStart", type = "BAbsTime", defaultValue = "BAbsTime.make(0)"),
        @NiagaraProperty(name = "calculatedCompletedStart", type = "BAbsTime", defaultValue = "BAbsTime.make(0)"),
        @NiagaraProperty(name = "calculatedCompletedEnd", type = "BAbsTime", defaultValue = "BAbsTime.make(0)"),
        @NiagaraProperty(name = "components", type = "String", defaultValue = "", flags = Flags.READONLY)
})


public class BEiActivePeriod extends BComponent
{
    /**
     * Slot for the {@code start} property.
     * @see #getStart
     * @see #setStart
     */
    public static final Property start = newProperty(Flags.READONLY, BAbsTime.make(0), null);
    /**
     * Get the {@code start} property.
     * @see #start
     */
    public BAbsTime getStart() { return (BAbsTime)get(start); }

    /**
     * Set the {@code start} property.
     * @see #start
     */
    public void setStart(BAbsTime v) { set(start, v, null); }

    //endregion Property "start"

    //region Property "end"

    /**
     * Slot for the {@code end} property.
     * @see #getEnd
     * @see #setEnd
     */
    public static final Property end = newProperty(Flags.READONLY, BAbsTime.make(0), null);
    /**
     * Get the {@code end} property.
     * @see #end
     */
    public BAbsTime getEnd() { return (BAbsTime)get(end); }

    /**
     * Set the {@code end} property.
     * @see #end
     */
    public void setEnd(BAbsTime v) { set(end, v, null); }
//endregion Property "end"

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
    public BRelTime getDuration() { return (BRelTime)get(duration); }

    /**
     * Set the {@code duration} property.
     * @see #duration
     */
    public void setDuration(BRelTime v) { set(duration, v, null); }
//endregion Property "duration"

    //region Property "tolerance"

    /**
     * Slot for the {@code tolerance} property.
     * @see #getTolerance
     * @see #setTolerance
     */
    public static final Property tolerance = newProperty(Flags.READONLY, BRelTime.makeSeconds(0), null);

    /**
     * Get the {@code tolerance} property.
     * @see #tolerance
     */
    public BRelTime getTolerance() { return (BRelTime)get(tolerance); }

    /**
     * Set the {@code tolerance} property.
     * @see #tolerance
     */
    public void setTolerance(BRelTime v) { set(tolerance, v, null); }

    //endregion Property "tolerance"

    //region Property "eiNotificationDuration"

    /**
     * Slot for the {@code eiNotificationDuration} property.
     * @see #getEiNotificationDuration
     * @see #setEiNotificationDuration
     */
    public static final Property eiNotificationDuration = newProperty(Flags.READONLY, BRelTime.makeSeconds(0), null);

    /**
     * Get the {@code eiNotificationDuration} property.
     * @see #eiNotificationDuration
     */
    public BRelTime getEiNotificationDuration() { return (BRelTime)get(eiNotificationDuration); }

    /**
     * Set the {@code eiNotificationDuration} property.
     * @see #eiNotificationDuration
     */
    public void setEiNotificationDuration(BRelTime v) { set(eiNotificationDuration, v, null); }

    //endregion Property "eiNotificationDuration"

    //region Property "eiRampUp"

    /**
     * Slot for the {@code eiRampUp} property.
     * @see #getEiRampUp
     * @see #setEiRampUp
     */
    public static final Property eiRampUp = newProperty(Flags.READONLY, BRelTime.makeSeconds(0), null);

    /**
     * Get the {@code eiRampUp} property.
     * @see #eiRampUp
     */
    public BRelTime getEiRampUp() { return (BRelTime)get(eiRampUp); }

    /**
     * Set the {@code eiRampUp} property.
     * @see #eiRampUp
     */
    public void setEiRampUp(BRelTime v) { set(eiRampUp, v, null); }

    //endregion Property "eiRampUp"

    //region Property "eiRecovery"

    /**
     * Slot for the {@code eiRecovery} property.
     * @see #getEiRecovery
     * @see #setEiRecovery
     */
    public static final Property eiRecovery = newProperty(Flags.READONLY, BRelTime.makeSeconds(0), null);

    /**
     * Get the {@code eiRecovery} property.
     * @see #eiRecovery
     */
    public BRelTime getEiRecovery() { return (BRelTime)get(eiRecovery); }

    /**
     * Set the {@code eiRecovery} property.
     * @see #eiRecovery
     */
    public void setEiRecovery(BRelTime v) { set(eiRecovery, v, null); }

    //endregion Property "eiRecovery"

    // randomization

    /**
     * Slot for the {@code randomization} property.
     * @see #getRandomization
     * @see #setRandomization
     */
    public static final Property randomization = newProperty(0, BRelTime.makeSeconds(0), null);

    /**
     * Get the {@code randomization} property.
     * @see #randomization
     */
    public BRelTime getRandomization() { return (BRelTime)get(randomization); }

    /**
     * Set the {@code randomization} property.
     * @see #randomization
     */
    public void setRandomization(BRelTime v) { set(randomization, v, null); }

    /**
     * Slot for the {@code calculatedFarStart} property.
     * @see #getCalculatedFarStart
     * @see #setCalculatedFarStart
     */
    public static final Property calculatedFarStart = newProperty(0, BAbsTime.make(0), null);

    /**
     * Get the {@code calculatedFarStart} property.
     * @see #calculatedFarStart
     */
    public BAbsTime getCalculatedFarStart() { return (BAbsTime)get(calculatedFarStart); }

    /**
     * Set the {@code calculatedFarStart} property.
     * @see #calculatedFarStart
     */
    public void setCalculatedFarStart(BAbsTime v) { set(calculatedFarStart, v, null); }

    // Equals start + randomization - eiRampUp.
    public static final Property calculatedNearStart = newProperty(0, BAbsTime.make(0), null);

    public BAbsTime getCalculatedNearStart() { return (BAbsTime)get(calculatedNearStart); }
    public void setCalculatedNearStart(BAbsTime v) { set(calculatedNearStart, v, null); }

    // Equals start + randomization.
    public static final Property calculatedActiveStart = newProperty(0, BAbsTime.make(0), null);

    public BAbsTime getCalculatedActiveStart() { return (BAbsTime)get(calculatedActiveStart); }

    public void setCalculatedActiveStart(BAbsTime v) { set(calculatedActiveStart, v, null); }

    // Equals end + randomization.
    public static final Property calculatedCompletedStart = newProperty(0, BAbsTime.make(0), null);

    public BAbsTime getCalculatedCompletedStart() { return (BAbsTime)get(calculatedCompletedStart); }

    public void setCalculatedCompletedStart(BAbsTime v) { set(calculatedCompletedStart, v, null); }

    // Equals end + randomization + eiRecovery when eiRecovery is positive, and otherwise the same
    // as calculatedCompletedStart.
    public static final Property calculatedCompletedEnd = newProperty(0, BAbsTime.make(0), null);

    public BAbsTime getCalculatedCompletedEnd() { return (BAbsTime)get(calculatedCompletedEnd); }

    public void setCalculatedCompletedEnd(BAbsTime v) { set(calculatedCompletedEnd, v, null); }

    //region Property "components"

    /**
     * Slot for the {@code components} property.
     * @see #getComponents
     * @see #setComponents
     */
    public static final Property components = newProperty(Flags.READONLY, "", null);

    /**
     * Get the {@code components} property.
     * @see #components
     */
    public String getComponents() { return getString(components); }

    /**
     * Set the {@code components} property.
     * @see #components
     */
    public void setComponents(String v) { setString(components, v, null); }

    //endregion Property "components"

    //region Type
    /**
     * @return the Type instance for this class.
     */
    @Override
    public Type getType() { return TYPE; }

    /**
     * Type instance for this class.
     */
    public static final Type TYPE = Sys.loadType(BEiActivePeriod.class);
    //endregion Type
    public void clear() {
        // Resets every slot, including randomization. After this,
        // updateCalculatedStartEndTimes(false) applies no random offset until a new one is drawn.
        setStart(BAbsTime.DEFAULT);
        setEnd(BAbsTime.DEFAULT);
        setDuration(BRelTime.DEFAULT);
        setTolerance(BRelTime.DEFAULT);
        setEiNotificationDuration(BRelTime.DEFAULT);
        setEiRampUp(BRelTime.DEFAULT);
        setEiRecovery(BRelTime.DEFAULT);
        setRandomization(BRelTime.DEFAULT);
        setCalculatedFarStart(BAbsTime.DEFAULT);
        setCalculatedNearStart(BAbsTime.DEFAULT);
        setCalculatedActiveStart(BAbsTime.DEFAULT);
        setCalculatedCompletedStart(BAbsTime.DEFAULT);
        setCalculatedCompletedEnd(BAbsTime.DEFAULT);
        setComponents("");
    }


    // Derives the calculated times from start, end, the offsets and randomization. For example,
    // take start 12:00, end 13:00, notification 30 min, ramp-up 10 min, recovery 15 min, tolerance
    // 5 min and a random draw of 0.4. That gives randomization 2 min, far start 11:32, near start
    // 11:52, active start 12:02, completed start 13:02 and completed end 13:17.
    public void updateCalculatedStartEndTimes(boolean updateRandomization) {
        try {

            // Always overwritten by one of the two branches below.
            BRelTime startOffset = BRelTime.make(0);

            // The far start is pushed back by the larger of the two offsets. On a tie both are
            // equal, so taking ramp-up changes nothing.
            if (this.getEiNotificationDuration().getMillis() > this.getEiRampUp().getMillis()) {
                startOffset = this.getEiNotificationDuration();
            } else {
                startOffset = this.getEiRampUp();
            }

            // The draw falls in [0, tolerance) milliseconds, and a zero tolerance gives zero.
            // Passing false keeps the earlier draw, so recalculating does not move the times.
            if (updateRandomization) {
                this.setRandomization(BRelTime.make((long) (this.getTolerance().getMillis() * Math.random())));
            }
            // Every calculated time is shifted by the same randomization, so the gaps between them
            // stay as the event defines them.
            this.setCalculatedFarStart(this.getStart().add(this.getRandomization()).subtract(startOffset));
            this.setCalculatedNearStart(this.getStart().add(this.getRandomization()).subtract(this.getEiRampUp()));
            this.setCalculatedActiveStart(this.getStart().add(this.getRandomization()));
            this.setCalculatedCompletedStart(this.getEnd().add(this.getRandomization()));
            // Zero and negative recovery add nothing, so completed end never falls before
            // completed start.
            if (this.getEiRecovery().compareTo(BRelTime.make(0)) > 0) {
                this.setCalculatedCompletedEnd(this.getEnd().add(this.getRandomization()).add(this.getEiRecovery()));
            } else {
                this.setCalculatedCompletedEnd(this.getEnd().add(this.getRandomization()));
            }


        } catch (Exception e) {
            // The failure is only printed. Times set before the failing step keep their new values
            // and the rest keep their old ones.
            e.printStackTrace();
        }
    }

}
