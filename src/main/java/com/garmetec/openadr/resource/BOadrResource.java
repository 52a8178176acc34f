/*
 * Models one demand-response resource as a Niagara service component whose parent must be a
 * BOadrResources and whose grandparent is cast to a VEN component. Linking a BNumericWritable into
 * resourceLinkIn copies the point's units, output value, slot path and a status string onto
 * read-only properties. Those property changes re-run the configuration check and make the
 * change-of-value reports in covReportMap take a sample. Availability events come in through
 * processAvailabilitySchedule, which stores the event and schedules the oadrCreateOpt action after
 * optCalculationDelay; that action sends a CreateOpt through the VEN. Pending work is held in two
 * Clock tickets, which stopped cancels.
 */
package com.garmetec.openadr.resource;

import com.garmetec.openadr.event.BActiveEiEventSignals;
import com.garmetec.openadr.event.BEiEvent;
import com.garmetec.openadr.message.profileb.opt.CancelOpt;
import com.garmetec.openadr.message.profileb.opt.CreateOpt;
import com.garmetec.openadr.opt.BOptReason;
import com.garmetec.openadr.opt.BOptValue;
import com.garmetec.openadr.report.BReport;
import com.garmetec.openadr.util.OadrLib;
import com.garmetec.openadr.util.ResourceUpdateThread;
import com.garmetec.openadr.ven.BOadrVen;
import com.garmetec.openadr.ven.BOadrVen2A;
import com.garmetec.openadr.ven.BOadrVen2B;

import java.util.HashMap;
import java.util.logging.Logger;

import javax.baja.control.BNumericWritable;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BLink;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.IllegalChildException;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;
import javax.baja.util.BIRestrictedComponent;
import javax.baja.util.Lexicon;

/**
 * The slots listed in these annotations match the Property and Action fields declared by hand
 * below, so any slot added, renamed or retyped has to be changed in both places.
 */
@NiagaraType
@NiagaraProperties({ @NiagaraProperty(name = "resourceUnits", type = "String", defaultValue = "", flags = Flags.READONLY), @NiagaraProperty(name = "resourcePulseFactor", type = "double", defaultValue = "0.0"), @NiagaraProperty(name = "resourceCurrentValue", type = "double", defaultValue = "0.0", flags = Flags.READONLY), @NiagaraProperty(name = "resourceCurrentStatus", type = "String", defaultValue = "auto", flags = Flags.READONLY), @NiagaraProperty(name = "resourceSourceOrd", type = "String", defaultValue = "", flags = Flags.READONLY), @NiagaraProperty(name = "resourceLinkIn", type = "BStatusNumeric", defaultValue = "new BStatusNumeric()"), @NiagaraProperty(name = "resourceHistoryOrd", type = "BOrd", defaultValue = "BOrd.make(\"history:/\")"), @NiagaraProperty(name = "resourceReportDuration", type = "BRelTime", defaultValue = "BRelTime.makeHours(24)", facets = { @Facet(name = "BFacets.MIN", value = "BRelTime.makeSeconds(60)") }), @NiagaraProperty(name = "minResourceSamplingPeriod", type = "BRelTime", defaultValue = "BRelTime.makeSeconds(60)", facets = { @Facet(name = "BFacets.MIN", value = "BRelTime.makeSeconds(1)"), @Facet(name = "BFacets.MAX", value = "BRelTime.makeHours(1)") }), @NiagaraProperty(name = "maxResourceSamplingPeriod", type = "BRelTime", defaultValue = "BRelTime.makeHours(1)", facets = { @Facet(name = "BFacets.MIN", value = "BRelTime.makeSeconds(1)") }), @NiagaraProperty(name = "resourceSampleOnChange", type = "boolean", defaultValue = "false"), @NiagaraProperty(name = "optValue", type = "BOptValue", defaultValue = "BOptValue.DEFAULT"), @NiagaraProperty(name = "optReason", type = "BOptReason", defaultValue = "BOptReason.DEFAULT"), @NiagaraProperty(name = "marketContext", type = "String", defaultValue = ""), @NiagaraProperty(name = "optCalculationDelay", type = "BRelTime", defaultValue = "BRelTime.makeSeconds(5)"), @NiagaraProperty(name = "optAvailabilityScheduleDays", type = "int", defaultValue = "1"), @NiagaraProperty(name = "optOutScheduleLinkStatus", type = "BLinkStatus", defaultValue = "BLinkStatus.DEFAULT", flags = Flags.READONLY), @NiagaraProperty(name = "optOutScheduleLinkIn", type = "BOptValue", defaultValue = "BOptValue.DEFAULT", flags = Flags.SUMMARY), @NiagaraProperty(name = "scheduleOverride", type = "boolean", defaultValue = "false"), @NiagaraProperty(name = "SignalTargets", type = "BActiveEiEventSignals", defaultValue = "new BActiveEiEventSignals()") })
@NiagaraActions({ @NiagaraAction(name = "updateResource"), @NiagaraAction(name = "oadrCreateOpt"), @NiagaraAction(name = "oadrCancelOpt") })
public class BOadrResource extends BAbstractService implements BIRestrictedComponent
{
	// Properties

