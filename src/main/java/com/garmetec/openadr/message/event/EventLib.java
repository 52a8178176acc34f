/*
 * Turns event XML received from a VTN into Baja component trees, and builds the eiCreatedEvent
 * reply with a response code and opt value for each event. getEvent first saves the VEN's current
 * event set as the "old" snapshot and clears it. It then parses each oadrEvent through
 * getOadrEvent into a descriptor, an active period, signals and targets, and rebuilds the
 * randomization map. getEiCreatedEvent walks the event set held in the event field. For each event
 * it checks the saved snapshot, the targets, the resources, the market contexts and the signals,
 * then works out an opt value from VEN settings, linked weekly schedules and resources. The old
 * snapshot and randomization map kept on the VEN link these two phases, so parsing must run before
 * replying.
 */
package com.garmetec.openadr.message.event;

import com.garmetec.openadr.event.BActiveEiEventSignal;
import com.garmetec.openadr.event.BActiveEiEventSignals;
import com.garmetec.openadr.event.BEiActivePeriod;
import com.garmetec.openadr.event.BEiEvent;
import com.garmetec.openadr.event.BEiEventSignal;
import com.garmetec.openadr.event.BEiEventSignals;
import com.garmetec.openadr.event.BEiResponse;
import com.garmetec.openadr.event.BEiTargets;
import com.garmetec.openadr.event.BEventDescriptor;
import com.garmetec.openadr.event.BOadrEvent;
import com.garmetec.openadr.event.BResponseRequired;
import com.garmetec.openadr.event.BSignalInterval;
import com.garmetec.openadr.event.BVenEvents;
import com.garmetec.openadr.message.MessageBase;
import com.garmetec.openadr.opt.BOptValue;
import com.garmetec.openadr.resource.BLinkStatus;
import com.garmetec.openadr.resource.BOadrResource;
import com.garmetec.openadr.ven.BOadrVen;

import java.time.Year;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Optional;
import java.util.logging.Level;

import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.naming.UnresolvedException;
import javax.baja.schedule.BDaySchedule;
import javax.baja.schedule.BTimeSchedule;
import javax.baja.schedule.BWeeklySchedule;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BIObject;
import javax.baja.sys.Flags;
import javax.baja.sys.BLink;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BTime;
import javax.baja.sys.BWeekday;
import javax.baja.xml.XElem;
import javax.baja.xml.XNs;

/**
 * Uses the logger, the namespace fields, oadrLib and element helpers such as getXlem and
 * getValidatedElemValue, which it inherits from MessageBase.
 */
public class EventLib extends MessageBase{

	public BVenEvents getEvent() {
		return event;
	}

	public void setEvent(BVenEvents event) {
		this.event = event;
	}

	/**
	 * Event set read by getEventResponses. It must be set through setEvent before
	 * getEiCreatedEvent is called, because nothing in the reply path assigns it.
	 */
	private BVenEvents event = null;

	/**
	 * Child order is eiResponse, eventResponses, venID. Building eventResponses also has side
	 * effects: it schedules cancels, writes each resource's calculated opt value and runs
	 * availability processing.
	 */
	public XElem getEiCreatedEvent(BOadrVen ven) {
		XElem eiCreatedEvent = new XElem(nsPyld, "eiCreatedEvent");
		eiCreatedEvent.addContent(getEiResponse(ven));
		eiCreatedEvent.addContent(getEventResponses(ven));
		eiCreatedEvent.addContent(getXlem(nsEi, "venID", ven.getVENId()));
		return eiCreatedEvent;
	}

	private XElem getEiResponse(BOadrVen ven) {
		XElem eiResponse = new XElem(nsEi, "eiResponse");

		// The VTN ID stored on the VEN's current event set, taken from the parsed message, must
		// equal the configured VTN ID exactly, including case. Otherwise the whole reply carries
		// code 452.
		if (!ven.getEvents().getVenEvents().getVtnID().equals(ven.getVTNId())) {
			eiResponse.addContent(getXlem(nsEi, "responseCode", "452"));
			eiResponse.addContent(getXlem(nsEi, "responseDescription", "VTN ID does not Match Configured VTN ID!"));
		}
		else {
			eiResponse.addContent(getXlem(nsEi, "responseCode", "200"));
			eiResponse.addContent(getXlem(nsEi, "responseDescription", "OK"));
		}

		// The top-level requestID is left empty. Each eventResponse carries the event set's
		// requestID instead.
		eiResponse.addContent(getXlem(nsPyld, "requestID", ""));
		return eiResponse;
	}

	private XElem getEventResponses(BOadrVen ven) {
		XElem eiResponses = new XElem(nsEi,"eventResponses");
		BOadrEvent[] oadrEvents = getEvent().getChildren(BOadrEvent.class);
		for(BOadrEvent oadrEvent : oadrEvents) {
			// Only events whose oadrResponseRequired is always get an eventResponse. Other events
			// are left out of the reply and get no opt calculation.
			if (oadrEvent.getOadrResponseRequired() == BResponseRequired.always) {
				BEiEvent[] eiEvents =  oadrEvent.getChildren(BEiEvent.class);
				for(BEiEvent eiEvent : eiEvents) {
					XElem eventResponse = getEventResponse(eiEvent,getEvent().getRequestID(),ven);
					eiResponses.addContent(eventResponse);
				}
			}
		}
		return eiResponses;
	}

