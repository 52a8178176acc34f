package com.garmetec.openadr.util;

import com.garmetec.openadr.event.BActiveEiEventSignal;
import com.garmetec.openadr.event.BActiveEiEventSignals;
import com.garmetec.openadr.event.BAllEvents;
import com.garmetec.openadr.event.BEiActivePeriod;
import com.garmetec.openadr.event.BEiEvent;
import com.garmetec.openadr.event.BEiEventSignal;
import com.garmetec.openadr.event.BEiEventSignals;
import com.garmetec.openadr.event.BEiResponse;
import com.garmetec.openadr.event.BEiTargets;
import com.garmetec.openadr.event.BEventDescriptor;
import com.garmetec.openadr.event.BEventInterface;
import com.garmetec.openadr.event.BOadrEvent;
import com.garmetec.openadr.event.BSignalInterval;
import com.garmetec.openadr.event.BVenEvents;
import com.garmetec.openadr.ven.BOadrVen;
import com.garmetec.openadr.ven.BOadrVen2B;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BString;
import javax.baja.sys.Flags;

/**
 * Runnable that walks the VEN's event table, copies the first current event into the given event
 * interface, sets its status and schedules the next wake-up. Phases run far, near, active,
 * completed by calculated start times; a cancelled event is never in any phase.
 */
