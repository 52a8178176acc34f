/*
 * Computes an OpenADR availability schedule for one resource and appends it as xCal "available"
 * entries to a caller-supplied element. When event processing is requested, the public entry first
 * scans the VEN's events for active or pending ones and builds a time window from them. If no such
 * window reaches past now, nothing is added. The schedule then comes from one of two sources: full
 * 24-hour days, when the override is set or no schedule is linked, or the times in a linked weekly
 * schedule. The resource, window start, window end and their flag are instance fields shared
 * across these steps, so one instance must not serve overlapping calls.
 */
package com.garmetec.openadr.message.profileb.opt;

import com.garmetec.openadr.event.BEiEvent;
import com.garmetec.openadr.event.BOadrEvent;
import com.garmetec.openadr.event.BVenEvents;
import com.garmetec.openadr.message.MessageBase;
import com.garmetec.openadr.opt.BOptValue;
import com.garmetec.openadr.resource.BOadrResource;
import com.garmetec.openadr.util.OadrLib;
import com.garmetec.openadr.ven.BOadrVen2B;

import java.time.Duration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.schedule.BDaySchedule;
import javax.baja.schedule.BTimeSchedule;
import javax.baja.schedule.BWeeklySchedule;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BLink;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BTime;
import javax.baja.sys.BWeekday;
import javax.baja.xml.XElem;