	/**
	 * Starts at 200/OK, and each failed check overwrites both entries, so the last failed check
	 * wins. The checks run in this order: modification number (462), targeted VEN (452), targeted
	 * resource (462), market context (462), signals (460). For example, an event that targets
	 * another VEN and matches no signal ends as 460.
	 */
	private String[] getEventResponseCode(BEiEvent eiEvent, BOadrVen ven) {
		String[] responseCode = new String[2];
		boolean matched = true;
		responseCode[0] = "200";
		responseCode[1] = "OK";
		log.log(Level.FINEST,"++++++++++ResponseCode Calculation Start +++++++++++++++++");
		//validate modification number
		String eventId = eiEvent.getEventDescriptor().getEventID();
		int modificationNumber = eiEvent.getEventDescriptor().getModificationNumber();
		// Compares against the snapshot saved by getEvent before this message was parsed. IDs are
		// compared ignoring case, and only a lower modification number fails. New 2 against old 3
		// gives 462, while an equal or higher number passes.
		BOadrEvent[] oadrEvents = ven.getEvents().getOldEvent().getChildren(BOadrEvent.class);
		for(BOadrEvent oadrEvent : oadrEvents) {
			BEiEvent oldEiEvent = (BEiEvent) oadrEvent.get("eiEvent");
		    String oldEventId = oldEiEvent.getEventDescriptor().getEventID();
		    int oldModificationNumber = oldEiEvent.getEventDescriptor().getModificationNumber();
		    if (eventId.equalsIgnoreCase(oldEventId)) {
		    	if (modificationNumber < oldModificationNumber) {
		    		matched = false;
		    		responseCode[0] = "462";
					responseCode[1] = "New Modification Number ["+modificationNumber+"] Less Than Previous Modification Number ["+oldModificationNumber+"]!";
		    	}
		    }
		}
		// A cancelled status schedules a cancel of the VEN events 30 seconds from now. This
		// happens whatever response code the event ends up with, and the code itself is not
		// changed.
		if (eiEvent.getEventDescriptor().getEventStatus().equalsIgnoreCase("cancelled")) {
			BAbsTime cancelTime = BAbsTime.now().add(BRelTime.makeSeconds(30));
			log.log(Level.FINE,"Scheduling cancel for oadrEvent "+SlotPath.unescape(eiEvent.getParent().getName())+" at "+cancelTime);
			ven.getEvents().getVenEvents().scheduleCancelOadrEvent(cancelTime);
		}
		//Test for matching Targeted VENs
		String[] targetedVens = getTargetedVens(eiEvent.getEiTargets());
		// An empty VEN target list means every VEN is targeted. Otherwise the VEN ID must equal
		// one entry after trimming, with case significant.
		if (targetedVens.length>0) {
			boolean found = false;
			for(String targetedVen:targetedVens) {
				if (ven.getVENId().trim().equals(targetedVen.trim())) {
					found = true;
					break;
				}
			}
			if (!found) {
	    		matched = false;
	    		responseCode[0] = "452";
				responseCode[1] = "VEN ID does not Match Targeted VENs!";
			}
		}
		//Test for matching Targeted Resources
		String[] targetedResources = getTargetedResourceNames(eiEvent.getEiTargets());
		// The check passes if any single trimmed target name matches an active resource name,
		// ignoring case. It is skipped when the event names no resources.
		if (targetedResources.length>0) {
			String[] resourceNames = ven.getResources().getActiveOadrResourceNames();
			boolean found = false;
			for(String targetedResource:targetedResources) {
				found = isResourceNameMatched(targetedResource.trim(), resourceNames);
				if (found) {
					break;
				}
			}
			if (!found) {
	    		matched = false;
	    		responseCode[0] = "462";
				responseCode[1] = "Resource IDs does not Match Targeted Resources!";

			}
		}
		//Test for matching Market Context
		String [] resourceMarketContexts = ven.getResources().getActiveOadrResourceMarketContexts();
		// Skipped when no active resource yields a market context. Otherwise the event's whole
		// trimmed market context string must equal one entry, ignoring case.
		if (resourceMarketContexts.length>0) {
			boolean found = false;
			for(String resourceMarketContext:resourceMarketContexts) {
				if (eiEvent.getEventDescriptor().getMarketContext().trim().equalsIgnoreCase(resourceMarketContext.trim())) {
					found = true;
					break;
				}
			}
			if (!found) {
	    		matched = false;
	    		responseCode[0] = "462";
				responseCode[1] = "Market Context does not Match Targeted Market Context!";
			}
		}
		//Test for matching signals per Event Signal and Resource Active Signal
		BOadrResource[] oadrResources = ven.getResources().getActiveOadrResources();
		// No active resources writes nothing.
		boolean signalFound = oadrResources.length == 0;
		// Any one active resource whose signal targets match the event is enough.
		for(BOadrResource oadrResource:oadrResources) {
			if (oadrResource.getSignalTargets().isEventSignalMatching(eiEvent)) {
				signalFound = true;
				break;
			}
		}
		if (!signalFound) {
    		matched = false;
    		responseCode[0] = "460";
			responseCode[1] = "Signals do not Match Targeted Signals!";
		}

		if (!matched) {
			eiEvent.setResponseCode(462);
		}
		log.log(Level.FINEST,"Response Code Calculation Result:"+responseCode[0]+":"+responseCode[1]);
		log.log(Level.FINEST,"++++++++++ResponseCode Calculation End ++++++++++++++++++");
		return responseCode;
	}

	/**
	 * Linear scan ignoring case, with no trimming here, so callers trim the target first. An empty
	 * array gives false.
	 */
	public static boolean isResourceNameMatched(String targetedResource, String[] resourceNames) {
		for(String resourceName:resourceNames) {
			log.log(Level.FINEST,"Comparing Targeted Resource ["+targetedResource+"] with Resource ["+resourceName+"] for match.");
			if (targetedResource.equalsIgnoreCase(resourceName)) {
				log.log(Level.FINEST,"Resource Name matches Targeted Resource:"+targetedResource);
				return true;
			}
			log.log(Level.FINEST,"Resource Name does NOT match Targeted Resource:"+targetedResource);
		}
		return false;
	}

	/**
	 * Elements are added as responseCode, responseDescription, requestID, qualified event ID, then
	 * optType.
	 */
	private XElem getEventResponse(BEiEvent eiEvent, String requestId, BOadrVen ven) {
		XElem eventResponse = new XElem(nsEi, "eventResponse");
		String[] responseCode = getEventResponseCode(eiEvent,ven);
		eventResponse.addContent(getXlem(nsEi, "responseCode", responseCode[0]));
		eventResponse.addContent(getXlem(nsEi, "responseDescription", responseCode[1]));
		eventResponse.addContent(getXlem(nsPyld, "requestID", requestId));

		XElem qualifiedEventId = getQualifiedEventId(eiEvent);
		eventResponse.addContent(qualifiedEventId);

		// The opt value is worked out only for accepted events. Any other code reports optOut
		// without touching resource opt values or availability schedules.
		if (responseCode[0].equalsIgnoreCase("200"))
			eventResponse.addContent(getXlem(nsEi, "optType", getVenOptValue(eiEvent,ven).getTag()));
		else
			eventResponse.addContent(getXlem(nsEi, "optType", BOptValue.optOut.getTag()));
		return eventResponse;
	}

