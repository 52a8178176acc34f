package com.garmetec.openadr.event;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * One event as three child components: its descriptor, its active period and its targets.
 */
@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(name = "eventDescriptor", type = "BEventDescriptor", defaultValue = "new BEventDescriptor()", flags = Flags.READONLY),
        @NiagaraProperty(name = "eiActivePeriod", type = "BEiActivePeriod", defaultValue = "new BEiActivePeriod()", flags = Flags.READONLY),
        @NiagaraProperty(name = "eiTargets", type = "BEiTargets", defaultValue = "new BEiTargets()", flags = Flags.READONLY)
})

public class BEiEvent extends BComponent {

    //region Property "eventDescriptor"

    /**
     * Slot for the {@code eventDescriptor} property.
     * @see #getEventDescriptor
     * @see #setEventDescriptor
     */
    public static final Property eventDescriptor = newProperty(Flags.READONLY, new BEventDescriptor(), null);

    /**
     * Get the {@code eventDescriptor} property.
     * @see #eventDescriptor
     */

    public BEventDescriptor getEventDescriptor() { return (BEventDescriptor)get(eventDescriptor); }

    /**
     * Set the {@code eventDescriptor} property.
     * @see #eventDescriptor
     */
    public void setEventDescriptor(BEventDescriptor v) { set(eventDescriptor, v, null); }

    //endregion Property "eventDescriptor"

    //region Property "eiActivePeriod"

    /**
     * Slot for the {@code eiActivePeriod} property.
     * @see #getEiActivePeriod
     * @see #setEiActivePeriod
     */
    public static final Property eiActivePeriod = newProperty(Flags.READONLY, new BEiActivePeriod(), null);

    /**
     * Get the {@code eiActivePeriod} property.
     * @see #eiActivePeriod
     */
    public BEiActivePeriod getEiActivePeriod() { return (BEiActivePeriod)get(eiActivePeriod); }

    /**
     * Set the {@code eiActivePeriod} property.
     * @see #eiActivePeriod
     */
    public void setEiActivePeriod(BEiActivePeriod v) { set(eiActivePeriod, v, null); }

    //endregion Property "eiActivePeriod"

    //region Property "eiTargets"

    /**
     * Slot for the {@code eiTargets} property.
     * @see #getEiTargets
     * @see #setEiTargets
     */
    public static final Property eiTargets = newProperty(Flags.READONLY, new BEiTargets(), null);

    /**
     * Get the {@code eiTargets} property.
     * @see #eiTargets
     */
    public BEiTargets getEiTargets() { return (BEiTargets)get(eiTargets); }

    /**
     * Set the {@code eiTargets} property.
     * @see #eiTargets
     */
    public void setEiTargets(BEiTargets v) { set(eiTargets, v, null); }

    //endregion Property "eiTargets"

    //region Type

    /**
     * @return the Type instance for this class.
     */
    @Override
    public Type getType() { return TYPE; }

    /**
     * Type instance for this class.
     */
    public static final Type TYPE = Sys.loadType(BEiEvent.class);

    //endregion Type

    public void clear() {
        // Children are reset in place rather than replaced, so references obtained from the
        // getters stay valid after clear.
        this.getEventDescriptor().clear();
        this.getEiActivePeriod().clear();
        this.getEiTargets().clear();
    }

    // responseCode is a plain field, not a slot. It is not saved with the component and is left
    // untouched by clear.
    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    // Starts at 200 for each new instance and only changes through setResponseCode.
    private int responseCode = 200;

}