public class OptLib
	extends MessageBase
{
	/**
	 * Events with status "completed" or "cancelled" (any case) are never pending; any other event
	 * is pending only while now is strictly before its calculated near start.
	 */
	private boolean isEventInFuture(BEiEvent eiEvent)
	{
		if(eiEvent.getEventDescriptor().getEventStatus().equalsIgnoreCase("completed")
			|| eiEvent.getEventDescriptor().getEventStatus().equalsIgnoreCase("cancelled"))
			return false;
		if(BAbsTime.now().compareTo(eiEvent.getEiActivePeriod().getCalculatedNearStart()) < 0)
			return true;
		else
			return false;
		
	}

	/**
	 * Active means now falls in the half-open span from the calculated near start up to, but not
	 * including, the calculated completed end; completed or cancelled events never qualify.
	 */
	private boolean isEventActive(BEiEvent eiEvent)
	{
		if(eiEvent.getEventDescriptor().getEventStatus().equalsIgnoreCase("completed")
			|| eiEvent.getEventDescriptor().getEventStatus().equalsIgnoreCase("cancelled"))
			return false;
		if(BAbsTime.now().compareTo(eiEvent.getEiActivePeriod().getCalculatedNearStart()) >= 0
			&& BAbsTime.now().compareTo(eiEvent.getEiActivePeriod().getCalculatedCompletedEnd()) < 0)
			return true;
		else
			return false;
		
	}

	/**
	 * The first event merged since the flag was cleared seeds both the start and the end of the
	 * window. Later events can only move the end later; the start stays at the first qualifying
	 * event's near start.
	 */
	private void updateEventStartEndTimes(BEiEvent eiEvent)
	{
		if(!isEarliestStartTimeSet())
		{
			setEarliestStartTime(eiEvent.getEiActivePeriod().getCalculatedNearStart());
			setEarliestStartTimeSet(true);
			setLastEndTime(eiEvent.getEiActivePeriod().getCalculatedCompletedEnd());
		}
		// The last end time is the latest end among the events, whatever their order.
		if(getLastEndTime().isBefore(eiEvent.getEiActivePeriod().getCalculatedCompletedEnd()))
			setLastEndTime(eiEvent.getEiActivePeriod().getCalculatedCompletedEnd());
		log.log(Level.FINE,
			"Event CalculatedRampUpStart Time:" + getEarliestStartTime() + "; CalculatedEiRecoveryEnd Time:" + getLastEndTime());
	}

	/**
	 * Clearing the flag makes the next qualifying event reseed the window. The active and pending
	 * tests split on the same near start, so an event normally merges at most once.
	 */
	private void updateEventStartEndTimes(BOadrEvent[] oadrEvents)
	{
		setEarliestStartTimeSet(false);
		for(BOadrEvent oadrEvent : oadrEvents)
		{
			String eventSlotPath = oadrEvent.getSlotPath().toString();
			log.log(Level.FINE, "Checking Event:" + eventSlotPath);
			BEiEvent eiEvent = oadrLib.getEiEvent(oadrEvent);
			if(isEventActive(eiEvent))
			{
				log.log(Level.FINE, "Event is ACTIVE:" + eventSlotPath);
				updateEventStartEndTimes(eiEvent);
			}
			else
				log.log(Level.FINE, "Event is NOT ACTIVE:" + eventSlotPath);
			if(isEventInFuture(eiEvent))
			{
				log.log(Level.FINE, "Event is PENDING:" + eventSlotPath);
				updateEventStartEndTimes(eiEvent);
			}
		}
	}

	/**
	 * Stores the resource first because every later step reads it through getResource(). With
	 * event processing, the resource's grandparent must be a BOadrVen2B or the cast fails. Returns
	 * the same components element, with entries added or unchanged.
	 */
	public XElem getAvailabilityScheduleComponents(BOadrResource resource,
													  XElem components,
													  boolean isEventProcessing)
	{
		setResource(resource);
		log.log(Level.FINE, "Processing Opt Schedule for Resource:" + getResource().getSlotPath());
		if(isEventProcessing)
		{
			BVenEvents venEvents = ((BOadrVen2B)getResource().getParent().getParent()).getEvents().getVenEvents();
			BOadrEvent[] oadrEvents = oadrLib.getAllOadrEvents(venEvents);
			updateEventStartEndTimes(oadrEvents);
			// The end time is not reset before the scan, so when no event qualifies this compares
			// against the end left by an earlier call, or against the field's initial value.
			if(BAbsTime.now().compareTo(getLastEndTime()) < 0)
			{
				components = getAvailabilityScheduleComponents(components, true);
			}
			else
			{
				log.log(Level.FINE,
					"NO ACTIVE or PENDING Events so NO Processing of Opt Schedule for:" + getResource().getSlotPath());
			}
		}
		else
		{
			components = getAvailabilityScheduleComponents(components, false);
		}
		return components;
	}

	private XElem getAvailabilityScheduleComponents(XElem components, boolean isEventProcessing)
	{
		// Without events the schedule starts at today's midnight; with events it starts at the
		// window start found by updateEventStartEndTimes.
		BAbsTime today = BAbsTime.now();
		// Without events the schedule starts at today's midnight; with events, at the earliest
		// event start found by updateEventStartEndTimes.
		BAbsTime start = today.subtract(BRelTime.make(today.getTimeOfDayMillis()));
		BAbsTime end = today.add(BRelTime.makeDays(getResource().getOptAvailabilityScheduleDays()));
		if(isEventProcessing)
		{
			start = getEarliestStartTime();
			// With events, the end is the last event end plus the configured days. For example, an
			// event ending Tuesday 18:00 with 2 days configured gives Thursday 18:00.
			end = getLastEndTime().add(BRelTime.makeDays(getResource().getOptAvailabilityScheduleDays()));
		}
		// processing Schedule for the entire specified number of days
		int numDays = BRelTime.make(end.getMillis() - start.getMillis()).getDays();
		log.log(Level.FINE,
			"Opt Schedule start time:" + start + ";end Time:" + end + ";number of days:" + numDays);
		// if Schedule Override is TRUE then full days will be processed and no linked schedule
		if(getResource().getScheduleOverride())
		{
			log.log(Level.FINE, "Schedule Override is TRUE.  Not Processing Linked Schedule.");
			// Schedule Override TRUE then the OPT value is the resource OPT value
			getResource().setCalculatedOptValue(getResource().getOptValue());
			log.log(Level.FINE,
				"Resource Calculated Opt Value is [" + getResource().getCalculatedOptValue() + "]");
			components = getFullDaySchedules(numDays, start, components);
		}
		// Schedule Override FALSE then if there is a Linked Schedule then process the linked
		// schedule otherwise process the entire number of days.
		else
		{
			// Only the first link into the "optOutScheduleLinkIn" slot is used. Its source must be
			// a BWeeklySchedule; otherwise the cast throws and the catch below ends processing.
			BLink[] links = getResource().getLinks(getResource().getSlot("optOutScheduleLinkIn"));
			String scheduleSlotPath = null;
			if(links.length > 0)
			{
				try
				{
					BWeeklySchedule scheduleIn = (BWeeklySchedule)links[0].getSourceComponent();
					scheduleSlotPath = scheduleIn.getSlotPath().toDisplayString();
					log.log(Level.FINE, "Processing Linked Schedule:" + scheduleSlotPath);
					BAbsTime day;
					for(int i = 0; i < numDays; i++)
					{
						// Each day's weekday selects that weekday's day schedule, so the entries
						// repeat weekly over the span.
						day = start.add(BRelTime.makeDays(i));
						BWeekday wd =
							BAbsTime.getWeekday(day.getYear(), day.getMonth(), day.getDay());
						BDaySchedule scheduleDay = scheduleIn.get(wd);
						BTimeSchedule[] dayTimes = scheduleDay.getTimesInOrder();
						for(BTimeSchedule timeSchedule : dayTimes)
						{
							BAbsTime dt = BAbsTime.make(day, timeSchedule.getStart());
							long finish = timeSchedule.getFinish().getTimeOfDayMillis();
							if(finish == 0)
								// A finish time of midnight is treated as the end of the day.
								finish = Duration.ofHours(24).toMillis();
							// For example, a start of 08:00 and a finish of midnight gives 24h
							// minus 8h, which is PT16H. A day with no time entries adds nothing.
							Duration durationTime = Duration.ofMillis(Math.abs(
								finish
									- timeSchedule.getStart().getTimeOfDayMillis()));
							String optValueStr = timeSchedule.getEffectiveValue().valueToString(null);
							log.log(Level.FINE,
								wd.getDisplayTag(null) + "; " + dt + "; " + durationTime.toString() + "; "
									+ optValueStr);
							// Only the tags optOut and optIn change the calculated value, so it
							// ends as the last matching entry across all days. Any other value
							// leaves it unchanged.
							if(optValueStr.equalsIgnoreCase(BOptValue.optOut.getTag()))
								getResource().setCalculatedOptValue(BOptValue.optOut);
							if(optValueStr.equalsIgnoreCase(BOptValue.optIn.getTag()))
								getResource().setCalculatedOptValue(BOptValue.optIn);
							components.addContent(getAvailablitySchedule(dt, durationTime));
						}
					}
					log.log(Level.FINE,
						"Resource Calculated Opt Value is [" + getResource().getCalculatedOptValue() + "]");
				}
				catch(Exception e)
				{
					// Entries added before a failure stay in components, and the calculated opt
					// value keeps whatever was last set.
					e.printStackTrace();
				}
			}
			else
			{
				log.log(Level.FINE, "No Linked Schedule.");
				getResource().setCalculatedOptValue(getResource().getOptValue());
				log.log(Level.FINE,
					"Resource Calculated Opt Value is [" + getResource().getCalculatedOptValue() + "]");
				components = getFullDaySchedules(numDays, start, components);
			}
		}
		return components;
	}

	/**
	 * Adds one entry per day, each starting at that day's midnight and lasting PT24H. For example,
	 * numDays 3 gives three entries, and numDays 0 adds none.
	 */
	protected XElem getFullDaySchedules(int numDays, BAbsTime start, XElem components)
	{
		BAbsTime day;
		for(int i = 0; i < numDays; i++)
		{
			day = start.add(BRelTime.makeDays(i));
			BWeekday wd = BAbsTime.getWeekday(day.getYear(), day.getMonth(), day.getDay());
			BAbsTime dt = BAbsTime.make(day, BTime.MIDNIGHT);
			Duration durationTime = Duration.ofHours(24);
			log.log(Level.FINE, wd.getDisplayTag(null) + ", " + day + ": " + durationTime);
			components.addContent(getAvailablitySchedule(dt, durationTime));
		}
		return components;
	}

	/**
	 * Builds available/properties holding dtstart/date-time, with the start encoded in UTC, and a
	 * duration element nested in a duration element that carries the ISO-8601 text, for example
	 * PT16H.
	 */
	protected XElem getAvailablitySchedule(BAbsTime startTime, Duration durationTime)
	{
		XElem available = getXlem(nsXcal, "available", "");
		XElem properties = getXlem(nsXcal, "properties", "");
		XElem dtstart = getXlem(nsXcal, "dtstart", "");
		XElem dateTime = getXlem(nsXcal, "date-time", startTime.toUtcTime().encodeToString());
		dtstart.addContent(dateTime);
		XElem duration = getXlem(nsXcal, "duration", "");
		XElem durationValue = getXlem(nsXcal, "duration", durationTime.toString());
		duration.addContent(durationValue);
		properties.addContent(dtstart);
		properties.addContent(duration);
		available.addContent(properties);
		return available;
	}

	public BOadrResource getResource()
	{
		return resource;
	}

	public void setResource(BOadrResource resource)
	{
		this.resource = resource;
	}

	public BAbsTime getEarliestStartTime()
	{
		return earliestStartTime;
	}

	public void setEarliestStartTime(BAbsTime earliestStartTime)
	{
		this.earliestStartTime = earliestStartTime;
	}

	public BAbsTime getLastEndTime()
	{
		return lastEndTime;
	}

	public void setLastEndTime(BAbsTime lastEndTime)
	{
		this.lastEndTime = lastEndTime;
	}

	public boolean isEarliestStartTimeSet()
	{
		return earliestStartTimeSet;
	}

	public void setEarliestStartTimeSet(boolean earliestStartTimeSet)
	{
		this.earliestStartTimeSet = earliestStartTimeSet;
	}


	/**
	 * Tells updateEventStartEndTimes whether the window has been seeded since the last scan began.
	 */
	boolean earliestStartTimeSet = false;
	
	private BAbsTime earliestStartTime = BAbsTime.END_OF_TIME;
	private BAbsTime lastEndTime = BAbsTime.DEFAULT;
	
	private BOadrResource resource = null;
	private final OadrLib oadrLib = new OadrLib();

	/**
	 * A static logger, so every instance writes to the same "openAdr.service" logger.
	 */
	public static final Logger log = Logger.getLogger("openAdr.service");
}