	////////////////////////////////////////////////////////////////
	// ResourceUnits
	////////////////////////////////////////////////////////////////
	public static final Property resourceUnits = newProperty(Flags.READONLY, "", null);

	/**
	 * Get the {@code resourceUnits} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#resourceUnits
	 */
	public String getResourceUnits()
	{
		// Written only by this class: the units display string of the linked point, "none" when
		// the point reports a null unit, and empty when nothing is linked.
		return getString(resourceUnits);
	}

	/**
	 * Set the {@code resourceUnits} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#resourceUnits
	 */
	public void setResourceUnits(String v)
	{
		setString(resourceUnits, v, null);
	}

	////////////////////////////////////////////////////////////////
	// ResourcePulseFactor
	////////////////////////////////////////////////////////////////
	public static final Property resourcePulseFactor = newProperty(0, 0.0, null);

	/**
	 * Get the {@code resourcePulseFactor} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#resourcePulseFactor
	 */
	public double getResourcePulseFactor()
	{
		// Any value above zero makes isPulseCount return true; the default of 0.0 means the
		// resource is not treated as a pulse count.
		return getDouble(resourcePulseFactor);
	}

	/**
	 * Set the {@code resourcePulseFactor} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#resourcePulseFactor
	 */
	public void setResourcePulseFactor(double v)
	{
		setDouble(resourcePulseFactor, v, null);
	}

	////////////////////////////////////////////////////////////////
	// ResourceCurrentValue
	////////////////////////////////////////////////////////////////
	public static final Property resourceCurrentValue = newProperty(Flags.READONLY, 0.0, null);

	/**
	 * Get the {@code resourceCurrentValue} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#resourceCurrentValue
	 */
	public double getResourceCurrentValue()
	{
		// Copied from the linked point's output by updateResourceValues; each write goes through
		// changed, which makes every change-of-value usage report take a sample.
		return getDouble(resourceCurrentValue);
	}

	/**
	 * Set the {@code resourceCurrentValue} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#resourceCurrentValue
	 */
	public void setResourceCurrentValue(double v)
	{
		setDouble(resourceCurrentValue, v, null);
	}

	////////////////////////////////////////////////////////////////
	// ResourceCurrentStatus
	////////////////////////////////////////////////////////////////
	public static final Property resourceCurrentStatus = newProperty(Flags.READONLY, "auto", null);

	/**
	 * Get the {@code resourceCurrentStatus} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#resourceCurrentStatus
	 */
	public String getResourceCurrentStatus()
	{
		// Holds "oadrOnline" or "oadrManualOverride" while a point is linked and an empty string
		// otherwise; each change makes every change-of-value status report take a sample.
		return getString(resourceCurrentStatus);
	}

	/**
	 * Set the {@code resourceCurrentStatus} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#resourceCurrentStatus
	 */
	public void setResourceCurrentStatus(String v)
	{
		setString(resourceCurrentStatus, v, null);
	}

	////////////////////////////////////////////////////////////////
	// ResourceSourceOrd
	////////////////////////////////////////////////////////////////
	public static final Property resourceSourceOrd = newProperty(Flags.READONLY, "", null);

	/**
	 * Get the {@code resourceSourceOrd} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#resourceSourceOrd
	 */
	public String getResourceSourceOrd()
	{
		// The display form of the linked point's slot path, or empty when unlinked; checkConfig
		// fails the component while this is empty.
		return getString(resourceSourceOrd);
	}

	/**
	 * Set the {@code resourceSourceOrd} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#resourceSourceOrd
	 */
	public void setResourceSourceOrd(String v)
	{
		setString(resourceSourceOrd, v, null);
	}

	////////////////////////////////////////////////////////////////
	// ResourceLinkIn
	////////////////////////////////////////////////////////////////
	public static final Property resourceLinkIn = newProperty(0, new BStatusNumeric(), null);

	/**
	 * Get the {@code resourceLinkIn} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#resourceLinkIn
	 */
	public BStatusNumeric getResourceLinkIn()
	{
		// The link target for the metered point; only the first link's source component is read,
		// and it must be a BNumericWritable.
		return (BStatusNumeric) get(resourceLinkIn);
	}

	/**
	 * Set the {@code resourceLinkIn} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#resourceLinkIn
	 */
	public void setResourceLinkIn(BStatusNumeric v)
	{
		set(resourceLinkIn, v, null);
	}

	////////////////////////////////////////////////////////////////
	// ResourceHistoryOrd
	////////////////////////////////////////////////////////////////
	public static final Property resourceHistoryOrd = newProperty(0, BOrd.make("history:/"), null);

	/**
	 * Get the {@code resourceHistoryOrd} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#resourceHistoryOrd
	 */
	public BOrd getResourceHistoryOrd()
	{
		// getResourceHistoryName strips the station prefix from this ord's string form to get a
		// bare history name.
		return (BOrd) get(resourceHistoryOrd);
	}

	/**
	 * Set the {@code resourceHistoryOrd} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#resourceHistoryOrd
	 */
	public void setResourceHistoryOrd(BOrd v)
	{
		set(resourceHistoryOrd, v, null);
	}

