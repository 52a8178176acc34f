/*
 * Adds a read-only active EI event child to an oadr event and extends clearing to reach it. clear
 * runs the parent's clear and then the child's. The child's clear then resets its signal targets,
 * so one call clears the whole chain.
 */
package com.garmetec.openadr.event;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperty(name = "activeEiEvent", type = "BActiveEiEvent", defaultValue = "new BActiveEiEvent()", flags = Flags.READONLY)

public class BActiveOadrEvent extends BOadrEvent {

    /**
     * Slot for the {@code activeEiEvent} property.
     */
    public static final Property activeEiEvent = newProperty(Flags.READONLY, new BActiveEiEvent(), null);

    /**
     * Get the {@code activeEiEvent} property.
     *
     * @see com.garmetec.openadr.event.BActiveOadrEvent#activeEiEvent
     */
    public BActiveEiEvent getActiveEiEvent() {
        return (BActiveEiEvent) get(activeEiEvent);
    }

    /**
     * Set the {@code activeEiEvent} property.
     *
     * @see com.garmetec.openadr.event.BActiveOadrEvent#activeEiEvent
     */
    public void setActiveEiEvent(BActiveEiEvent v) {
        set(activeEiEvent, v, null);
    }

    //region Type

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BActiveOadrEvent.class);
    //endregion Type

    @Override
    public void clear() {
        super.clear();
        // Clearing the child after the parent reaches the active EI event and, through it, the
        // signal targets' IDs, current values and intervals. Their names and types are kept.
        getActiveEiEvent().clear();
    }
}
