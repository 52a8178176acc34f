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
 * One signal of an event: its name, type, identifier and current value.
 */
@NiagaraType
@NiagaraProperties({
        // All four slots are read-only to users and are written only through the setters. The
        // strings default to empty and the value to 0.
        @NiagaraProperty(name = "signalName", type = "String", defaultValue = "", flags = Flags.READONLY),
        @NiagaraProperty(name = "signalType", type = "String", defaultValue = "", flags = Flags.READONLY),
        @NiagaraProperty(name = "signalID", type = "String", defaultValue = "", flags = Flags.READONLY),
        @NiagaraProperty(name = "currentValue", type = "float", defaultValue = "0f", flags = Flags.READONLY)
})
@SuppressWarnings("all")
public class BEiEventSignal extends BComponent {

    /**
     * Slot for the {@code signalName} property.
     * @see #getSignalName
     * @see #setSignalName
     */
    public static final Property signalName = newProperty(Flags.READONLY, "", null);

    /**
     * Get the {@code signalName} property.
     * @see #signalName
     */
    public String getSignalName() { return getString(signalName); }

    /**
     * Set the {@code signalName} property.
     * @see #signalName
     */
    public void setSignalName(String v) { setString(signalName, v, null); }

    //endregion Property "signalName"

    //region Property "signalType"

    /**
     * Slot for the {@code signalType} property.
     * @see #getSignalType
     * @see #setSignalType
     */
    public static final Property signalType = newProperty(Flags.READONLY, "", null);

    /**
     * Get the {@code signalType} property.
     * @see #signalType
     */
    public String getSignalType() { return getString(signalType); }

    /**
     * Set the {@code signalType} property.
     * @see #signalType
     */
    public void setSignalType(String v) { setString(signalType, v, null); }

    //endregion Property "signalType"

    //region Property "signalID"

    /**
     * Slot for the {@code signalID} property.
     * @see #getSignalID
     * @see #setSignalID
     */
    public static final Property signalID = newProperty(Flags.READONLY, "", null);

    /**
     * Get the {@code signalID} property.
     * @see #signalID
     */
    public String getSignalID() { return getString(signalID); }

    /**
     * Set the {@code signalID} property.
     * @see #signalID
     */
    public void setSignalID(String v) { setString(signalID, v, null); }

    //endregion Property "signalID"

    //region Property "currentValue"

    /**
     * Slot for the {@code currentValue} property.
     * @see #getCurrentValue
     * @see #setCurrentValue
     */
    public static final Property currentValue = newProperty(Flags.READONLY, 0f, null);

    /**
     * Get the {@code currentValue} property.
     * @see #currentValue
     */
    public float getCurrentValue() { return getFloat(currentValue); }

    /**
     * Set the {@code currentValue} property.
     * @see #currentValue
     */
    public void setCurrentValue(float v) { setFloat(currentValue, v, null); }

    //endregion Property "currentValue"

    //region Type

    /**
     * @return the Type instance for this class.
     */
    @Override
    public Type getType() { return TYPE; }

    /**
     * Type instance for this class.
     */
    public static final Type TYPE = Sys.loadType(BEiEventSignal.class);

    //endregion Type
}