public class ActiveEventUpdateThread
  implements Runnable
{
//////////////////////////////////////////////////////////////////////////
//Variables
//////////////////////////////////////////////////////////////////////////
  private BEventInterface activeEvent = null;
  private final OadrLib oadrLib = new OadrLib();
    private BOadrVen ven = null;
//////////////////////////////////////////////////////////////////////////
//Logging
//////////////////////////////////////////////////////////////////////////

  public static final Logger log = Logger.getLogger("openAdr.service");

//////////////////////////////////////////////////////////////////////////
//Constructors / Initializers
//////////////////////////////////////////////////////////////////////////

  public ActiveEventUpdateThread()
  {
  }

  /**
   * Requires a non-null event interface whose grandparent is a BOadrVen; the cast throws
   * otherwise. The active flag starts false so run() can tell whether any event claimed the
   * interface.
   */
  public ActiveEventUpdateThread(BEventInterface activeEvent)
  {
    setActiveEvent(activeEvent);
    activeEvent.setActive(false);
    this.ven = (BOadrVen) activeEvent.getParent().getParent();
  }

  /*
     *   none                <-- No active event scheduled
     *   cancelled           <-- Event is cancelled
     *   far                 <-- Event has reached the start of the 'far' period start time
     *   near                <-- Event has reached the start of the 'near' period start time
     *   active              <-- Event has reached the start of the 'active' period start time
     *   completed           <-- Event has reached the start of the 'completed' period start time
     */
//////////////////////////////////////////////////////////////////////////
//Thread Methods
//////////////////////////////////////////////////////////////////////////
  protected boolean isEventInFuture(BEiEvent eiEvent)
  {
    //Check to see if the event is cancelled
    if (eiEvent.getEventDescriptor().getEventStatus().equalsIgnoreCase("cancelled"))
    {
      return false;
    }

    //isEventStartLaterThanNow
    if (BAbsTime.now().compareTo(eiEvent.getEiActivePeriod().getCalculatedFarStart()) < 0)
    {
      return true;
    }
    return false;
  }

  /**
   * True for the whole window from far start up to, not including, completed end, so it covers
   * far, near, active and completed alike.
   */
  protected boolean isEventActive(BEiEvent eiEvent)
  {
    //Check to see if the event is cancelled
    if (eiEvent.getEventDescriptor().getEventStatus().equalsIgnoreCase("cancelled"))
    {
      return false;
    }

    //isEventActive
    if ((BAbsTime.now().compareTo(eiEvent.getEiActivePeriod().getCalculatedFarStart()) >= 0)
        && (BAbsTime.now().compareTo(eiEvent.getEiActivePeriod().getCalculatedCompletedEnd()) < 0))
    {
      return true;
    }
    return false;
  }

  /**
   * Returns the next signal interval end still ahead, or the completed start once none is left, so
   * signal updates fire before the current interval closes.
   */
  protected BAbsTime getActionTime(BEiEvent eiEvent)
  {
    /*
       * If an event has "Active" signals inside its "active" period, the time we check to update these signals
       * needs to be -before- the end of the current active period.  This is the correct interval end we need,
       * this method finds it.
       */
    BAbsTime actionTime = getNextActiveSignalIntervalEnd(eiEvent);
    // Reached when the candidate is not after now, e.g. completed start itself has already passed.
    if (BAbsTime.now().compareTo(actionTime) >= 0)
    {
      //If required, change to activeEnd time here.
      actionTime = eiEvent.getEiActivePeriod().getCalculatedCompletedStart();
    }
    return actionTime;
  }

  /**
   * Earliest signal interval end that is not before now and is before completed start. Example:
   * completed start 14:00, ends at 11:00, 12:00 and 13:00, now 11:30 gives 12:00; with no such
   * end, 14:00 is returned.
   */
  protected BAbsTime getNextActiveSignalIntervalEnd(BEiEvent eiEvent,
      BActiveEiEventSignals activeEiEventSignals)
  {
    final BActiveEiEventSignal[] activeSignals = activeEiEventSignals.getChildren(BActiveEiEventSignal.class);
    BAbsTime nextIntervalEnd = eiEvent.getEiActivePeriod().getCalculatedCompletedStart(); //Default value!

    for (final BActiveEiEventSignal activeSignal : activeSignals)
    {
      // Skips ends equal to BAbsTime.DEFAULT, ends already past, and ends not earlier than the
      // current best.
      if ((activeSignal.getSignalInterval().getEndTime() != BAbsTime.DEFAULT)
          && (activeSignal.getSignalInterval().getEndTime().compareTo(BAbsTime.now()) >= 0)
          && (activeSignal.getSignalInterval().getEndTime().compareTo(nextIntervalEnd) < 0))
      {
        // Rebuilt from millis so the result is a separate BAbsTime from the one held by the signal
        // interval.
        nextIntervalEnd = BAbsTime.make(activeSignal.getSignalInterval().getEndTime().getMillis());
      }
    }
    return nextIntervalEnd;
  }

  /**
   * Reads the signals from the active copy, not from eiEvent, so getActiveEvent() must be set.
   */
  protected BAbsTime getNextActiveSignalIntervalEnd(BEiEvent eiEvent)
  {
    /*
     * Get the parent EventInterface's active EiEventSignals
     */
    final BActiveEiEventSignals activeEiEventSignals = getActiveEvent().getActiveOadrEvent().getActiveEiEvent().getActiveEiEventSignals();
    return getNextActiveSignalIntervalEnd(eiEvent, activeEiEventSignals);
  }

  private boolean isEventInFar(BEiEvent eiEvent)
  {
    //Check to see if the event is cancelled
    if (eiEvent.getEventDescriptor().getEventStatus().equalsIgnoreCase("cancelled"))
    {
      return false;
    }

    if ((BAbsTime.now().compareTo(eiEvent.getEiActivePeriod().getCalculatedFarStart()) >= 0)
        && (BAbsTime.now().compareTo(eiEvent.getEiActivePeriod().getCalculatedNearStart()) < 0))
    {
      return true;
    }
    return false;
  }

  private boolean isEventInNear(BEiEvent eiEvent)
  {
    //Check to see if the event is cancelled
    if (eiEvent.getEventDescriptor().getEventStatus().equalsIgnoreCase("cancelled"))
    {
      return false;
    }

    if ((BAbsTime.now().compareTo(eiEvent.getEiActivePeriod().getCalculatedNearStart()) >= 0)
        && (BAbsTime.now().compareTo(eiEvent.getEiActivePeriod().getCalculatedActiveStart()) < 0))
    {
      return true;
    }
    return false;
  }

  protected boolean isEventInActive(BEiEvent eiEvent)
  {
    //Check to see if the event is cancelled
    if (eiEvent.getEventDescriptor().getEventStatus().equalsIgnoreCase("cancelled"))
    {
      return false;
    }

    if ((BAbsTime.now().compareTo(eiEvent.getEiActivePeriod().getCalculatedActiveStart()) >= 0)
        && (BAbsTime.now().compareTo(eiEvent.getEiActivePeriod().getCalculatedCompletedStart()) < 0))
    {
      return true;
    }
    return false;
  }

  private boolean isEventInCompleted(BEiEvent eiEvent)
  {
    //Check to see if the event is cancelled
    if (eiEvent.getEventDescriptor().getEventStatus().equalsIgnoreCase("cancelled"))
    {
      return false;
    }

    if ((BAbsTime.now().compareTo(eiEvent.getEiActivePeriod().getCalculatedCompletedStart()) >= 0)
        && (BAbsTime.now().compareTo(eiEvent.getEiActivePeriod().getCalculatedCompletedEnd()) < 0))
    {
      return true;
    }
    return false;
  }

  private boolean isEventComplete(BEiEvent eiEvent)
  {
    //Check to see if the event is cancelled
    if (eiEvent.getEventDescriptor().getEventStatus().equalsIgnoreCase("cancelled"))
    {
      return false;
    }

    if (BAbsTime.now().compareTo(eiEvent.getEiActivePeriod().getCalculatedCompletedEnd()) >= 0)
    {
      return true;
    }
    return false;
  }

  /**
   * The source event's descriptor is written only for a BOadrVen2B; the active copy's status is
   * always written.
   */
  private void setEventStatus(BEiEvent eiEvent, final String status, final String eventSlotPath)
  {
    log.log(Level.FINE, "Event is " + status + ":" + eventSlotPath);
    if(this.ven instanceof BOadrVen2B){
      eiEvent.getEventDescriptor().setEventStatus(status);
    }
    this.getActiveEvent().getActiveOadrEvent().getActiveEiEvent().getEventDescriptor().setEventStatus(status);
  }

  /**
   * Only logs and reports; the caller decides to clear the interface and skip the event.
   */
  protected boolean isEventCancelled(BEiEvent eiEvent, final String eventSlotPath)
  {
    //Exit if the event is canceled, do not update EventDescriptor, etc from cancelled event
    if (eiEvent.getEventDescriptor().getEventStatus().equalsIgnoreCase("cancelled"))
    {
      log.log(Level.FINE, "Event is CANCELLED:" + eventSlotPath);
      return true;
    }
    return false;

  }

  protected String getEventSlotPath(final BOadrEvent oadrEvent)
  {
    final String eventSlotPath = oadrEvent.getSlotPath().toString();
    log.log(Level.FINE, "Checking Event:" + eventSlotPath);
    return eventSlotPath;
  }

  /**
   * An empty table clears the interface; run() then has nothing to loop over.
   */
  protected void checkForEmptyEventTable(final BOadrEvent[] oadrEvents)
  {
    if (oadrEvents.length < 1)
    {
      log.log(Level.FINE, "No Events in the table!");
      clearActiveEvent();
    }
  }

  /**
   * Any exception while reading the opt-out id counts as not opted out.
   */
  protected boolean isOptOutEventId(BEiEvent eiEvent, BEventInterface activeEvent)
  {
    try{
      if(activeEvent.getOptOutEventId() == null){
        return false;
      }
    }catch(Exception e){
      return false;
    }

    // Event ids are compared ignoring case.
    if(eiEvent.getEventDescriptor().getEventID().equalsIgnoreCase(activeEvent.getOptOutEventId())){
      return true;
    }
    return false;
  }

  /**
   * Events are taken in table order; the first one found in a phase or still pending schedules the
   * next update and ends the loop, so later events are not looked at.
   */
  @Override
  public void run()
  {
    log.log(Level.FINEST,
      ">>>>>>>>>>>> Active event OpenADR Thread:" + Thread.currentThread().getName() + " Start.");

    log.log(Level.FINE, "Updating EventInterface:" + getActiveEvent().getSlotPath());
    // The event interface's parent must be a BAllEvents, otherwise the cast throws.
    final BVenEvents venEvents = ((BAllEvents) getActiveEvent().getParent()).getVenEvents();
    final BOadrEvent[] oadrEvents = oadrLib.getAllOadrEvents(venEvents);

    checkForEmptyEventTable(oadrEvents);
    for (final BOadrEvent oadrEvent : oadrEvents)
    {
      final String eventSlotPath = getEventSlotPath(oadrEvent);
      final BEiEvent eiEvent = oadrLib.getEiEvent(oadrEvent);

      //  Skip this event if it's cancelled, clearing the active event
      if(isEventCancelled(eiEvent, eventSlotPath)){
        clearActiveEvent();
        continue;
      }

      if(isOptOutEventId(eiEvent, getActiveEvent())){
        //Skip the event the active event has opted out of
        clearActiveEvent();
        continue;
      }

      /*
        *    none                <-- No active event scheduled
        *    far                 <-- Event has reached the start of the 'far' period start time
        *    near                <-- Event has reached the start of the 'near' period start time
        *    active              <-- Event has reached the start of the 'active' period start time
        *    completed           <-- Event has reached the start of the 'completed' period start time
        */

      if (isEventActive(eiEvent))
      {
        // Copying must come before setEventStatus, because the copy brings over the source status
        // and the phase status written next must replace it.
        updateActiveEvent(venEvents, eiEvent);
        // Marks the interface as claimed so the check after the loop does not clear it.
        getActiveEvent().setActive(true);

        if (isEventInFar(eiEvent))
        {
          log.log(Level.FINE, "Scheduling Active Event Near Update at:" + eiEvent
            .getEiActivePeriod().getCalculatedNearStart().encodeToString());
          setEventStatus(eiEvent, "far", eventSlotPath);
          this.getActiveEvent().scheduleUpdate(eiEvent.getEiActivePeriod().getCalculatedNearStart());
          break;
        }
        else if (isEventInNear(eiEvent))
        {
          log.log(Level.FINE, "Scheduling Active Event Active Update at:" + eiEvent
            .getEiActivePeriod().getCalculatedActiveStart().encodeToString());
          setEventStatus(eiEvent, "near", eventSlotPath);
          this.getActiveEvent().scheduleUpdate(eiEvent.getEiActivePeriod().getCalculatedActiveStart());
          break;
        }
        else if (isEventInActive(eiEvent))
        {
          // Reads the source event's status; the completed-start update is scheduled only when
          // that status is not yet "active", while the signal update below is scheduled on every
          // pass.
          if (!eiEvent.getEventDescriptor().getEventStatus().equalsIgnoreCase("active"))
          {
            log.log(Level.FINE, "Scheduling Active Event Completed Start Update at:" + eiEvent
              .getEiActivePeriod().getCalculatedCompletedStart().encodeToString());
            setEventStatus(eiEvent, "active", eventSlotPath);
            this.getActiveEvent().scheduleUpdate(eiEvent
              .getEiActivePeriod().getCalculatedCompletedStart());
          }

          final BAbsTime actionTime = this.getActionTime(eiEvent);
          log.log(Level.FINE, "Scheduling Active Event Signal Interval Update at:" + actionTime
            .encodeToString());
          this.getActiveEvent().scheduleSignalUpdate(actionTime);

          break;
        }
        else if (isEventInCompleted(eiEvent))
        {
          log.log(Level.FINE, "Scheduling Active Event Completed End Update at:" + eiEvent
            .getEiActivePeriod().getCalculatedCompletedEnd().encodeToString());
          setEventStatus(eiEvent, "completed", eventSlotPath);
          //Clear
          this.getActiveEvent().getActiveOadrEvent().getActiveEiEvent().getActiveEiEventSignals()
            .clear();
          this.getActiveEvent().scheduleUpdate(eiEvent
            .getEiActivePeriod()
            .getCalculatedCompletedEnd());
          break;
        }
        else if (isEventComplete(eiEvent))
        {
          log.log(Level.FINE, "Active Event End at:" + eiEvent.getEiActivePeriod()
            .getCalculatedCompletedEnd().encodeToString());
          setEventStatus(eiEvent, "none", eventSlotPath);
        }
      }
      else
      {
        // Outside the far-to-completed window, the status goes back to "none" before the pending
        // check.
        setEventStatus(eiEvent, "none", eventSlotPath);
      }

      // Only reached when no phase branch broke out; a pending event wakes the thread at its far
      // start and claims the interface.
      if (isEventInFuture(eiEvent))
      {
        log.log(Level.FINE, "Event is PENDING:" + eventSlotPath);

        final BAbsTime actionTime = eiEvent.getEiActivePeriod().getCalculatedFarStart();
        log.log(Level.FINE, "Scheduling Active Event Update at:" + actionTime.encodeToString());
        this.getActiveEvent().scheduleUpdate(actionTime);
        getActiveEvent().setActive(true);
        break;
      }
      else
      {
        // Clears only when no event in this pass set the active flag; a claimed interface is kept.
        if(!getActiveEvent().isActive()){
          clearActiveEvent();
        }
      }

    }

    log.log(Level.FINEST,
      ">>>>>>>>>>>>Active event OpenADR Thread:" + Thread.currentThread().getName() + " End.");
  }

  /**
   * Clears the interface and its active signal list; the interface itself stays in place.
   */
  protected void clearActiveEvent()
  {
    /*
       * There were no active events in this event interface.
       * All related fields are cleared in this case
       */
    log.log(Level.FINE, "No Active Events.  Clearing Event Interface:" + getActiveEvent()
      .getSlotPath());
    getActiveEvent().clear();
    getActiveEvent().getActiveOadrEvent().getActiveEiEvent().getActiveEiEventSignals().clear();
  }

  /**
   * Fills the active copy in this order: response, request and VTN ids, descriptor, period,
   * targets, then signals.
   */
  private void updateActiveEvent(BVenEvents venEvents, BEiEvent eiEvent)
  {
    updateActiveEiResponse(venEvents.getEiResponse());
    getActiveEvent().setRequestID(venEvents.getRequestID());
    getActiveEvent().setVtnID(venEvents.getVtnID());

    updateActiveEventDescriptor(eiEvent.getEventDescriptor());

    updateActiveEiActivePeriod(eiEvent.getEiActivePeriod());

    updateActiveEiTargets(eiEvent);

    updateMatchingActiveEventSignals(getActiveEvent().getActiveOadrEvent().getActiveEiEvent()
      .getActiveEiEventSignals(), eiEvent);
  }

  /*
     * Replaces the active event's targets with the targets of the given event
     */
  private void updateActiveEiTargets(BEiEvent eiEvent)
  {
    final BEiTargets activeTargets =
      getActiveEvent().getActiveOadrEvent().getActiveEiEvent().getEiTargets();
    // Old targets are removed before copying, so the active copy holds only this event's targets.
    activeTargets.removeAll();
    activeTargets.clear();

    final BEiTargets targets = eiEvent.getEiTargets();

    for (final BString targetVen : targets.getVens().getChildren(BString.class))
    {
      // The trailing ? lets the framework pick a unique slot name for each added target.
      activeTargets.getVens().add("VenID_1?", targetVen, Flags.READONLY);
    }

    for (final BString targetResource : targets.getResources()
      .getChildren(BString.class))
    {
      activeTargets.getResources().add("ResourceID_1?", targetResource, Flags.READONLY);
    }

    for (final BString targetGroup : targets.getGroups().getChildren(BString.class))
    {
      activeTargets.getGroups().add("GroupID_1?", targetGroup, Flags.READONLY);
    }

    for (final BString targetParty : targets.getParties().getChildren(BString.class))
    {
      activeTargets.getParties().add("PartyID_1?", targetParty, Flags.READONLY);
    }
  }

  /**
   * Calculated boundaries are copied as well, so phase checks on the active copy use the same
   * times as the source event.
   */
  private void updateActiveEiActivePeriod(BEiActivePeriod eiActivePeriod)
  {
    final BEiActivePeriod activeEiActivePeriod =
      getActiveEvent().getActiveOadrEvent().getActiveEiEvent().getEiActivePeriod();
    activeEiActivePeriod.setStart(eiActivePeriod.getStart());
    activeEiActivePeriod.setEnd(eiActivePeriod.getEnd());
    activeEiActivePeriod.setDuration(eiActivePeriod.getDuration());
    activeEiActivePeriod.setTolerance(eiActivePeriod.getTolerance());
    activeEiActivePeriod.setEiNotificationDuration(eiActivePeriod.getEiNotificationDuration());
    activeEiActivePeriod.setEiRampUp(eiActivePeriod.getEiRampUp());
    activeEiActivePeriod.setEiRecovery(eiActivePeriod.getEiRecovery());
    activeEiActivePeriod.setRandomization(eiActivePeriod.getRandomization());

    activeEiActivePeriod.setCalculatedFarStart(eiActivePeriod.getCalculatedFarStart());
    activeEiActivePeriod.setCalculatedNearStart(eiActivePeriod.getCalculatedNearStart());
    activeEiActivePeriod.setCalculatedActiveStart(eiActivePeriod.getCalculatedActiveStart());
    activeEiActivePeriod.setCalculatedCompletedStart(eiActivePeriod.getCalculatedCompletedStart());
    activeEiActivePeriod.setCalculatedCompletedEnd(eiActivePeriod.getCalculatedCompletedEnd());

    //Update components if there
    activeEiActivePeriod.setComponents(eiActivePeriod.getComponents());
  }

  private void updateActiveEventDescriptor(BEventDescriptor eventDescriptor)
  {
    final BEventDescriptor activeEventDescriptor =
      getActiveEvent().getActiveOadrEvent().getActiveEiEvent().getEventDescriptor();
    activeEventDescriptor.setEventID(eventDescriptor.getEventID());
    activeEventDescriptor.setModificationNumber(eventDescriptor.getModificationNumber());
    activeEventDescriptor.setPriority(eventDescriptor.getPriority());
    activeEventDescriptor.setMarketContext(eventDescriptor.getMarketContext());
    activeEventDescriptor.setCreatedDateTime(eventDescriptor.getCreatedDateTime());
    // This status is replaced right after by setEventStatus in run().
    activeEventDescriptor.setEventStatus(eventDescriptor.getEventStatus());
    activeEventDescriptor.setTestEvent(eventDescriptor.getTestEvent());
    activeEventDescriptor.setVtnComment(eventDescriptor.getVtnComment());
  }

  private void updateActiveEiResponse(BEiResponse eiResponse)
  {
    this.getActiveEvent().getEiResponse().setResponseCode(eiResponse.getResponseCode());
    this.getActiveEvent()
      .getEiResponse()
      .setResponseDescription(eiResponse.getResponseDescription());
    this.getActiveEvent().getEiResponse().setRequestID(eiResponse.getRequestID());
  }

  /**
   * Updates the signal intervals of the active signals that match a signal of the given event,
   * and clears the intervals of those that don't.
   *
   * @param activeEiEventSignals A reference to the activeEiEventSignals slot the parent activeEvent
   * @param eiEvent The event to update all activeEvents matching signals
   */
  protected void updateMatchingActiveEventSignals(BActiveEiEventSignals activeEiEventSignals,
      BEiEvent eiEvent)
  {
    final BActiveEiEventSignal[] activeSignals =
      activeEiEventSignals.getChildren(BActiveEiEventSignal.class);

    //Update all signals that match from activeEvent to event passed as arg
    for (final BActiveEiEventSignal activeSignal : activeSignals)
    {
      BEiEventSignal matchedEiEventSignal = null;
      log.log(Level.FINE, "Searching for Signal Name [" + activeSignal.getSignalName()
        + "], Signal Type [" + activeSignal.getSignalType() + "].");

      //Iterate over eiEventSignals and check for matching name, type attributes
      //Update appropriate signal interval is there is a match for an active signal element
      matchedEiEventSignal =
        getMatchingEventSignal(activeSignal, (BEiEventSignals) eiEvent.get("eiEventSignals"));

      if (matchedEiEventSignal != null)
      {
        updateMatchingSignalInterval(activeSignal.getSignalInterval(), matchedEiEventSignal);
      }
      else {
        log.log(Level.FINE, "No Match found for Signal Name [" + activeSignal.getSignalName()
                + "], Signal Type [" + activeSignal.getSignalType() + "].");
        // An active signal with no matching event signal has its interval cleared, leaving no
        // leftover value.
        //Remove the signal interval associated with that inactive signal
        activeEiEventSignals.clearSignalInterval(activeSignal.getSignalInterval());

      }
    }
  }

  /**
   * Copies the first interval that contains now into the active interval. If none does, nothing
   * changes, including the matched flag.
   */
  protected void updateMatchingSignalInterval(BSignalInterval activeSignalInterval,
      BEiEventSignal matchedEiEventSignal)
  {
    //Update all intervals
    BSignalInterval[] intervals =
      matchedEiEventSignal.getChildren(BSignalInterval.class);
    for (final BSignalInterval interval : intervals)
    {
      /*
          * Only the first interval that is active now is processed.
          */
      //Is this interval currently active?  If yes, find the correct one, process it and stop
      if ((BAbsTime.now().compareTo(interval.getStartTime()) >= 0) && (BAbsTime.now().compareTo(interval.getEndTime()) < 0))
      {
        log.log(Level.FINE, "Matched Signal Interval:" + interval.getName());
        //Update 'active' signal with current signals interval information
        activeSignalInterval.setDuration(interval.getDuration());
        activeSignalInterval.setUid(interval.getUid());
        activeSignalInterval.setPayload(interval.getPayload());
        activeSignalInterval.setStartTime(interval.getStartTime());
        activeSignalInterval.setEndTime(interval.getEndTime());

        ((BActiveEiEventSignal) activeSignalInterval.getParent()).setSignalID(
                matchedEiEventSignal.getSignalID());
        ((BActiveEiEventSignal) activeSignalInterval.getParent()).setCurrentValue(
            interval.getPayload());

        activeSignalInterval.setMatched(true);
        break;
      }
    }
  }

  protected BEiEventSignal getMatchingEventSignal(BActiveEiEventSignal activeEiEventSignal,
      BEiEventSignals eiEventSignals)
  {
    BEiEventSignal matchedSignal = null;

    //Iterate over eiEventSignals and check for matching name, type attributes
    //Update appropriate signal interval is there is a match for an active signal element
    final BEiEventSignal[] signals = eiEventSignals.getChildren(BEiEventSignal.class);

    for (final BEiEventSignal signal : signals)
    {
      // Name and type are trimmed and compared ignoring case; the loop does not stop, so with
      // several matches the last one wins.
      if (signal.getSignalName().trim()
          .equalsIgnoreCase(activeEiEventSignal.getSignalName().trim())
          && signal.getSignalType().trim()
              .equalsIgnoreCase(activeEiEventSignal.getSignalType().trim()))
      {
        log.log(Level.FINE, "Matched Signal:" + signal.getSlotPath());
        matchedSignal = signal;
      }
    }
    // Null when no signal matches.
    return matchedSignal;
  }

  public BEventInterface getActiveEvent()
  {
    return activeEvent;
  }

  public void setActiveEvent(BEventInterface activeEvent)
  {
    this.activeEvent = activeEvent;
  }

}
