/*
 * Runs one update pass for a single resource against the events held by its VEN. It walks those
 * events in sorted order and skips any that do not target the resource or match its market
 * context. A cancelled or opted-out event clears the resource, while the first active or pending
 * event sets its state, schedules the next pass and ends the loop. The constructor resets the
 * active flag, so a pass in which no event sets it again ends by clearing the resource and its
 * signals.
 */
package com.garmetec.openadr.util;

import com.garmetec.openadr.event.BActiveEiEventSignal;
import com.garmetec.openadr.event.BActiveEiEventSignals;
import com.garmetec.openadr.event.BEiEvent;
import com.garmetec.openadr.event.BEventInterface;
import com.garmetec.openadr.event.BOadrEvent;
import com.garmetec.openadr.event.BVenEvents;
import com.garmetec.openadr.message.event.EventLib;
import com.garmetec.openadr.resource.BOadrResource;
import com.garmetec.openadr.ven.BOadrVen;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BAbsTime;

public class ResourceUpdateThread
  extends ActiveEventUpdateThread
{
  public ResourceUpdateThread(BOadrResource resource)
  {
    setResource(resource);
    // If this were not reset, a flag left over from an earlier pass would stop the final clear in
    // run.
    resource.setActive(false);
  }

  protected BAbsTime getNextActiveSignalIntervalEnd(BEiEvent eiEvent)
  {
    // Measures signal interval ends against this resource's own signal targets.
    BActiveEiEventSignals activeEiEventSignals = this.resource.getSignalTargets();
    return getNextActiveSignalIntervalEnd(eiEvent, activeEiEventSignals);
  }

  public void run()
  {
    log.log(Level.FINEST, ">>>>>>>>>>>> Update Resource OpenADR Thread:" + Thread.currentThread().getName() + " Start.");

    // the resource's grandparent is the owning VEN
    BEventInterface activeEvent = ((BOadrVen) getResource().getParent().getParent()).getEvents().getEventInterface();
    BVenEvents venEvents = ((BOadrVen) getResource().getParent().getParent()).getEvents().getVenEvents();
    BOadrEvent[] oadrEvents = this.oadrLib.getAllOadrEvents(venEvents);
    checkForEmptyEventTable(oadrEvents);
    for (BOadrEvent oadrEvent : oadrEvents)
    {
      String eventSlotPath = getEventSlotPath(oadrEvent);
      BEiEvent eiEvent = this.oadrLib.getEiEvent(oadrEvent);
      // Both filters must pass. A failing event is only logged, and the loop moves on without
      // changing the resource.
      if (!isResourceTargeted(eiEvent) || !isResourceMarketContextMatchesWithEvent(eiEvent))
      {
        log.log(Level.FINER, "Either Resource: [" + getResource().getResourceName() + "] is not targeted for event [" + SlotPath.unescape(oadrEvent.getName()) + "] or resource's market context [" + getResource().getMarketContext() + "] does not match with event market context [" + eiEvent.getEventDescriptor().getMarketContext() + "].");
      }
      else
      {
        log.log(Level.FINER, "Resource: [" + getResource().getResourceName() + "] is targeted for event [" + SlotPath.unescape(oadrEvent.getName()) + "]");

        // Clearing here does not end the loop, so a later event in the sorted list can still make
        // the resource active.
        if (isEventCancelled(eiEvent, eventSlotPath))
        {
          clearActiveEvent();
        }
        else if (isOptOutEventId(eiEvent, activeEvent))
        {
          clearActiveEvent();
        }
        else
        {
          // The first active event wins: its signals are applied, the next pass is scheduled at
          // its action time, and the break ignores the remaining events.
          if (isEventInActive(eiEvent))
          {
            log.log(Level.FINE, "Event is Active -- updating resource:" + eventSlotPath);
            updateResource(eiEvent);
            getResource().setActive(true);
            BAbsTime actionTime = getActionTime(eiEvent);
            log.log(Level.FINE, "Scheduling Resource Update at:" + actionTime);
            getResource().scheduleUpdate(actionTime);
            break;
          }
          // A pending event applies no signals yet. The next pass is scheduled for its calculated
          // start, and setting the flag keeps the final check from clearing the resource now.
          if (isEventInFuture(eiEvent))
          {
            log.log(Level.FINE, "Event is PENDING -- Scheduling Resource Update:" + eventSlotPath);
            BAbsTime actionTime = eiEvent.getEiActivePeriod().getCalculatedActiveStart();
            log.log(Level.FINE, "Scheduling Resource Update at:" + actionTime);
            getResource().scheduleUpdate(actionTime);
            getResource().setActive(true);
            break;
          }
        }
      }
    }
    // The flag is still false only when no event set it during this pass, because the constructor
    // cleared it.
    if (!getResource().isActive())
    {
      clearActiveEvent();
    }
    log.log(Level.FINEST, ">>>>>>>>>>>> Update Resource OpenADR Thread:" + Thread.currentThread().getName() + " End.");
  }

  private boolean isResourceTargeted(BEiEvent eiEvent)
  {
    String[] targetedResources = EventLib.getTargetedResourceNames(eiEvent.getEiTargets());
    boolean isResTargeted = false;
    // An event that names no resources is treated as targeting every resource.
    if (targetedResources.length == 0) {
      return true;
    }
    if (targetedResources.length > 0) {
      for (String targetedResource : targetedResources)
      {
        // The comparison already ignores case, so the lowercase calls do not change the result.
        if (targetedResource.toLowerCase().equalsIgnoreCase(getResource().getResourceName().toLowerCase()))
        {
          isResTargeted = true;
          return isResTargeted;
        }
      }
    }
    return isResTargeted;
  }

  private boolean isResourceMarketContextMatchesWithEvent(BEiEvent eiEvent)
  {
    String[] eventMarketContexts = this.oadrLib.getMarketContexts(eiEvent.getEventDescriptor().getMarketContext());
    String[] marketContexts = this.oadrLib.getMarketContexts(getResource().getMarketContext().trim());
    // A blank resource market context matches every event. Otherwise the first of the resource's
    // comma-separated contexts that matches one of the event's contexts returns true. For example,
    // resource "a, b" against event "b" matches on the second entry.
    if (getResource().getMarketContext().trim().length() == 0)
    {
      return true;
    }
    for (String marketContext : marketContexts)
    {
      if (EventLib.isMarketContextMatched(marketContext, eventMarketContexts))
      {
        log.log(Level.FINEST, "Resource[" + getResource().getResourceName() + "] market context[ " + marketContext + "] matched with event market context.");
        return true;
      }
    }
    return false;
  }

  protected void clearActiveEvent()
  {
    log.log(Level.FINE, "No Active Events.  Clearing Resource:" + getResource().getSlotPath());
    // The resource is cleared before its signal children, so both end up reset.
    getResource().clear();
    clearMatchingActiveEventSignals();
  }

  private void updateResource(BEiEvent eiEvent)
  {
    updateMatchingActiveEventSignals(getResource().getSignalTargets(), eiEvent);
  }

  private void clearMatchingActiveEventSignals()
  {
    // Every active signal child is passed to be cleared, not only those tied to a particular
    // event.
    BActiveEiEventSignal[] activeSignals = getResource().getSignalTargets().getChildren(BActiveEiEventSignal.class);
    getResource().getSignalTargets().clearEventSignals(activeSignals);
  }

  protected boolean isEventInFuture(BEiEvent eiEvent)
  {
    // A cancelled status, in any letter case, never counts as future. Otherwise the event is
    // future only while now is strictly before the calculated start, so a start equal to now
    // returns false.
    if (eiEvent.getEventDescriptor().getEventStatus().equalsIgnoreCase("cancelled")) {
      return false;
    }
    if (BAbsTime.now().compareTo(eiEvent.getEiActivePeriod().getCalculatedActiveStart()) < 0) {
      return true;
    }
    return false;
  }

  public BOadrResource getResource()
  {
    return this.resource;
  }

  public void setResource(BOadrResource resource)
  {
    this.resource = resource;
  }

  /**
   * Set by the constructor and read throughout run. It stays null until setResource is called.
   */
  private BOadrResource resource = null;
  private final OadrLib oadrLib = new OadrLib();
  /**
   * The logger is shared with any other class that asks for the same name.
   */
  public static final Logger log = Logger.getLogger("openAdr.service");
}
