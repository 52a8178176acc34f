/*
 * Keeps the currently active OpenADR event for a VEN and refreshes it on a timer. scheduleUpdate
 * and scheduleSignalUpdate each book the updateActiveEvent action at a given time through the
 * station Clock, each on its own ticket. When the action fires, the component framework calls
 * doUpdateActiveEvent. That hands the work to an ActiveEventUpdateThread on the OadrLib thread
 * pool, so the action returns without waiting. clear cancels both tickets before it empties the
 * active event.
 */
package com.garmetec.openadr.event;

import com.garmetec.openadr.util.ActiveEventUpdateThread;
import com.garmetec.openadr.util.OadrLib;

import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BIcon;
import javax.baja.sys.Clock;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperty(name = "activeOadrEvent", type = "BActiveOadrEvent", defaultValue = "new BActiveOadrEvent()", flags = Flags.READONLY)
@NiagaraAction(name = "updateActiveEvent")
public class BEventInterface extends BVenEvents {
    //region Property "activeOadrEvent"

    /**
     * Slot for the {@code activeOadrEvent} property.
     *
     * @see #getActiveOadrEvent
     * @see #setActiveOadrEvent
     */
    public static final Property activeOadrEvent = newProperty(Flags.READONLY, new BActiveOadrEvent(), null);

    /**
     * Get the {@code activeOadrEvent} property.
     *
     * @see #activeOadrEvent
     */
    public BActiveOadrEvent getActiveOadrEvent() {
        return (BActiveOadrEvent) get(activeOadrEvent);
    }

    /**
     * Set the {@code activeOadrEvent} property.
     *
     * @see #activeOadrEvent
     */
    public void setActiveOadrEvent(BActiveOadrEvent v) {
        set(activeOadrEvent, v, null);
    }

    //region Action "updateActiveEvent"

    /**
     * Slot for the {@code updateActiveEvent} action.
     *
     * @see #updateActiveEvent()
     */
    public static final Action updateActiveEvent = newAction(0, null);

    /**
     * Invoke the {@code updateActiveEvent} action.
     *
     * @see #updateActiveEvent
     */
    public void updateActiveEvent() {
        // Going through invoke rather than calling update directly lets the framework dispatch to
        // doUpdateActiveEvent, the same path Clock tickets use.
        invoke(updateActiveEvent, null, null);
    }

    //endregion Action "updateActiveEvent"


    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getOptOutEventId() {
        return optOutEventId;
    }

    public void setOptOutEventId(String optOutEventId) {
        this.optOutEventId = optOutEventId;
    }

    //region Type

    /**
     * @return the Type instance for this class.
     */
    @Override
    public Type getType() {
        return TYPE;
    }

    /**
     * Type instance for this class.
     */
    public static final Type TYPE = Sys.loadType(BEventInterface.class);
//endregion Type
    @Override
    public void started() throws Exception {
        if (!isRunning()) return;
        // setFlags replaces the slot's whole flag set with HIDDEN alone, so any other flags on
        // cancelOadrEvent are dropped. It is skipped when the component is not running.
        setFlags(getSlot("cancelOadrEvent"), Flags.HIDDEN);
    }

    @Override
    public void clear() {
        super.clear();
        try {
            // Both tickets are cancelled first, so an update booked earlier cannot fire later
            // against the cleared event.
            if (updateTicket != null) updateTicket.cancel();
            if (signalUpdateTicket != null) signalUpdateTicket.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        getActiveOadrEvent().clear();
    }

    public void scheduleUpdate(BAbsTime actionTime) {
        try {
            // Cancelling the previous ticket keeps at most one pending update on this ticket.
            // Calling this at 10:00 and then at 10:05 leaves only the 10:05 run.
            if (updateTicket != null) updateTicket.cancel();
            updateTicket = Clock.schedule(this, actionTime, updateActiveEvent, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scheduleSignalUpdate(BAbsTime actionTime) {
        try {
            if (signalUpdateTicket != null) signalUpdateTicket.cancel();
            // Uses the same action as scheduleUpdate but a separate ticket, so one update from
            // each method can be pending at once.
            signalUpdateTicket = Clock.schedule(this, actionTime, updateActiveEvent, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void doUpdateActiveEvent() {

        //active event / signal update
        update();

    }

    public void update() {
        try {
            // A new runnable is built per call and run on a pool thread, so two quick calls may
            // overlap.
            ActiveEventUpdateThread activeEventUpdateThread = new ActiveEventUpdateThread(this);
            oadrLib.getThreadPoolExecutor().execute(activeEventUpdateThread);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These are plain Java fields rather than slots, so they are not part of the component's saved
     * properties.
     */
    private String optOutEventId = null;
    private boolean active = false;
    /**
     * Each instance creates its own OadrLib, and update submits work to that object's executor.
     */
    private final OadrLib oadrLib = new OadrLib();

    private Clock.Ticket updateTicket = null;
    private Clock.Ticket signalUpdateTicket = null;
    private static final BIcon icon = BIcon.make("module://openAdr/resources/icons/eventsA.png");
    public static final Logger log = Logger.getLogger("openAdr.service");

    @Override
    public BIcon getIcon() {
        return icon;
    }
}
