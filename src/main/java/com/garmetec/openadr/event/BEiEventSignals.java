package com.garmetec.openadr.event;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Declares no frozen slots of its own, so whatever it holds must be added as dynamic children.
 */
@NiagaraType
@SuppressWarnings("all")
public class BEiEventSignals  extends BComponent {

    //region Type

    /**
     * @return the Type instance for this class.
     */
    @Override
    public Type getType() { return TYPE; }

    /**
     * Type instance for this class.
     */
    public static final Type TYPE = Sys.loadType(BEiEventSignals.class);

    //endregion Type
}