	////////////////////////////////////////////////////////////////
	// ResourceReportDuration
	////////////////////////////////////////////////////////////////
	public static final Property resourceReportDuration = newProperty(0, BRelTime.makeHours(24), BFacets.make("min", BRelTime.makeSeconds(60)));

	/**
	 * Get the {@code resourceReportDuration} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#resourceReportDuration
	 */
	public BRelTime getResourceReportDuration()
	{
		// The facet sets a minimum of 60 seconds on this duration.
		return (BRelTime) get(resourceReportDuration);
	}

	/**
	 * Set the {@code resourceReportDuration} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#resourceReportDuration
	 */
	public void setResourceReportDuration(BRelTime v)
	{
		set(resourceReportDuration, v, null);
	}

	////////////////////////////////////////////////////////////////
	// MinResourceSamplingPeriod
	////////////////////////////////////////////////////////////////
	public static final Property minResourceSamplingPeriod = newProperty(0, BRelTime.makeSeconds(60), BFacets.make(BFacets.make("min", BRelTime.makeSeconds(1)), BFacets.make("max", BRelTime.makeHours(1))));

	/**
	 * Get the {@code minResourceSamplingPeriod} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#minResourceSamplingPeriod
	 */
	public BRelTime getMinResourceSamplingPeriod()
	{
		// Bounded by its facets to the range of 1 second to 1 hour; changed raises the max period
		// whenever it falls below this one.
		return (BRelTime) get(minResourceSamplingPeriod);
	}

	/**
	 * Set the {@code minResourceSamplingPeriod} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#minResourceSamplingPeriod
	 */
	public void setMinResourceSamplingPeriod(BRelTime v)
	{
		set(minResourceSamplingPeriod, v, null);
	}

	////////////////////////////////////////////////////////////////
	// MaxResourceSamplingPeriod
	////////////////////////////////////////////////////////////////
	public static final Property maxResourceSamplingPeriod = newProperty(0, BRelTime.makeHours(1), BFacets.make("min", BRelTime.makeSeconds(1)));

	/**
	 * Get the {@code maxResourceSamplingPeriod} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#maxResourceSamplingPeriod
	 */
	public BRelTime getMaxResourceSamplingPeriod()
	{
		// Only a 1 second minimum is set by facet; changed keeps this value at or above the min
		// sampling period.
		return (BRelTime) get(maxResourceSamplingPeriod);
	}

	/**
	 * Set the {@code maxResourceSamplingPeriod} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#maxResourceSamplingPeriod
	 */
	public void setMaxResourceSamplingPeriod(BRelTime v)
	{
		set(maxResourceSamplingPeriod, v, null);
	}

	////////////////////////////////////////////////////////////////
	// ResourceSampleOnChange
	////////////////////////////////////////////////////////////////
	public static final Property resourceSampleOnChange = newProperty(0, false, null);

	/**
	 * Get the {@code resourceSampleOnChange} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#resourceSampleOnChange
	 */
	public boolean getResourceSampleOnChange()
	{
		return getBoolean(resourceSampleOnChange);
	}

	/**
	 * Set the {@code resourceSampleOnChange} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#resourceSampleOnChange
	 */
	public void setResourceSampleOnChange(boolean v)
	{
		setBoolean(resourceSampleOnChange, v, null);
	}

	////////////////////////////////////////////////////////////////
	// Property "optValue"
	////////////////////////////////////////////////////////////////
	public static final Property optValue = newProperty(0, BOptValue.DEFAULT, null);

	/**
	 * Get the {@code optValue} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#optValue
	 */
	public BOptValue getOptValue()
	{
		// The opt value as configured on the component, kept apart from calculatedOptValue, which
		// other code sets through setCalculatedOptValue.
		return (BOptValue) get(optValue);
	}

	/**
	 * Set the {@code optValue} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#optValue
	 */
	public void setOptValue(BOptValue v)
	{
		set(optValue, v, null);
	}

	////////////////////////////////////////////////////////////////
	// OptReason
	////////////////////////////////////////////////////////////////
	public static final Property optReason = newProperty(0, BOptReason.DEFAULT, null);

	/**
	 * Get the {@code optReason} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#optReason
	 */
	public BOptReason getOptReason()
	{
		return (BOptReason) get(optReason);
	}

	/**
	 * Set the {@code optReason} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#optReason
	 */
	public void setOptReason(BOptReason v)
	{
		set(optReason, v, null);
	}

	////////////////////////////////////////////////////////////////
	// MarketContext
	////////////////////////////////////////////////////////////////
	public static final Property marketContext = newProperty(0, "", null);

	/**
	 * Get the {@code marketContext} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#marketContext
	 */
	public String getMarketContext()
	{
		// May hold more than one market context; oadrLib.getMarketContexts splits it, checkConfig
		// validates every part as a URL, and getMatchedMarketContext falls back to the first part.
		return getString(marketContext);
	}

	/**
	 * Set the {@code marketContext} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#marketContext
	 */
	public void setMarketContext(String v)
	{
		setString(marketContext, v, null);
	}