	/**
	 * Precedence: a VEN override returns the VEN opt value unchanged. With a linked schedule, a
	 * schedule override goes straight to the resources; otherwise the schedule is checked over the
	 * event window, where optOut stands and optIn defers to the resources. With no linked
	 * schedule, the resources decide.
	 */
	private BOptValue getVenOptValue(BEiEvent eiEvent, BOadrVen ven) {
		log.log(Level.FINE,"Calculating Event Opt value for:"+eiEvent.getParent().getParentComponent().getSlotPath());
		BOptValue optValue = ven.getOptValue();
		if (ven.getOptValueOverride()) {
			log.log(Level.FINE,"Event Opt calculated value is ["+optValue+"] because of VEN Opt Value Override.  No additional processing is required.");
			return optValue;
		}
		if (ven.getOptOutScheduleLinkStatus() == BLinkStatus.linked) {
			if (ven.getScheduleOverride()) {
				log.log(Level.FINE,"VEN Opt Out Schedule is overridden.  Process Resources.");
				optValue = getResourcesOptValue(eiEvent, ven);
			}
			else {
				BAbsTime calculatedEventStartTime = eiEvent.getEiActivePeriod().getCalculatedNearStart();
				BAbsTime calculatedEventEndTime = eiEvent.getEiActivePeriod().getCalculatedCompletedEnd();
				// Uses the first link into the optOutScheduleLinkIn slot. A source that is not a
				// weekly schedule yields null, which getScheduledOptValue treats as optIn.
				BWeeklySchedule linkedSchedule = getLinkedSchedule(ven.getLinks(ven.getSlot("optOutScheduleLinkIn")));
				optValue = getScheduledOptValue(linkedSchedule, calculatedEventStartTime, calculatedEventEndTime);
				if (optValue == BOptValue.optOut)
					log.log(Level.FINE,"Event Opt calculated value is [optOut] because of VEN Schedule.");
				else 
					if (optValue == BOptValue.optIn) {
						log.log(Level.FINE,"Event Opt calculated value is [optIn] because of VEN Schedule.");
						optValue = getResourcesOptValue(eiEvent, ven);
					}
			}
		}
		else {
			log.log(Level.FINE,"VEN Opt Out Schedule is Not Linked.");
			optValue = getResourcesOptValue(eiEvent, ven);
		}
		log.log(Level.FINE,"Event Opt calculated value is ["+optValue+"].");
		return optValue;
	}

	private BOptValue getResourcesOptValue(BEiEvent eiEvent, BOadrVen ven) {
		BOptValue optValue;
		// Unresolved target names come back as placeholder resources, so a non-empty target list
		// never falls back to all active resources.
		BOadrResource[] targetedResources = getTargetedResources(eiEvent.getEiTargets(), ven);
		if (targetedResources.length==0) {
			log.log(Level.FINE,"Event Ei Target is blank.  All Resources will be processed.");
			BOadrResource[] resources = ven.getResources().getActiveOadrResources();
			optValue = getResourcesOptValue(eiEvent, resources, ven);
		}
		else {
			log.log(Level.FINE,"Event is Targeting "+targetedResources.length+" Resource(s).  Processing Targeted Resources only.");
			optValue = getResourcesOptValue(eiEvent, targetedResources, ven);
		}
		return optValue;
	}

