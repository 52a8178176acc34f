package com.garmetec.openadr.event;

import com.garmetec.openadr.util.OadrLib;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Clock;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * Properties flagged READONLY cannot be edited by users. Code still updates them through the
 * setters below.
 */
@NiagaraType
@NiagaraProperties({

	@NiagaraProperty(
			name = "eiResponse",
			type = "BEiResponse",
			defaultValue = "new BEiResponse()",
			flags = Flags.READONLY
	),

	@NiagaraProperty(
			name = "requestID",
			type = "String",
			defaultValue = "",
			flags = Flags.READONLY
	),

	@NiagaraProperty(
			name = "vtnID",
			type = "String",
			defaultValue = "",
			flags = Flags.READONLY
	)

})
@NiagaraAction(name = "cancelOadrEvent")
/**
 * Holds oadrEvents together with an EI response and basic OpenADR header information such as the VTN ID.
 */
public class BVenEvents extends BComponent {


	/**
	 * Slot for the {@code eiResponse} property.
	 * @see #getEiResponse
	 * @see #setEiResponse
	 */
	public static final Property eiResponse = newProperty(Flags.READONLY, new BEiResponse(), null);

	/**
	 * Get the {@code eiResponse} property.
	 * @see #eiResponse
	 */
	public BEiResponse getEiResponse() { return (BEiResponse)get(eiResponse); }

	/**
	 * Set the {@code eiResponse} property.
	 * @see #eiResponse
	 */
	public void setEiResponse(BEiResponse v) { set(eiResponse, v, null); }

	////////////////////////////////////////////////////////////////
	// requestID
	////////////////////////////////////////////////////////////////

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

	////////////////////////////////////////////////////////////////
	// vtnID
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the {@code vtnID} property.
	 * @see #getVtnID
	 * @see #setVtnID
	 */
	public static final Property vtnID = newProperty(Flags.READONLY, "", null);

	/**
	 * Get the {@code vtnID} property.
	 * @see #vtnID
	 */
	public String getVtnID() { return getString(vtnID); }

	/**
	 * Set the {@code vtnID} property.
	 * @see #vtnID
	 */
	public void setVtnID(String v) { setString(vtnID, v, null); }

	////////////////////////////////////////////////////////////////
	// Action cancelOadrEvent
	////////////////////////////////////////////////////////////////

	public static final Action cancelOadrEvent = newAction(0, null);

	/**
	 * Invokes the <code>cancelOadrEvent</code> action, which removes any cancelled events from this component.
	 */
	public void cancelOadrEvent() {
		// The framework dispatches this invocation to doCancelOadrEvent.
		invoke(cancelOadrEvent, null, null);
	}

	@Override
	public Type getType() {
		return TYPE;
	}

	public static final Type TYPE = Sys.loadType(BVenEvents.class);

	// Resets the response and the header strings to empty. Stored oadrEvent children are not
	// removed here.
	public void clear() {

		getEiResponse().clear();
		setRequestID("");
		setVtnID("");
	}

	/**
	 * Schedules the cancelOadrEvent action, replacing any previously scheduled one.
	 *
	 * @param cancelTime time at which the action is invoked
	 */
	public void scheduleCancelOadrEvent(BAbsTime cancelTime) {

		try {

			// Only one cancel may be pending at a time, so an earlier schedule is dropped and does
			// not also fire.
			if(cancelTicket != null)
				cancelTicket.cancel();

			// The ticket is kept so that the next call can replace this schedule.
			cancelTicket = Clock.schedule(this, cancelTime, cancelOadrEvent, null);
		}

		catch (Exception e) {

			// A failure is only printed. The caller is not told, and a ticket cancelled above
			// stays cancelled.
			e.printStackTrace();
		}
	}

	/**
	 * <p>This method iterates over the oadrEvents stored in the BVenEvents
	 * component and removes those that have an event status of "cancelled".</p>
	 * 
	 */
	public void doCancelOadrEvent() {

		// grab all oadrEvents currently stored in the BVenEvents component
		BOadrEvent[] oadrEvents = oadrLib.getAllOadrEvents(this);

		// The loop walks an array taken before any removal, so removing slots inside it does not
		// disturb the iteration.
		for (BOadrEvent oadrEvent : oadrEvents) {

			BEiEvent eiEvent = oadrLib.getEiEvent(oadrEvent);

			// Events with no eiEvent are kept. The status match ignores case, so "Cancelled" also
			// qualifies.
			if (eiEvent != null &&
				eiEvent.getEventDescriptor().getEventStatus().equalsIgnoreCase("cancelled")) {

				// Slot names are escaped, so they are unescaped for a readable log line.
				log.log(Level.FINE, "Removing cancelled oadrEvent: " + SlotPath.unescape(oadrEvent.getName()));
				// Removal uses the escaped slot name as stored.
				remove(oadrEvent.getName());
			}
		}
	}

	// Null until the first schedule. After that it holds the pending cancel.
	private Clock.Ticket cancelTicket = null;
	private BAbsTime nextActiveTime = BAbsTime.make(0L);

	private final OadrLib oadrLib = new OadrLib();

	public BIcon getIcon() { return icon; }
	private static final BIcon icon = BIcon.make("module://openAdr/resources/icons/eventsA.png");

	protected static Lexicon lexicon = Lexicon.make("openAdr");

    public static final Logger log = Logger.getLogger("openAdr.service");

}