	////////////////////////////////////////////////////////////////
	// OptCalculationDelay
	////////////////////////////////////////////////////////////////
	public static final Property optCalculationDelay = newProperty(0, BRelTime.makeSeconds(5), null);

	/**
	 * Get the {@code optCalculationDelay} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#optCalculationDelay
	 */
	public BRelTime getOptCalculationDelay()
	{
		// The wait between an availability event arriving and the opt being sent;
		// updateResourceOptCalculationDelay keeps it below the VEN's poll frequency.
		return (BRelTime) get(optCalculationDelay);
	}

	/**
	 * Set the {@code optCalculationDelay} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#optCalculationDelay
	 */
	public void setOptCalculationDelay(BRelTime v)
	{
		set(optCalculationDelay, v, null);
	}

	////////////////////////////////////////////////////////////////
	// OptAvailabilityScheduleDays
	////////////////////////////////////////////////////////////////
	public static final Property optAvailabilityScheduleDays = newProperty(0, 1, null);

	/**
	 * Get the {@code optAvailabilityScheduleDays} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#optAvailabilityScheduleDays
	 */
	public int getOptAvailabilityScheduleDays()
	{
		return getInt(optAvailabilityScheduleDays);
	}

	/**
	 * Set the {@code optAvailabilityScheduleDays} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#optAvailabilityScheduleDays
	 */
	public void setOptAvailabilityScheduleDays(int v)
	{
		setInt(optAvailabilityScheduleDays, v, null);
	}

	////////////////////////////////////////////////////////////////
	// Property "optOutScheduleLinkStatus"
	////////////////////////////////////////////////////////////////
	public static final Property optOutScheduleLinkStatus = newProperty(Flags.READONLY, BLinkStatus.DEFAULT, null);

	/**
	 * Get the {@code optOutScheduleLinkStatus} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#optOutScheduleLinkStatus
	 */
	public BLinkStatus getOptOutScheduleLinkStatus()
	{
		// Set only by updateLinkStatus, to "linked" when optOutScheduleLinkIn has at least one
		// link and to "notLinked" otherwise.
		return (BLinkStatus) get(optOutScheduleLinkStatus);
	}

	/**
	 * Set the {@code optOutScheduleLinkStatus} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#optOutScheduleLinkStatus
	 */
	public void setOptOutScheduleLinkStatus(BLinkStatus v)
	{
		set(optOutScheduleLinkStatus, v, null);
	}

	////////////////////////////////////////////////////////////////
	// Property "optOutScheduleLinkIn"
	////////////////////////////////////////////////////////////////
	public static final Property optOutScheduleLinkIn = newProperty(Flags.SUMMARY, BOptValue.DEFAULT, null);

	/**
	 * Get the {@code optOutScheduleLinkIn} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#optOutScheduleLinkIn
	 */
	public BOptValue getOptOutScheduleLinkIn()
	{
		return (BOptValue) get(optOutScheduleLinkIn);
	}

	/**
	 * Set the {@code optOutScheduleLinkIn} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#optOutScheduleLinkIn
	 */
	public void setOptOutScheduleLinkIn(BOptValue v)
	{
		set(optOutScheduleLinkIn, v, null);
	}

	////////////////////////////////////////////////////////////////
	// ScheduleOverride
	////////////////////////////////////////////////////////////////
	public static final Property scheduleOverride = newProperty(0, false, null);

	/**
	 * Get the {@code scheduleOverride} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#scheduleOverride
	 */
	public boolean getScheduleOverride()
	{
		return getBoolean(scheduleOverride);
	}

	/**
	 * Set the {@code scheduleOverride} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#scheduleOverride
	 */
	public void setScheduleOverride(boolean v)
	{
		setBoolean(scheduleOverride, v, null);
	}

	////////////////////////////////////////////////////////////////
	// Property "SignalTargets"
	////////////////////////////////////////////////////////////////
	public static final Property SignalTargets = newProperty(0, new BActiveEiEventSignals(), null);

	/**
	 * Get the {@code SignalTargets} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#SignalTargets
	 */
	public BActiveEiEventSignals getSignalTargets()
	{
		// A nested component holding the active event signals for this resource.
		return (BActiveEiEventSignals) get(SignalTargets);
	}

	/**
	 * Set the {@code SignalTargets} property.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#SignalTargets
	 */
	public void setSignalTargets(BActiveEiEventSignals v)
	{
		set(SignalTargets, v, null);
	}

	////////////////////////////////////////////////////////////////
	// Action "updateResource"
	////////////////////////////////////////////////////////////////
	public static final Action updateResource = newAction(0, null);

	/**
	 * Invoke the {@code updateResource} action.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#updateResource
	 */
	public void updateResource()
	{
		// Clock.schedule in scheduleUpdate fires this same action, which lands in
		// doUpdateResource.
		invoke(updateResource, null, null);
	}

	////////////////////////////////////////////////////////////////
	// Action "oadrCreateOpt"
	////////////////////////////////////////////////////////////////
	public static final Action oadrCreateOpt = newAction(0, null);