	/**
	 * Step one gives each resource a calculated opt value. Step two folds those values into the
	 * event value. With no resources the VEN opt value is returned and no availability processing
	 * runs.
	 */
	private BOptValue getResourcesOptValue(BEiEvent eiEvent, BOadrResource[] resources, BOadrVen ven) {
		BOptValue optValue = ven.getOptValue();
		if (resources.length==0) {
			log.log(Level.FINE,"No Active Resources found.  Resources Opt Value defaulted VEN opt value ["+optValue+"]");
			return optValue;
		}
		// The event's and each resource's market context strings both go through
		// oadrLib.getMarketContexts. The first resource entry that equals an event entry is
		// recorded as the matched market context.
		String[] eventMarketContexts = oadrLib.getMarketContexts(eiEvent.getEventDescriptor().getMarketContext());
		//Calculated Opt value for each resource
		for (BOadrResource resource:resources) {
		    // A placeholder from getTargetedResources falls back to the VEN opt value and is
		    // marked as not participating, so it never counts toward the event value.
		    if (resource.isUnresolved()){
		        log.log(Level.SEVERE,"EiTarget NOT Found:"+resource.getEiTargetOrd());
		        resource.setCalculatedOptValue(ven.getOptValue());
		        resource.setParticipating(false);
		    }
		    else{
    			log.log(Level.FINEST,"Processing Resource:["+resource.getSlotPath()+"]");
    			// Cleared first so a match recorded for an earlier event is not left on the
    			// resource.
    			resource.setMatchedMarketContext("");
    			boolean marketContextMatched = false;
    			if (resource.getMarketContext().trim().length()!=0) {
    				String[] marketContexts = oadrLib.getMarketContexts(resource.getMarketContext().trim());
    				for(String marketContext:marketContexts) {
    					 log.log(Level.FINEST,"Checking Resource Market Context for match:"+marketContext);
    					 if (isMarketContextMatched(marketContext,eventMarketContexts)) {
    						 log.log(Level.FINEST,"Resource is participating.");
    						 resource.setMatchedMarketContext(marketContext);
    						 marketContextMatched = true;
    						 break;
    					 }
    				}
    			}
    			else {
    				//Resource is participating
    				log.log(Level.FINEST,"Resource Market Context is blank.  Resource is participating.");
    				resource.setMatchedMarketContext("");
    				marketContextMatched = true;
    			}
    			if (marketContextMatched) {
    				if (isResourceSignalMatched(resource.getSignalTargets(), eiEvent)) {
    					log.log(Level.FINEST,"Resource is participating.  Process Resource schedule.");
    					resource.setParticipating(true);
    					// A participating resource takes its own opt value when its schedule is
    					// unlinked or overridden. Otherwise it takes the value of its linked
    					// schedule over the event's calculated near start to completed end.
    					if (resource.getOptOutScheduleLinkStatus() == BLinkStatus.linked) {
    						if (resource.getScheduleOverride()) {
    							log.log(Level.FINE,"Resource Opt Out Schedule is overridden.");
    							resource.setCalculatedOptValue(resource.getOptValue());
    						}
    						else {
    							BAbsTime calculatedEventStartTime = eiEvent.getEiActivePeriod().getCalculatedNearStart();
    							BAbsTime calculatedEventEndTime = eiEvent.getEiActivePeriod().getCalculatedCompletedEnd();
    							BWeeklySchedule linkedSchedule = getLinkedSchedule(resource.getLinks(resource.getSlot("optOutScheduleLinkIn")));
    							optValue = getScheduledOptValue(linkedSchedule, calculatedEventStartTime, calculatedEventEndTime);
    							if (optValue == BOptValue.optOut) {
    								log.log(Level.FINE,"Resource Opt calculated value is [optOut] because of Resource Schedule.");
    								resource.setCalculatedOptValue(BOptValue.optOut);
    							}
    							else
    								if (optValue == BOptValue.optIn) {
    									log.log(Level.FINE,"Resource Opt calculated value is [optIn] because of Resource Schedule.");
    									resource.setCalculatedOptValue(BOptValue.optIn);
    								}
    						}
    					}
    					else {
    						log.log(Level.FINE,"Resource Opt Out Schedule is Not Linked.");
    						resource.setCalculatedOptValue(resource.getOptValue());
    					}
    				}
    				else {
    					log.log(Level.FINEST,"Resource is NOT participating.");
    					//Resource is default to the VEN opt value
    					resource.setCalculatedOptValue(ven.getOptValue());
    				}
    			}
    			else {
    				log.log(Level.FINEST,"Resource is NOT participating.");
    				//Resource is default to the VEN opt value
    				resource.setCalculatedOptValue(ven.getOptValue());
    			}
    			log.log(Level.FINE,"Resource Opt calculated value is ["+resource.getCalculatedOptValue()+"].");
		    }
		}
		//Calculate event's Opt value
		ArrayList<BOadrResource> resourceOptOutList = new ArrayList<>();
		int participatingCount = 0;
		// Example: three participating resources with two optOut gives optIn overall, and those
		// two still go to availability processing. Two participating resources, both optOut, gives
		// optOut. With none participating the result is optIn.
		for (BOadrResource resource:resources) {
			if (resource.isParticipating()) {
				participatingCount++;
				if (resource.getCalculatedOptValue() == BOptValue.optOut) {
					resourceOptOutList.add(resource);
				}
			}
		}

		boolean processAvailabilitySchedule = false;
		BOadrResource[] resourcesOptOut = new BOadrResource[resourceOptOutList.size()];
		resourceOptOutList.toArray(resourcesOptOut);
		if (resourcesOptOut.length >0) {
			processAvailabilitySchedule = true;
		}
		// The event becomes optOut only when at least one resource participates and every
		// participating resource is optOut. Otherwise it is optIn.
		if (processAvailabilitySchedule && participatingCount==resourcesOptOut.length) {
			optValue = BOptValue.optOut;
			log.log(Level.FINEST,"All Participating Resources calculated values are optOut.");
		}
		else {
			optValue = BOptValue.optIn;
			log.log(Level.FINEST,"At least one Participating Resources calculated values is optIn.");
		}
		// Availability processing runs whenever any participating resource is optOut, even when
		// the event as a whole stays optIn.
		if (processAvailabilitySchedule) {
			//Resource(s) that are optOut.  Process availability schedule
			log.log(Level.FINEST,""+resourcesOptOut.length+" Participating Resources calculated value(s) are optOut. Process Availability Schedule.");
			ven.processAvailabilitySchedule(resourcesOptOut,eiEvent);
		}
		return optValue;
	}

	/**
	 * A resource with no configured active signals matches every event. Otherwise one configured
	 * signal found in the event's eiEventSignals child is enough.
	 */
	private boolean isResourceSignalMatched(BActiveEiEventSignals activeEiEventSignals, BEiEvent eiEvent) {
		BActiveEiEventSignal[] activeSignals = activeEiEventSignals.getChildren(BActiveEiEventSignal.class);
		if (activeSignals.length == 0) {
			log.log(Level.FINE,"No Signals configured.  Resource is participating.");
			return true;
		}
		for (BActiveEiEventSignal activeSignal : activeSignals) {
			log.log(Level.FINE,"Searching for Signal Name ["+activeSignal.getSignalName()+"], Signal Type ["+activeSignal.getSignalType()+"].");
			BEiEventSignal matchedEiEventSignal = getMatchingEventSignal(activeSignal,(BEiEventSignals) eiEvent.get("eiEventSignals"));
			if (matchedEiEventSignal!=null) {
				return true;
			}
			log.log(Level.FINE,"No Match found for Signal Name ["+activeSignal.getSignalName()+"], Signal Type ["+activeSignal.getSignalType()+"].");
		}
		return false;
	}

	/**
	 * Returns the first event signal whose name and type both equal the configured ones, after
	 * trimming and ignoring case, or null when none does.
	 */
	private BEiEventSignal getMatchingEventSignal(BActiveEiEventSignal activeEiEventSignal, BEiEventSignals eiEventSignals) {
		BEiEventSignal matchedSignal = null;
		BEiEventSignal[] signals = eiEventSignals.getChildren(BEiEventSignal.class);
		for (BEiEventSignal signal:signals) {
			if (signal.getSignalName().trim().equalsIgnoreCase(activeEiEventSignal.getSignalName().trim()) &&
				signal.getSignalType().trim().equalsIgnoreCase(activeEiEventSignal.getSignalType().trim())) {
			   log.log(Level.FINE,"Matched Signal:" + signal.getSlotPath());
			   matchedSignal = signal;
			   break;
			}
		}
		return matchedSignal;
	}

	/**
	 * Exact comparison ignoring case with no trimming. An empty event list gives false.
	 */
	public static boolean isMarketContextMatched(String resourceMarketContext, String[] eventMarketContexts) {
		for(String eventMarketContext:eventMarketContexts) {
			log.log(Level.FINEST,"Comparing with Event Market Context for match:"+eventMarketContext);
			if (eventMarketContext.equalsIgnoreCase(resourceMarketContext)) {
				log.log(Level.FINEST,"Resource Market Context matches Event Event Market Context:"+eventMarketContext);
				return true;
			}
			log.log(Level.FINEST,"Resource Market Context does NOT match Event Event Market Context:"+eventMarketContext);
		}
		return false;
	}

