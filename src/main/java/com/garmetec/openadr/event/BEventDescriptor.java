package com.garmetec.openadr.event;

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
 * Identifying and status data for one event: its id, modification number, priority, market
 * context, creation time, status, test flag and comment.
 */
@NiagaraType
@NiagaraProperties({
        // eventStatus defaults to "none" rather than empty, unlike the other strings. Any code
        // comparing against an unset status must use that value.
        @NiagaraProperty(name = "eventID", type = "String", defaultValue = "", flags = Flags.READONLY),
        @NiagaraProperty(name = "modificationNumber", type = "int", defaultValue = "0", flags = Flags.READONLY),
        @NiagaraProperty(name = "priority", type = "int", defaultValue = "0", flags = Flags.READONLY),
        @NiagaraProperty(name = "marketContext", type = "String", defaultValue = "", flags = Flags.READONLY),
        @NiagaraProperty(name = "createdDateTime", type = "BAbsTime", defaultValue = "BAbsTime.DEFAULT", flags = Flags.READONLY),
        @NiagaraProperty(name = "eventStatus", type = "String", defaultValue = "none", flags = Flags.READONLY),
        @NiagaraProperty(name = "testEvent", type = "String", defaultValue = "", flags = Flags.READONLY),
        @NiagaraProperty(name = "vtnComment", type = "String", defaultValue = "", flags = Flags.READONLY)
})

public class BEventDescriptor extends BComponent
{

    //region Property "eventID"

    /**
     * Slot for the {@code eventID} property.
     * @see #getEventID
     * @see #setEventID
     */
    public static final Property eventID = newProperty(Flags.READONLY, "", null);
    /**
     * Get the {@code eventID} property.
     * @see #eventID
     */
    public String getEventID() { return getString(eventID); }

    /**
     * Set the {@code eventID} property.
     * @see #eventID
     */
    public void setEventID(String v) { setString(eventID, v, null); }

    //endregion Property "eventID"

    //region Property "modificationNumber"

    /**
     * Slot for the {@code modificationNumber} property.
     * @see #getModificationNumber
     * @see #setModificationNumber
     */
    public static final Property modificationNumber = newProperty(Flags.READONLY, 0, null);

    /**
     * Get the {@code modificationNumber} property.
     * @see #modificationNumber
     */
    public int getModificationNumber() { return getInt(modificationNumber); }

    /**
     * Set the {@code modificationNumber} property.
     * @see #modificationNumber
     */
    public void setModificationNumber(int v) { setInt(modificationNumber, v, null); }

    //endregion Property "modificationNumber"

    //region Property "priority"

    /**
     * Slot for the {@code priority} property.
     * @see #getPriority
     * @see #setPriority
     */
    public static final Property priority = newProperty(Flags.READONLY, 0, null);

    /**
     * Get the {@code priority} property.
     * @see #priority
     */
    public int getPriority() { return getInt(priority); }

    /**
     * Set the {@code priority} property.
     * @see #priority
     */
    public void setPriority(int v) { setInt(priority, v, null); }

    //endregion Property "priority"

    //region Property "marketContext"

    /**
     * Slot for the {@code marketContext} property.
     * @see #getMarketContext
     * @see #setMarketContext
     */
    public static final Property marketContext = newProperty(Flags.READONLY, "", null);

    /**
     * Get the {@code marketContext} property.
     * @see #marketContext
     */
    public String getMarketContext() { return getString(marketContext); }

    /**
     * Set the {@code marketContext} property.
     * @see #marketContext
     */
    public void setMarketContext(String v) { setString(marketContext, v, null); }

    //endregion Property "marketContext"

    //region Property "createdDateTime"

    /**
     * Slot for the {@code createdDateTime} property.
     * @see #getCreatedDateTime
     * @see #setCreatedDateTime
     */
    public static final Property createdDateTime = newProperty(Flags.READONLY, BAbsTime.DEFAULT, null);

    /**
     * Get the {@code createdDateTime} property.
     * @see #createdDateTime
     */
    public BAbsTime getCreatedDateTime() { return (BAbsTime)get(createdDateTime); }

    /**
     * Set the {@code createdDateTime} property.
     * @see #createdDateTime
     */
    public void setCreatedDateTime(BAbsTime v) { set(createdDateTime, v, null); }

    //endregion Property "createdDateTime"

    //region Property "eventStatus"

    /**
     * Slot for the {@code eventStatus} property.
     * @see #getEventStatus
     * @see #setEventStatus
     */
    public static final Property eventStatus = newProperty(Flags.READONLY, "none", null);

    /**
     * Get the {@code eventStatus} property.
     * @see #eventStatus
     */
    public String getEventStatus() { return getString(eventStatus); }

    /**
     * Set the {@code eventStatus} property.
     * @see #eventStatus
     */
    public void setEventStatus(String v) { setString(eventStatus, v, null); }

    //endregion Property "eventStatus"

    //region Property "testEvent"

    /**
     * Slot for the {@code testEvent} property.
     * @see #getTestEvent
     * @see #setTestEvent
     */
    public static final Property testEvent = newProperty(Flags.READONLY, "", null);

    /**
     * Get the {@code testEvent} property.
     * @see #testEvent
     */
    public String getTestEvent() { return getString(testEvent); }

    /**
     * Set the {@code testEvent} property.
     * @see #testEvent
     */
    public void setTestEvent(String v) { setString(testEvent, v, null); }

    //endregion Property "testEvent"

    //region Property "vtnComment"

    /**
     * Slot for the {@code vtnComment} property.
     * @see #getVtnComment
     * @see #setVtnComment
     */
    public static final Property vtnComment = newProperty(Flags.READONLY, "", null);

    /**
     * Get the {@code vtnComment} property.
     * @see #vtnComment
     */
    public String getVtnComment() { return getString(vtnComment); }

    /**
     * Set the {@code vtnComment} property.
     * @see #vtnComment
     */
    public void setVtnComment(String v) { setString(vtnComment, v, null); }

    //endregion Property "vtnComment"

    //region Type

    /**
     * @return the Type instance for this class.
     */
    @Override
    public Type getType() { return TYPE; }

    /**
     * Type instance for this class.
     */
    public static final Type TYPE = Sys.loadType(BEventDescriptor.class);

    //endregion Type

    public void clear() {
        // Each line restores the default given in the annotation above. When a slot is added or a
        // default is changed there, the matching line here has to change with it, or a cleared
        // descriptor will differ from a new one.
        this.setEventID("");
        // Zero matches the default, so a cleared descriptor and a fresh one compare the same on
        // modification number and priority.
        this.setModificationNumber(0);
        this.setPriority(0);
        this.setMarketContext("");
        // BAbsTime.DEFAULT is the same value the slot starts with.
        this.setCreatedDateTime(BAbsTime.DEFAULT);
        // "none", not empty, to match the slot default.
        this.setEventStatus("none");
        this.setTestEvent("");
        this.setVtnComment("");
    }
}