	/**
	 * Invoke the {@code oadrCreateOpt} action.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#oadrCreateOpt
	 */
	public void oadrCreateOpt()
	{
		// Fired by the ticket scheduled in processAvailabilitySchedule as well as by a user; it
		// lands in doOadrCreateOpt.
		invoke(oadrCreateOpt, null, null);
	}

	////////////////////////////////////////////////////////////////
	// Action "oadrCancelOpt"
	////////////////////////////////////////////////////////////////

	public static final Action oadrCancelOpt = newAction(0, null);

	/**
	 * Invoke the {@code oadrCancelOpt} action.
	 * 
	 * @see com.garmetec.openadr.resource.BOadrResource#oadrCancelOpt
	 */
	public void oadrCancelOpt()
	{
		// Hidden on resources under a BOadrVen2A, as started sets up; it lands in doOadrCancelOpt.
		invoke(oadrCancelOpt, null, null);
	}

	////////////////////////////////////////////////////////////////
	// Type
	////////////////////////////////////////////////////////////////

	@Override

	public Type getType()
	{
		// Returns the type registered for this class, so the framework resolves the slots declared
		// above.
		return TYPE;
	}

	// Registers the class with the Niagara type system; the Property and Action fields above must
	// already be initialized when this runs.
	public static final Type TYPE = Sys.loadType(BOadrResource.class);

	// Service
	private static final Type[] serviceTypes = { BOadrResource.TYPE };

	public Type[] getServiceTypes()
	{
		// The resource registers itself as its only service type.
		return serviceTypes;
	}