	/**
	 * Each target is treated as a display name and mapped to a slot name under the VEN's resources
	 * container. Names that cannot be found or resolved become new BOadrResource placeholders
	 * flagged unresolved, with the attempted ord recorded. Order and duplicates are kept as given.
	 */
	private BOadrResource[] getTargetedResources(BEiTargets eiTargets, BOadrVen ven) {
		String[] targets = getTargetedResourceNames(eiTargets);
		ArrayList<BOadrResource> targetList = new ArrayList<BOadrResource>();
		for(String target:targets) {
			BOrd targetOrd = null;
			try {
				String nameOfResource = getResourceNameFromDisplayName(ven, target);
		
				// An empty name is the "not found" result of getResourceNameFromDisplayName. The
				// ord is then built from the raw target text for the error record only.
				if(nameOfResource.isEmpty()) {
					BOadrResource unresolved = new BOadrResource();
					unresolved.setUnresolved(true);
					targetOrd = BOrd.make(ven.getResources().getSlotPath() + "/" + target);
					unresolved.setEiTargetOrd(targetOrd.encodeToString());
					targetList.add(unresolved);
					log.log(Level.SEVERE, "Could not find the resource with display name [" + target + "] under ven [" + ven.getName() + "]");
				}else {		
					targetOrd = BOrd.make(ven.getResources().getSlotPath() + "/" + nameOfResource);
					// The ord is absolute from the slot path, with eiTargets passed as the base
					// object for resolution. The result is cast to BOadrResource.
					BOadrResource resource = (BOadrResource) targetOrd.resolve(eiTargets).get();
					resource.setUnresolved(false);
					resource.setEiTargetOrd(targetOrd.encodeToString());
					targetList.add(resource);
				}
			}catch(UnresolvedException e) {
				BOadrResource unresolved = new BOadrResource();
				unresolved.setUnresolved(true);
				unresolved.setEiTargetOrd(targetOrd.encodeToString());
				targetList.add(unresolved);
			}
		}
		BOadrResource[] targetedResources = new BOadrResource[targetList.size()];
		targetList.toArray(targetedResources);
		return targetedResources;
	}
	
	/**
	 * Returns the slot name of the first OadrResource whose displayName equals the given text. It
	 * returns an empty string when the name holds a quote, the query gives no table, no row is
	 * found, the row is not a resource, or anything throws.
	 */
	public static String getResourceNameFromDisplayName(BOadrVen ven, String displayName) {
		try {
			//A quote would end the BQL string literal and let the display name alter the query
			if (displayName != null && displayName.indexOf('\'') >= 0) {
				return "";
			}
			// The BQL query runs against the resources container's ord in its host, so only
			// resources found through that ord are searched.
			BOrd query = BOrd.make(ven.getResources().getOrdInHost(),"bql:select from openAdr:OadrResource where displayName= '"+displayName+"'");
			BITable<BIObject> dataTable = (BITable<BIObject>) query.get(ven.getResources());
			if (dataTable==null) {
				log.log(Level.SEVERE,"Error while getting resource") ;
				return "";
			}
			TableCursor<BIObject> cursor = dataTable.cursor();
			// Only the first row is used, so two resources sharing a display name resolve to
			// whichever the query returns first.
			Optional<BIObject> firstOpVal = cursor.stream().findFirst();
			if (!firstOpVal.isPresent()) {
				return "";
			}
			BIObject biObject = firstOpVal.get();
			if (!(biObject instanceof BOadrResource)) {
				return "";
			}
			return ((BOadrResource) biObject).getName();
		}
		catch(Exception e) {
			log.log(Level.SEVERE,"Error while getting resource",e) ;
		}
		return "";
	}

	/**
	 * Collects the string values of the BString children of the targets' VEN container, in child
	 * order, with no trimming.
	 */
	private String[] getTargetedVens(BEiTargets eiTargets) {
		BString[] targets = eiTargets.getVens().getChildren(BString.class);
		ArrayList<String> targetList = new ArrayList<String>();
		for (BString target : targets) {
			targetList.add(target.getString());
		}
		String[] targetedVens = new String[targetList.size()];
		targetList.toArray(targetedVens);
		return targetedVens;
	}

	/**
	 * Same as getTargetedVens but over the resources container. It is public and static so other
	 * callers can list target names without an instance.
	 */
	public static String[] getTargetedResourceNames(BEiTargets eiTargets) {
		BString[] targets = eiTargets.getResources().getChildren(BString.class);
		ArrayList<String> targetList = new ArrayList<>();
		for (BString target : targets) {
			targetList.add(target.getString());
		}
		String[] targetedResourceNames = new String[targetList.size()];
		targetList.toArray(targetedResourceNames);
		return targetedResourceNames;
	}

