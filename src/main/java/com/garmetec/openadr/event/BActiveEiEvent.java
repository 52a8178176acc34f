/*
 * Adds a read-only container of active signal targets to an EI event and extends clearing to reach
 * it. clear runs the parent's clear first and then the container's clear, so one call on the event
 * also resets every signal target below it.
 */
package com.garmetec.openadr.event;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperty(name = "activeEiEventSignals", type = "BActiveEiEventSignals", defaultValue = "new BActiveEiEventSignals()", flags = Flags.READONLY)

public class BActiveEiEvent extends BEiEvent {

    /**
     * Slot for the {@code activeEiEventSignals} property.
     */
    public static final Property activeEiEventSignals = newProperty(Flags.READONLY, new BActiveEiEventSignals(), null);

    /**
     * Get the {@code activeEiEventSignals} property.
     *
     * @see com.garmetec.openadr.event.BActiveEiEvent#activeEiEventSignals
     */
    public BActiveEiEventSignals getActiveEiEventSignals() {
        return (BActiveEiEventSignals) get(activeEiEventSignals);
    }

    /**
     * Set the {@code activeEiEventSignals} property.
     *
     * @see com.garmetec.openadr.event.BActiveEiEvent#activeEiEventSignals
     */
    public void setActiveEiEventSignals(BActiveEiEventSignals v) {
        set(activeEiEventSignals, v, null);
    }

    //region Type

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BActiveEiEvent.class);
    //endregion Type

    @Override
    public void clear()
    {
        super.clear();
        // The container's clear resets each target's signal ID, current value and interval but
        // keeps its name and type, so the configured targets stay in place for the next event.
        getActiveEiEventSignals().clear();
    }
}