	// Cancels only the pending update ticket; any scheduled opt calculation stays queued.
	public void clear()
	{
		try
		{
			// A null check is needed because the ticket is created only after the first call to
			// scheduleUpdate.
			if (updateTicket != null)
				updateTicket.cancel();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Runs the start-up steps in order: hide the opt actions for a BOadrVen2A grandparent, clamp
	// the calculation delay, refresh link state, then check the configuration.
	public void started() throws Exception
	{
		// Returns early when the component is not running, so none of the VEN lookups below happen
		// then.
		if (!isRunning())
			return;
		// Assumes the component sits under a BOadrResources, which in turn sits under the VEN;
		// checkParentForRestrictedComponent enforces the first of these.
		if ((getParent().getParent().getType().is(BOadrVen2A.TYPE)))
		{
			setFlags(getSlot("oadrCreateOpt"), Flags.HIDDEN);
			setFlags(getSlot("oadrCancelOpt"), Flags.HIDDEN);
		}
		// Must run before any event arrives, so that the first opt delay is already below the
		// VEN's poll frequency.
		updateResourceOptCalculationDelay();
		// Rebuilds the cached numeric point and the copied resource values from the links in place
		// now, since restored links do not pass through added.
		updateLinkStatus();
		// Before steady state the component is put in config fault; atSteadyState clears that
		// later by running checkConfig.
		if (Sys.atSteadyState())
			checkConfig();
		else
		{
			configFail(lexicon.get("oadr.notAtSteadyState"));
		}
	}

	// Cancels both pending tickets, so neither a scheduled opt send nor an update fires on a
	// stopped resource.
	public void stopped() throws Exception
	{
		if (processOptTicket != null)
			processOptTicket.cancel();
		if (updateTicket != null)
			updateTicket.cancel();
	}

	// Completes the check that started puts off until the station reaches steady state.
	public void atSteadyState() throws Exception
	{
		if (!isRunning())
			return;
		checkConfig();
	}

	// Dispatches each property change to its side effect; a single change can hit more than one
	// branch, and nothing runs while the component is stopped.
	public void changed(Property property, Context context)
	{
		if (!isRunning())
			return;
		// Any of these three can change the outcome of checkConfig; updateResourceLink writes
		// resourceSourceOrd, so linking or unlinking re-checks the config.
		if ((property == resourceSourceOrd) || (property == resourceUnits) || (property == marketContext))
			checkConfig();
		if (property == optCalculationDelay)
		{
			updateResourceOptCalculationDelay();
		}
		// Keeps max at or above min; for example, setting min to 120 s while max is 60 s rewrites
		// max to 120 s, which re-enters changed once and then passes the check.
		if (((property == minResourceSamplingPeriod) || (property == maxResourceSamplingPeriod)) && (getMaxResourceSamplingPeriod().getMillis() < getMinResourceSamplingPeriod().getMillis()))
		{
			setMaxResourceSamplingPeriod(BRelTime.make(getMinResourceSamplingPeriod().getMillis()));
		}
		// Needs numericResourceIn because a value change can arrive before updateLinkStatus has
		// resolved the link source.
		if ((property == resourceLinkIn) && (numericResourceIn != null))
		{
			updateResourceValues();
		}
		// Each change-of-value usage report samples on any write of the current value, including
		// the reset to the default on unlink.
		if (property == resourceCurrentValue)
			covReportMap.forEach((reportName, report) -> {
				if (report.isCovUsageReport())
				{
					report.doSample();
				}
			});
		// Same as above, but for change-of-value status reports and the status string.
		if (property == resourceCurrentStatus)
			covReportMap.forEach((reportName, report) -> {
				if (report.isCovStatusReport())
				{
					report.doSample();
				}
			});
	}

	// Links to this component arrive as added BLink properties, so adding one refreshes both
	// link-backed slots.
	@Override
	public void added(Property property, Context context)
	{
		if (!isRunning())
			return;
		// The super call happens only while running, because the running check comes first.
		super.added(property, context);
		if (property.getType().is(BLink.TYPE))
		{
			updateLinkStatus();
		}
	}

	// Mirrors added: removing a link can unlink the resource point, which clears every copied
	// resource value.
	@Override
	public void removed(Property property, BValue oldValue, Context context)
	{
		if (!isRunning())
			return;
		super.removed(property, oldValue, context);
		if (property.getType().is(BLink.TYPE))
		{
			updateLinkStatus();
		}
	}

	/** ################################### LINKING #################################### */
	private void updateLinkStatus()
	{
		// Looks up links by slot name; the counts decide only the status, not which link is used.
		BLink[] links = getLinks(getSlot("optOutScheduleLinkIn"));
		if (links.length > 0)
			setOptOutScheduleLinkStatus(BLinkStatus.make("linked"));
		else
		{
			setOptOutScheduleLinkStatus(BLinkStatus.make("notLinked"));
		}
		// The same array variable is reused for the resource input slot, and updateResourceLink
		// reads index 0 only when the status is "linked".
		links = getLinks(getSlot("resourceLinkIn"));
		if (links.length > 0)
		{
			updateResourceLink(links, BLinkStatus.make("linked"));
		}
		else
		{
			updateResourceLink(links, BLinkStatus.make("notLinked"));
		}
	}

	// Clamps the delay to 1 s below the VEN poll frequency; for example, a poll of 5 s with a
	// delay of 5 s gives a delay of 4000 ms, while a poll of 10 s leaves a 5 s delay as it is.
	private void updateResourceOptCalculationDelay()
	{
		// The comparison is <=, so a delay equal to the poll period is also reduced.
		if (((BOadrVen) getParent().getParent()).getPollFrequency().getMillis() <= getOptCalculationDelay().getMillis())
			setOptCalculationDelay(BRelTime.make(((BOadrVen) getParent().getParent()).getPollFrequency().getMillis() - 1000L));
	}

	// Defers the opt send for this event by optCalculationDelay; a second event within that window
	// replaces both the stored event and the pending ticket, so only the latest event is sent.
	public void processAvailabilitySchedule(BEiEvent eiEvent)
	{
		try
		{
			this.eiEvent = eiEvent;
			// Marks that the next CreateOpt comes from an event; processAndSendOptSchedule clears
			// the flag only after a send that does not throw.
			setEventProcessing(true);
			BAbsTime actionTime = BAbsTime.now().add(getOptCalculationDelay());
			if (processOptTicket != null)
				processOptTicket.cancel();
			// Schedules the oadrCreateOpt action instead of calling the method directly, so the
			// work runs through normal action invocation at actionTime.
			processOptTicket = Clock.schedule(this, actionTime, oadrCreateOpt, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Throws through checkResourceStatus when the VEN is in fault, and in that case no opt is
	// sent.
	public void doOadrCreateOpt()
	{
		checkResourceStatus();
		processAndSendOptSchedule();
	}

	public void doOadrCancelOpt()
	{
		checkResourceStatus();
		// Casts the grandparent to BOadrVen2B, which suits resources under a 2B VEN; the two
		// actions are hidden for 2A.
		new CancelOpt((BOadrVen2B) getParent().getParent(), getResourceName());
	}

	// Does nothing while the component status is not ok or it is disabled, and eventProcessing
	// then keeps its value for a later call.
	public void processAndSendOptSchedule()
	{
		if ((!getStatus().isOk()) || (!getEnabled()))
			return;
		try
		{
			// Passes this resource together with the event flag and the stored event, so CreateOpt
			// can read the resource's market context and opt values.
			new CreateOpt((BOadrVen2B) getParent().getParent(), this, isEventProcessing(), eiEvent);
			setEventProcessing(false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Keeps at most one pending update: a new time cancels the earlier ticket before scheduling
	// updateResource at actionTime.
	public void scheduleUpdate(BAbsTime actionTime)
	{
		try
		{
			if (updateTicket != null)
				updateTicket.cancel();
			updateTicket = Clock.schedule(this, actionTime, updateResource, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void doUpdateResource()
	{
		// The ticket-driven action and a direct call share the update path.
		update();
	}

	// Hands the work to ResourceUpdateThread on the executor that oadrLib provides, so the action
	// thread returns before the update runs.
	public void update()
	{
		try
		{
			ResourceUpdateThread resourceUpdateThread = new ResourceUpdateThread(this);
			oadrLib.getSingleThreadExecutor().submit(resourceUpdateThread);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Fails on an empty source ord, fails when any listed market context is not a valid URL, and
	// otherwise marks the config ok; an empty market context counts as valid.
	protected void checkConfig()
	{
		if (getResourceSourceOrd().length() < 1)
		{
			configFail(lexicon.get("resource.unConfiguredResourceSourceOrd"));
		}
		else if ((getMarketContext() != null) && (getMarketContext().length() > 0))
		{
			// Splits the configured string into separate contexts through oadrLib.
			String[] marketContext = oadrLib.getMarketContexts(getMarketContext());

			boolean isMarketContextValid = true;
			// Stops at the first invalid URL; for example, with one valid context followed by one
			// invalid context, the loop ends at index 1 with the flag false.
			for (int i = 0; i < marketContext.length; i++)
			{
				if (!OadrLib.isUrlValid(marketContext[i]))
				{
					isMarketContextValid = false;
					break;
				}
			}
			if (!isMarketContextValid)
			{
				configFail(lexicon.get("resource.inValidUrl"));
				return;
			}
			configOk();
		}
		else
		{
			configOk();
		}
	}

	// Guards every user-facing opt action: with the VEN in fault it logs the VEN's fault cause and
	// throws, so the action fails and nothing is sent.
	public void checkResourceStatus()
	{
		if (((BOadrVen) getParent().getParent()).isFault())
		{
			log.severe("Failed to execute action on Resource [" + getName() + "] as status of VEN is fault." + "Fault Cause [" + getFaultCause() + "]");

			throw new LocalizableRuntimeException("openAdr", "Failed to execute action as status of VEN is in fault.");
		}
	}

	// Only the tag "linked" is checked, without regard to case; any other status resets all four
	// copied values.
	protected void updateResourceLink(BLink[] links, BLinkStatus linkStatus)
	{
		try
		{
			if (linkStatus.getTag().equalsIgnoreCase("linked"))
			{
				// Uses the first link only and assumes its source is a BNumericWritable; any other
				// source throws, and the catch below then leaves the earlier state as it was.
				numericResourceIn = ((BNumericWritable) links[0].getSourceComponent());
				// Writing the source ord fires changed, which re-runs checkConfig now that the ord
				// is filled in.
				setResourceSourceOrd(numericResourceIn.getSlotPath().toDisplayString());
				updateResourceValues();
			}
			else
			{
				// Clearing the cached point keeps changed from calling updateResourceValues while
				// unlinked.
				numericResourceIn = null;
				setResourceUnits("");
				setResourceSourceOrd("");
				// Resets the value to the default double, which still makes change-of-value usage
				// reports sample once.
				setResourceCurrentValue(BDouble.DEFAULT.getDouble());
				setResourceCurrentStatus("");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Copies the units, output value and a status string from the cached point; it is called only
	// after numericResourceIn has been set.
	private void updateResourceValues()
	{
		try
		{
			BUnit units = (BUnit) numericResourceIn.getFacets().get("units");
			// A point with a null unit is reported as "none", the same string getSiScaleCode
			// returns for units with no scale.
			if (units.toString().equalsIgnoreCase("null"))
				setResourceUnits("none");
			else
			{
				setResourceUnits(units.toString());
			}
			setResourceCurrentValue(numericResourceIn.getOut().getNumeric());

			// An active priority level with an ordinal above 8 is reported as online; level 8 or
			// higher-priority levels are reported as manual override.
			if (numericResourceIn.getActiveLevel().getOrdinal() > 8)
			{
				setResourceCurrentStatus("oadrOnline");
			}
			else
			{
				setResourceCurrentStatus("oadrManualOverride");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Called by the framework before the resource is placed under a parent; the context is not
	// used.
	public void checkParentForRestrictedComponent(BComponent parent, Context cx)
	{
		checkParentForRestrictedComponent(parent, this);
	}

	private void checkParentForRestrictedComponent(BComponent parent, BIRestrictedComponent child)
	{
		// Only a BOadrResources parent is accepted; any other parent gets an IllegalChildException
		// naming both types.
		if (!parent.getType().is(BOadrResources.TYPE))
		{
			throw new IllegalChildException("openAdr", "resource.RestrictedToOadrResources", new Object[] { parent.getType(), child.getType() });
		}
	}

	public boolean isPower()
	{
		// Matches, without regard to case, the display strings of watt, kilowatt and megawatt as
		// loaded in the unit constants below.
		return (getResourceUnits().equalsIgnoreCase(W.toString())) || (getResourceUnits().equalsIgnoreCase(KW.toString())) || (getResourceUnits().equalsIgnoreCase(MW.toString()));
	}

	public boolean isEnergy()
	{
		// Same matching for the watt hour, kilowatt hour and megawatt hour units.
		return (getResourceUnits().equalsIgnoreCase(WH.toString())) || (getResourceUnits().equalsIgnoreCase(KWH.toString())) || (getResourceUnits().equalsIgnoreCase(MWH.toString()));
	}

	public boolean isPulseCount()
	{
		return getResourcePulseFactor() > 0.0D;
	}

	// Maps the unit string to an SI scale code: kW or kWh gives "k", MW or MWh gives "M", and
	// plain W, Wh or any other unit gives "none".
	public String getSiScaleCode()
	{
		if ((getResourceUnits().equalsIgnoreCase(KW.toString())) || (getResourceUnits().equalsIgnoreCase(KWH.toString())))
			return "k";
		if ((getResourceUnits().equalsIgnoreCase(MW.toString())) || (getResourceUnits().equalsIgnoreCase(MWH.toString())))
			return "M";
		return "none";
	}

	/** ############################### GETTERS AND SETTERS ############################ */
	public String getResourceName()
	{
		// The display name with a null context serves as the resource id, and the three rid
		// getters below all return it.
		return getDisplayName(null);
	}

	public String getResourceHistoryName()
	{
		// Strips the station prefix from the history ord; for example, "history:/S1/Meter" on a
		// station named S1 becomes "Meter", and an ord without that prefix is returned unchanged.
		return getResourceHistoryOrd().toString().replace("history:/" + Sys.getStation().getStationName() + "/", "");
	}

	public String getTelemetryUsageRid()
	{
		return getResourceName();
	}

	public String getTelemetryStatusRid()
	{
		return getTelemetryUsageRid();
	}

	public String getHistoryUsageRid()
	{
		return getTelemetryUsageRid();
	}

	public BIcon getIcon()
	{
		return icon;
	}

	public BOptValue getCalculatedOptValue()
	{
		return calculatedOptValue;
	}

	public void setCalculatedOptValue(BOptValue calculatedOptValue)
	{
		this.calculatedOptValue = calculatedOptValue;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public boolean isUnresolved()
	{
		return unresolved;
	}

	public void setUnresolved(boolean unresolved)
	{
		this.unresolved = unresolved;
	}

	public String getEiTargetOrd()
	{
		return eiTargetOrd;
	}

	public void setEiTargetOrd(String eiTargetOrd)
	{
		this.eiTargetOrd = eiTargetOrd;
	}

	public boolean isParticipating()
	{
		return participating;
	}

	public void setParticipating(boolean participating)
	{
		this.participating = participating;
	}

	// For event processing returns the context set by setMatchedMarketContext, which stays null
	// until that is called; otherwise returns the first configured context, or an empty string
	// when there is none.
	public String getMatchedMarketContext(boolean eventProcessing)
	{
		if (eventProcessing)
			return matchedMarketContext;
		String[] markets = oadrLib.getMarketContexts(getMarketContext());
		if (markets.length > 0)
			return markets[0];
		return "";
	}

	public void setMatchedMarketContext(String matchedMarketContext)
	{
		this.matchedMarketContext = matchedMarketContext;
	}

	public BNumericWritable getNumericResourceIn()
	{
		return numericResourceIn;
	}

	public void setNumericResourceIn(BNumericWritable numericResourceIn)
	{
		this.numericResourceIn = numericResourceIn;
	}

	public boolean isEventProcessing()
	{
		return eventProcessing;
	}

	public void setEventProcessing(boolean eventProcessing)
	{
		this.eventProcessing = eventProcessing;
	}

	// Returns the live map, so reports registered by callers are the ones changed samples on value
	// and status changes.
	public HashMap<String, BReport> getCovReportMap()
	{
		return covReportMap;
	}

	/** ############################### INITIALIZATIONS ################################ */

	private HashMap<String, BReport> covReportMap = new HashMap<>();
	// The event handed to the latest processAvailabilitySchedule call, passed on to CreateOpt when
	// the delayed action fires.
	private BEiEvent eiEvent = null;
	private String matchedMarketContext = null;
	private boolean eventProcessing = false;
	private boolean active = false;
	private boolean unresolved = false;
	private boolean participating = false;
	private String eiTargetOrd = null;
	// Starts at the default opt value until setCalculatedOptValue is called.
	private BOptValue calculatedOptValue = BOptValue.DEFAULT;
	// Looked up once by name from the unit database; isPower, isEnergy and getSiScaleCode compare
	// resourceUnits with these units' string forms.
	private static final BUnit W = BUnit.getUnit("watt");
	private static final BUnit WH = BUnit.getUnit("watt hour");
	private static final BUnit KW = BUnit.getUnit("kilowatt");
	private static final BUnit KWH = BUnit.getUnit("kilowatt hour");
	private static final BUnit MW = BUnit.getUnit("megawatt");
	private static final BUnit MWH = BUnit.getUnit("megawatt hour");
	private static final String TELEMETRY_USAGE = "TU";
	private static final String TELEMETRY_STATUS = "TS";
	private static final String HISTORY_USAGE = "HU";
	// The cached source of the resource input link; it is null while unlinked, and changed skips
	// refreshing values in that case.
	private BNumericWritable numericResourceIn = null;
	// Pending updateResource ticket, replaced by scheduleUpdate and cancelled by clear and
	// stopped.
	private Clock.Ticket updateTicket = null;
	// Pending oadrCreateOpt ticket, replaced by processAvailabilitySchedule and cancelled by
	// stopped.
	private Clock.Ticket processOptTicket = null;
	// Each resource instance creates its own OadrLib for splitting market contexts, validating
	// them and getting the update executor.
	private final OadrLib oadrLib = new OadrLib();
	private static final BIcon icon = BIcon.make("module://openAdr/resources/icons/resource.png");
	// Message keys for config faults and the steady-state notice are looked up in the openAdr
	// lexicon.
	protected static Lexicon lexicon = Lexicon.make("openAdr");

	public static final Logger log = Logger.getLogger("openAdr.service");
}