	/**
	 * An empty link array or a cast failure gives null. The exception is printed, not rethrown.
	 */
	private BWeeklySchedule getLinkedSchedule(BLink[] links) {
		if (links.length>0) {
			try {
				return (BWeeklySchedule) links[0].getSourceComponent();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Splits the event window into one slice per calendar day and checks each slice against that
	 * weekday's day schedule. It stops at the first optOut. With no schedule, or when no slice
	 * opts out, the result is optIn unless a day schedule yields another value.
	 */
	private BOptValue getScheduledOptValue(BWeeklySchedule scheduleIn, BAbsTime startTime, BAbsTime endTime) {
		BOptValue optValue = BOptValue.optIn;
		if (scheduleIn!=null) {
			try {
				String scheduleSlotPath = scheduleIn.getSlotPath().toDisplayString();
				log.log(Level.FINER,"Processing Linked Schedule:"+scheduleSlotPath);
				// Example: Mon 22:00 to Wed 02:00 in the same year gives 2, so the loop runs three
				// slices: Mon 22:00 to 23:59:59.999, Tue all day, and Wed 00:00 to 02:00.
				int numDays = endTime.getDayOfYear() - startTime.getDayOfYear();
				// An event that runs into the next year counts the days of the start's year too.
				if (numDays < 0) numDays += Year.of(startTime.getYear()).length();
				log.log(Level.FINER,"Event start time:"+startTime+";end Time:"+endTime+";number of days:"+numDays);
				BTime startTimeForDay = startTime.getTime();
				BTime endTimeForDay = endTime.getTime();
				for (int i = 0; i <= numDays; i++) {
					BAbsTime day = startTime.add(BRelTime.makeDays(i));
					BWeekday wd = BAbsTime.getWeekday(day.getYear(), day.getMonth(), day.getDay());
					if (numDays == 0) {
						startTimeForDay = startTime.getTime();
						endTimeForDay = endTime.getTime();
					} else {
						if (i == 0) {
							startTimeForDay = startTime.getTime();
							endTimeForDay = BTime.make(23, 59, 59, 999); // defaulting to end of the day
						}
						if (i > 0 && i < numDays) {
							startTimeForDay = BTime.MIDNIGHT; // defaulting to start of the day
							endTimeForDay = BTime.make(23, 59, 59, 999);
						}
						if (i == numDays) {
							startTimeForDay = BTime.MIDNIGHT;// defaulting to start of the day
							endTimeForDay = endTime.getTime();
						}
					}
					// An end of exactly midnight is widened to 23:59:59.999, the same treatment
					// getOptValueForDay gives schedule blocks that finish at midnight.
					if (endTimeForDay.getTimeOfDayMillis() == BTime.MIDNIGHT.getTimeOfDayMillis()) {
						endTimeForDay = BTime.make(23,59,59,999);
					}
					BDaySchedule scheduleDay = scheduleIn.get(wd);
					optValue = getOptValueForDay(startTimeForDay,endTimeForDay,scheduleDay);
					log.log(Level.FINER,wd.getDisplayTag(null)+","+day+": "+optValue);
					if (optValue == BOptValue.optOut)
						// No need to evaluate further since once any interval has opted out the event will
						// be opted out
						break;
				}
			}
			catch(Exception e) {
				// On any failure the value computed so far is returned, which is optIn if no slice
				// was checked.
				e.printStackTrace();
			}
		}
		return optValue;
	}

	/**
	 * Walks the day's time blocks in order. A block applies when it is effective at the slice
	 * start or starts at or after it, and is effective at the slice end or finishes before it. Its
	 * effective value is parsed into a BOptValue by tag. The first applying optOut ends the walk;
	 * otherwise the last applying block's value wins, and optIn is returned when no block applies.
	 */
	protected BOptValue getOptValueForDay(BTime startTimeForDay, BTime endTimeForDay, BDaySchedule day) {
		BTimeSchedule[] dayTimes = day.getTimesInOrder();
		BOptValue optValue = BOptValue.optIn;
		for (BTimeSchedule timeSchedule : dayTimes) {
			BTime timeScheduleEndTime = timeSchedule.getFinish();
			if (timeScheduleEndTime.getTimeOfDayMillis() == 0)
				// A finish time of midnight is treated as the end of the day.
				timeScheduleEndTime = BTime.make(23, 59, 59, 999);
			// Example: for a 09:00 to 17:00 slice, a 12:00 to 13:00 optOut block starts after
			// 09:00 and finishes before 17:00, so the slice is optOut. A block from 18:00 to 20:00
			// starts after 09:00 but fails the end test unless it is effective at 17:00.
			if (timeSchedule.isEffective(startTimeForDay) || (timeSchedule.getStart().compareTo(startTimeForDay)) >= 0) {
				if (timeSchedule.isEffective(endTimeForDay) || (timeScheduleEndTime.compareTo(endTimeForDay)) < 0) {
					optValue = BOptValue.make(timeSchedule.getEffectiveValue().valueToString(null));
					if (optValue == BOptValue.optOut)
						// Current time is optOut
						// No need to evaluate further since once any interval has opted out the event will
						// be opted out
						break;
				}
			}
		}
		return optValue;
	}

	/**
	 * Follows the same snapshot, clear and header steps as getEvent but parses no oadrEvent
	 * elements. The current set ends up empty, with the previous events kept as the old snapshot
	 * and the randomization map left as it was.
	 */
	public void implicitCancel(XElem response, BOadrVen ven, XNs ns) throws Exception {
		setVen(ven);
		BVenEvents event = ven.getEvents().getVenEvents();
		// The snapshot must be taken before removeAll. The modification-number check and the
		// randomization reuse read it later.
		ven.getEvents().setOldEvent((BVenEvents)event.newCopy());
		event.removeAll();
		event.setEiResponse(getEiResponse(response.elem("eiResponse")));
		event.setRequestID(getValidatedElemValue(response,nsPyld, "requestID") );
		event.setVtnID(getValidatedElemValue(response, nsEi,"vtnID"));
		getVen().updateChildren();
	}

	/**
	 * Builds the event poll request with requestID first, then venID.
	 */
	public XElem getEiRequestEvent (String venId, String requestId) {
		XElem eiRequestEvent = new XElem(nsPyld,"eiRequestEvent") ;
		eiRequestEvent.addContent(getXlem(nsPyld,"requestID",requestId));
		eiRequestEvent.addContent(getXlem(nsEi,"venID", venId));
		return eiRequestEvent;
	}


	/**
	 * Order matters here. The snapshot is saved before clearing, and each oadrEvent is parsed
	 * after it, because getActivePeriod reads the old snapshot and the randomization map while
	 * parsing.
	 */
	public BVenEvents getEvent(XElem response, BOadrVen ven, XNs ns) throws Exception {
		setVen(ven);
		BVenEvents event = ven.getEvents().getVenEvents();

		//save the old event
		ven.getEvents().setOldEvent((BVenEvents)event.newCopy());
		event.removeAll();
		event.setEiResponse(getEiResponse(response.elem("eiResponse")));
		event.setRequestID(getValidatedElemValue(response,nsPyld, "requestID") );
		event.setVtnID(getValidatedElemValue(response, nsEi,"vtnID"));
		XElem[] oadrEvents = response.elems("oadrEvent");
		for (XElem oadrEvent : oadrEvents) {
			//Verify XElem is not null and then validate XElem
			if (oadrEvent!=null) {
				validateElem(oadrEvent, ns, "oadrEvent");
				BOadrEvent bOadrEvent = getOadrEvent(oadrEvent, ven, ns);
				BEiEvent eiEvent = (BEiEvent) bOadrEvent.get("eiEvent");
				//Add slot name with prefix OadrEvent_ and event ID.  Slot name supports ALPHANUMERIC chars and underscore only.
				//Event ID can contain '-' which is not a supported char.  Slot name has to be escaped.
				event.add(SlotPath.escape("OadrEvent_"+eiEvent.getEventDescriptor().getEventID()), bOadrEvent);
			}
		}
		
		// Rebuilt from the events just parsed and then installed in place of the map
		// getActivePeriod added to, so IDs that no longer appear drop out.
		HashMap<String,BRelTime> currentRandomizationMap = new HashMap<String,BRelTime>();
		//Keep the randomization of each current event, keyed by event ID.
		BOadrEvent[] currentOadrEvents = oadrLib.getAllOadrEvents(event);
		for (BOadrEvent currentOadrEvent : currentOadrEvents) {
			BEiEvent currentEiEvent = (BEiEvent) currentOadrEvent.get("eiEvent");
			currentRandomizationMap.put(currentEiEvent.getEventDescriptor().getEventID(), currentEiEvent.getEiActivePeriod().getRandomization());
		}
		ven.getEvents().setRandomizationMap(currentRandomizationMap);
		return event;
	}

	/**
	 * responseCode and requestID are read through getValidatedElemValue on every call.
	 * responseDescription is read only when the element exists.
	 */
	public BEiResponse getEiResponse(XElem eiResponse) throws Exception {
		BEiResponse bEiResponse = new BEiResponse();
		validateElem(eiResponse, nsEi, "eiResponse");
		bEiResponse.setResponseCode(getValidatedElemValue(eiResponse,nsEi, "responseCode"));
		//Valid if responseDescription is present
		if (eiResponse.elem("responseDescription")!=null)
			bEiResponse.setResponseDescription(getValidatedElemValue(eiResponse, nsEi,"responseDescription"));
		bEiResponse.setRequestID(getValidatedElemValue(eiResponse,nsPyld, "requestID") );
		return bEiResponse;
	}

	/**
	 * The descriptor is parsed first because the active period needs its ID and modification
	 * number. The active period comes before the signals because interval times start from its
	 * calculated active start. oadrResponseRequired is read with the caller's namespace ns.
	 */
	public BOadrEvent getOadrEvent(XElem oadrEvent, BOadrVen ven, XNs ns) throws Exception {
		BOadrEvent bOadrEvent = new BOadrEvent();
		BEiEvent bEiEvent = new BEiEvent();
		XElem eiEvent = oadrEvent.elem("eiEvent");
		bEiEvent.setEventDescriptor(getEventDescriptor(eiEvent.elem("eventDescriptor")));
		bEiEvent.setEiActivePeriod(getActivePeriod(eiEvent.elem("eiActivePeriod"), ven, bEiEvent.getEventDescriptor()));
		// Stored under the slot name eiEventSignals, which isResourceSignalMatched reads back by
		// that name.
		bEiEvent.add("eiEventSignals", getEventSignals(eiEvent.elem("eiEventSignals"),bEiEvent.getEiActivePeriod()), Flags.READONLY);
		//EiTarget is optional field, validate if exist
		if (eiEvent.elem("eiTarget")!=null) {
			// Without an eiTarget element the event keeps the targets BEiEvent starts with. Empty
			// VEN and resource lists make the targeting checks pass.
			bEiEvent.setEiTargets(getEiTargets(eiEvent.elem("eiTarget")));
		}
		bOadrEvent.add("eiEvent", bEiEvent, Flags.READONLY);
		bOadrEvent.setOadrResponseRequired(BResponseRequired.make(getValidatedElemValue(oadrEvent,ns, "oadrResponseRequired")));
		return bOadrEvent;
	}

	/**
	 * Every child element of eiEventSignals is parsed as a signal, in document order.
	 */
	public BEiEventSignals getEventSignals(XElem eiEventSignals, BEiActivePeriod eiActivePeriod) throws Exception {
		BEiEventSignals bEiEventSignals = new BEiEventSignals();
		validateElem(eiEventSignals,nsEi, "eiEventSignals");
		XElem[] signals = eiEventSignals.elems();
		for(XElem signal:signals) {
			bEiEventSignals.add("Signal_1?",getEventSignal(signal, eiActivePeriod), Flags.READONLY);
		}
		return bEiEventSignals;
	}

	/**
	 * Text is stored as given, with no trimming; the comparisons trim later. Group and party IDs
	 * are stored, but no check in this class reads them.
	 */
	public BEiTargets getEiTargets(XElem eiTarget) {
		BEiTargets eiTargets = new BEiTargets();
		XElem[] venIDs = eiTarget.elems("venID");
		for(XElem venID:venIDs) {
			BString vID = BString.make(venID.text().string());
			eiTargets.getVens().add("VenID_1?", vID, Flags.READONLY);
		}
		XElem[] resourceIDs = eiTarget.elems("resourceID");
		for(XElem resourceID:resourceIDs) {
			BString rID = BString.make(resourceID.text().string());
			eiTargets.getResources().add("ResourceID_1?", rID, Flags.READONLY);
		}
		XElem[] groupIDs = eiTarget.elems("groupID");
		for(XElem groupID:groupIDs) {
			BString gID = BString.make(groupID.text().string());
			eiTargets.getGroups().add("GroupID_1?", gID, Flags.READONLY);
		}
		XElem[] partyIDs = eiTarget.elems("partyID");
		for(XElem partyID:partyIDs) {
			BString pID = BString.make(partyID.text().string());
			eiTargets.getParties().add("PartyID_1?", pID, Flags.READONLY);
		}
		return eiTargets;
	}

	/**
	 * signalName, signalType and signalID go through getValidatedElemValue on every call, and
	 * currentValue is optional.
	 */
	public BEiEventSignal getEventSignal(XElem in, BEiActivePeriod eiActivePeriod) throws Exception {
		BEiEventSignal signal = new BEiEventSignal();
		signal.setSignalName(getValidatedElemValue(in,nsEi, "signalName"));
		signal.setSignalType(getValidatedElemValue(in,nsEi, "signalType"));
		signal.setSignalID(getValidatedElemValue(in, nsEi,"signalID"));
		//currentValue is optional
		if (in.elem("currentValue")!=null)
			signal.setCurrentValue(getValidatedElemValueFloat(in.elem("currentValue").elem("payloadFloat"), nsEi,"value"));
		XElem elem = in.elem("intervals");
		validateElem(elem, nsStrm, "intervals");
		XElem[] intervals = elem.elems();
		// Intervals are chained. For example, an active start of 10:00 with durations of 15 and 30
		// minutes gives 10:00 to 10:15 and 10:15 to 10:45.
		BAbsTime startTime = eiActivePeriod.getCalculatedActiveStart();
		for (XElem interval : intervals) {
			BSignalInterval bSignalInterval = getSignalInterval(interval);
			bSignalInterval.setStartTime(startTime);
			bSignalInterval.setEndTime(bSignalInterval.getStartTime().add(bSignalInterval.getDuration()));
			//Set next start time to current end time.
			startTime = bSignalInterval.getEndTime();
			signal.add("Interval_1?", bSignalInterval,Flags.READONLY);
		}
		return signal;
	}

	public BSignalInterval getSignalInterval(XElem in) throws Exception {
		BSignalInterval interval = new BSignalInterval();
		// Each interval's duration, uid and float payload are read from its nested duration, uid
		// and signalPayload elements.
		interval.setDuration(getPeriodAndDurationInRelTime(getValidatedElemValue(in.elem("duration"), nsXcal, "duration")));
		interval.setUid(getValidatedElemValue(in.elem("uid"), nsXcal, "text"));
		interval.setPayload(getValidatedElemValueFloat(in.elem("signalPayload").elem("payloadFloat"), nsEi,"value"));
		return interval;
	}

	/**
	 * Reads the start, duration, optional tolerance, notification, recovery and ramp-up from the
	 * xCal properties. A zero duration makes the period open-ended (END_OF_TIME). Otherwise the
	 * end is start plus duration, so 14:00 with two hours ends at 16:00.
	 */
	public BEiActivePeriod getActivePeriod(XElem in, BOadrVen ven, BEventDescriptor eventDescriptor) throws Exception {
		XElem properties = in.elem("properties");
		validateElem(properties, nsXcal, "properties");

		BEiActivePeriod activePeriod = new BEiActivePeriod();
		activePeriod.setStart(BAbsTime.make(getValidatedElemValue(properties.elem("dtstart"), nsXcal, "date-time")));
		activePeriod.setDuration(getPeriodAndDurationInRelTime(getValidatedElemValue(properties.elem("duration"), nsXcal, "duration")));
		// Tolerance is read only when a tolerance element is present.
		if(properties.elems("tolerance").length > 0){
			String tolerate = properties.elem("tolerance").toString();
			if(tolerate.length() > 0)
			activePeriod.setTolerance(getValidatedElemValueRelTime( properties.elem("tolerance").elem("tolerate"), nsXcal, "startafter"));
		}
		activePeriod.setEiNotificationDuration(getPeriodAndDurationInRelTime(getValidatedElemValue(properties.elem("x-eiNotification"), nsXcal, "duration")));
		activePeriod.setEiRecovery(getValidatedElemValueRelTime(properties.elem("x-eiRecovery"), nsXcal, "duration"));
		activePeriod.setEiRampUp(getValidatedElemValueRelTime(properties.elem("x-eiRampUp"), nsXcal, "duration"));
		activePeriod.setEiRecovery(getValidatedElemValueRelTime(properties.elem("x-eiRecovery"), nsXcal, "duration"));
		activePeriod.setComponents(getValidatedElemValue(in.elem("components"), nsXcal, "components")); 
		if (activePeriod.getDuration().getMillis() == 0)
			activePeriod.setEnd(BAbsTime.END_OF_TIME);
		else
			activePeriod.setEnd(activePeriod.getStart().add(activePeriod.getDuration()));

		// Reads the snapshot saved by getEvent. An exception here is printed and the period then
		// gets newly calculated times.
		BVenEvents venEvents = ven.getEvents().getOldEvent();
		BOadrEvent[] oldOadrEvents = oadrLib.getAllOadrEvents(venEvents);
		boolean unchanged = false;
		try {
			for (BOadrEvent oldOadrEvent : oldOadrEvents) {
				BEiEvent oldEiEvent = (BEiEvent)oldOadrEvent.get("eiEvent");
				// When the same event ID and modification number exist in the old snapshot, the
				// stored randomization is reused and start/end times are recalculated without a
				// new randomization.
				if (oldEiEvent.getEventDescriptor().getEventID().trim().equals(eventDescriptor.getEventID().trim())   //Event IDs are the same
						&& oldEiEvent.getEventDescriptor().getModificationNumber() == eventDescriptor.getModificationNumber()){  //Modification numbers are the same
						activePeriod.setRandomization(ven.getEvents().getRandomizationMap().get(eventDescriptor.getEventID()));
						activePeriod.updateCalculatedStartEndTimes(false);
						unchanged = true;
						break;
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}

		// Otherwise new times are calculated and the resulting randomization is stored under the
		// event ID.
		if (!unchanged){
			activePeriod.updateCalculatedStartEndTimes(true);
			ven.getEvents().getRandomizationMap().put(eventDescriptor.getEventID(),activePeriod.getRandomization());
		}
		return activePeriod;
	}


	/**
	 * marketContext is read from the nested eiMarketContext element in the emix namespace.
	 * createdDateTime text is parsed with BAbsTime.make, so it must be in a form that method
	 * accepts.
	 */
	public BEventDescriptor getEventDescriptor(XElem in) throws Exception {
		BEventDescriptor bEventDescriptor = new BEventDescriptor();
		bEventDescriptor.setEventID(getValidatedElemValue(in, nsEi,"eventID"));
		bEventDescriptor.setModificationNumber(getValidatedElemValueInt(in, nsEi,"modificationNumber"));
		bEventDescriptor.setPriority(getValidatedElemValueInt(in, nsEi,"priority"));
		bEventDescriptor.setMarketContext(getValidatedElemValue(in.elem("eiMarketContext"), nsEmix, "marketContext"));
		bEventDescriptor.setCreatedDateTime(BAbsTime.make(getValidatedElemValue(in, nsEi,"createdDateTime")));
		bEventDescriptor.setEventStatus(getValidatedElemValue(in, nsEi,"eventStatus"));
		bEventDescriptor.setTestEvent(getValidatedElemValue(in, nsEi,"testEvent"));
		bEventDescriptor.setVtnComment(getValidatedElemValue(in, nsEi,"vtnComment"));

		return bEventDescriptor;
	}
}
