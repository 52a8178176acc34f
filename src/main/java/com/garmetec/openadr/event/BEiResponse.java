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
 * The fields of a response, all kept as strings. Here responseCode is a String slot, unlike the
 * int field on BEiEvent.
 */
@NiagaraType
@NiagaraProperties({
        // All three are read-only and empty by default.
        @NiagaraProperty(name = "responseCode", type = "String", defaultValue = "", flags = Flags.READONLY),
        @NiagaraProperty(name = "responseDescription", type = "String", defaultValue = "", flags = Flags.READONLY),
        @NiagaraProperty(name = "requestID", type = "String", defaultValue = "", flags = Flags.READONLY)
})
@SuppressWarnings("all")

public class BEiResponse extends BComponent
{

    //region Property "responseCode"

    /**
     * Slot for the {@code responseCode} property.
     * @see #getResponseCode
     * @see #setResponseCode
     */
    public static final Property responseCode = newProperty(Flags.READONLY, "", null);

    /**
     * Get the {@code responseCode} property.
     * @see #responseCode
     */
    public String getResponseCode() { return getString(responseCode); }

    /**
     * Set the {@code responseCode} property.
     * @see #responseCode
     */
    public void setResponseCode(String v) { setString(responseCode, v, null); }

    //endregion Property "responseCode"

    //region Property "responseDescription"

    /**
     * Slot for the {@code responseDescription} property.
     * @see #getResponseDescription
     * @see #setResponseDescription
     */
    public static final Property responseDescription = newProperty(Flags.READONLY, "", null);

    /**
     * Get the {@code responseDescription} property.
     * @see #responseDescription
     */
    public String getResponseDescription() { return getString(responseDescription); }

    /**
     * Set the {@code responseDescription} property.
     * @see #responseDescription
     */
    public void setResponseDescription(String v) { setString(responseDescription, v, null); }

    //endregion Property "responseDescription"

    //region Property "requestID"

    /**
     * Slot for the {@code requestID} property.
     * @see #getRequestID
     * @see #setRequestID
     */
    public static final Property requestID = newProperty(Flags.READONLY, "", null);

    /**
     * Get the {@code requestID} property.
     * @see #requestID
     */
    public String getRequestID() { return getString(requestID); }

    /**
     * Set the {@code requestID} property.
     * @see #requestID
     */
    public void setRequestID(String v) { setString(requestID, v, null); }

    //endregion Property "requestID"

    //region Type

    /**
     * @return the Type instance for this class.
     */
    @Override
    public Type getType() { return TYPE; }

    /**
     * Type instance for this class.
     */
    public static final Type TYPE = Sys.loadType(BEiResponse.class);

    //endregion Type
    public void clear() {
        // Restores the empty defaults, so all three fields are blank afterwards.
        this.setResponseCode("");
        this.setResponseDescription("");
        this.setRequestID("");
    }
}
