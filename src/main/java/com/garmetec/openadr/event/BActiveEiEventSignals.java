/*
 * Holds the signal targets to look for in incoming EI events, each kept as a BActiveEiEventSignal
 * child. Two actions add targets, one from enum tags and one from free text. isEventSignalMatching
 * compares the children of an event's eiEventSignals container with each target by trimmed,
 * case-insensitive name and type. clear resets the live data of every target (ID, value, interval)
 * and does not remove any target.
 */
package com.garmetec.openadr.event;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

@NiagaraType
@NiagaraActions({
  // Invoking either action runs the matching do-method below with the parameter component. The
  // standard form stores enum tags and the custom form stores text as typed.
  @NiagaraAction(name = "addStandardSignalTargets", parameterType = "BStandardSignalTargetInputs", defaultValue = "new BStandardSignalTargetInputs()"),
  @NiagaraAction(name = "addCustomSignalTargets", parameterType = "BCustomSignalTargetInputs", defaultValue = "new BCustomSignalTargetInputs()")
})

public class BActiveEiEventSignals extends BComponent {


  /**
   * Slot for the {@code addStandardSignalTargets} action.
   *
   * @see com.garmetec.openadr.event.BActiveEiEventSignals#addStandardSignalTargets(BStandardSignalTargetInputs parameter)
   */
  public static final Action addStandardSignalTargets = newAction(0, new BStandardSignalTargetInputs(), null);

  /**
   * Invoke the {@code addStandardSignalTargets} action.
   *
   * @see com.garmetec.openadr.event.BActiveEiEventSignals#addStandardSignalTargets
   */
  public void addStandardSignalTargets(BStandardSignalTargetInputs parameter) {invoke(addStandardSignalTargets, parameter, null);}

  /**
   * Slot for the {@code addCustomSignalTargets} action.
   *
   * @see com.garmetec.openadr.event.BActiveEiEventSignals#addCustomSignalTargets(BCustomSignalTargetInputs parameter)
   */
  public static final Action addCustomSignalTargets = newAction(0, new BCustomSignalTargetInputs(), null);

  /**
   * Invoke the {@code addCustomSignalTargets} action.
   *
   * @see com.garmetec.openadr.event.BActiveEiEventSignals#addCustomSignalTargets
   */
  public void addCustomSignalTargets(BCustomSignalTargetInputs parameter) {invoke(addCustomSignalTargets, parameter, null);}

  //region Type

  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BActiveEiEventSignals.class);

  protected static Lexicon lexicon = Lexicon.make("openAdr");
  // Uses the service's logger name, so the FINE-level match traces below appear under
  // openAdr.service.
  public static final Logger log = Logger.getLogger("openAdr.service");

  // Resets every BActiveEiEventSignal child. With no children it does nothing.
  public void clear()
  {
    BActiveEiEventSignal[] activeSignals = getChildren(BActiveEiEventSignal.class);
    clearEventSignals(activeSignals);
  }

  // Besides zeroing the interval, this resets the ID and value on the interval's parent. The
  // interval must therefore sit under a BActiveEiEventSignal, or the cast throws
  // ClassCastException.
  public void clearSignalInterval(BSignalInterval activeSignalInterval)
  {
    activeSignalInterval.setDuration(BRelTime.make(0L));
    activeSignalInterval.setUid("");
    activeSignalInterval.setPayload(0.0f);
    // BAbsTime.make(0L) is the epoch, used here as the cleared start and end time. The duration
    // above likewise becomes zero.
    activeSignalInterval.setStartTime(BAbsTime.make(0L));
    activeSignalInterval.setEndTime(BAbsTime.make(0L));
    ((BActiveEiEventSignal)activeSignalInterval.getParent()).setSignalID("");
    ((BActiveEiEventSignal)activeSignalInterval.getParent()).setCurrentValue(0.0f);
    // Resetting matched last leaves the interval in its unmatched state once all its data is
    // cleared.
    activeSignalInterval.setMatched(false);
  }

  public void clearEventSignals(BActiveEiEventSignal[] activeSignals) {
    for (BActiveEiEventSignal activeSignal : activeSignals) {
      activeSignal.setSignalID("");
      activeSignal.setCurrentValue(0.0f);
      // The signal's ID and value have just been reset, and clearSignalInterval resets them again
      // through the parent, so the result is the same.
      clearSignalInterval(activeSignal.getSignalInterval());
    }
  }

  public void doAddStandardSignalTargets(BStandardSignalTargetInputs bSignalTargetInputs)
  {
    BActiveEiEventSignal activeEiEventSignal = new BActiveEiEventSignal();
    // The raw tags are stored, since matching later compares them with the event's signals.
    activeEiEventSignal.setSignalName(bSignalTargetInputs.getSignalName().getTag());
    activeEiEventSignal.setSignalType(bSignalTargetInputs.getSignalType().getTag());
    // Name and type are set first and only then flagged read-only, so the flag restricts later
    // user edits and not these initial sets.
    activeEiEventSignal.setFlags(activeEiEventSignal.getSlot("signalName"), Flags.READONLY);
    activeEiEventSignal.setFlags(activeEiEventSignal.getSlot("signalType"), Flags.READONLY);
    // A name ending in ? asks the framework for a unique slot name. Repeated adds therefore create
    // further targets instead of clashing on a duplicate name.
    this.add("EiEventSignal_1?", activeEiEventSignal, Flags.READONLY);
  }

  public void doAddCustomSignalTargets(BCustomSignalTargetInputs bSignalTargetInputs)
  {
    BActiveEiEventSignal activeEiEventSignal = new BActiveEiEventSignal();
    // The custom name defaults to a value starting with x-. Spaces and case typed here don't
    // affect matching, which trims and ignores case.
    activeEiEventSignal.setSignalName(bSignalTargetInputs.getSignalName());
    activeEiEventSignal.setSignalType(bSignalTargetInputs.getSignalType());
    activeEiEventSignal.setFlags(activeEiEventSignal.getSlot("signalName"), Flags.READONLY);
    activeEiEventSignal.setFlags(activeEiEventSignal.getSlot("signalType"), Flags.READONLY);
    this.add("EiEventSignal_1?", activeEiEventSignal, Flags.READONLY);
  }

  // Returns true as soon as any one target finds a match and false when there are no targets. The
  // event must hold a BEiEventSignals child named eiEventSignals, or the cast fails.
  public boolean isEventSignalMatching(BEiEvent eiEvent) {
    BActiveEiEventSignal[] signals = getChildren(BActiveEiEventSignal.class);
    for (BActiveEiEventSignal signal : signals) {
      log.log(Level.FINE,"Searching for Signal Name [" + signal.getSignalName() + "], Signal Type [" + signal.getSignalType() + "].");
      BEiEventSignal matchedEiEventSignal = getMatchingEventSignal(signal, (BEiEventSignals)eiEvent.get("eiEventSignals"));
      if(matchedEiEventSignal != null)
        return true;
      else
        log.log(Level.FINE,"No Match found for Signal Name [" + signal.getSignalName() + "], Signal Type [" + signal.getSignalType() + "].");
    }
    return false;
  }

  // Scans every event signal and keeps the last match, not the first. For example, with target
  // name "simple" and type "level", the event signals "SIMPLE"/"level" and " simple "/"LEVEL" both
  // match, and the second one is returned. It returns null when none match.
  private BEiEventSignal getMatchingEventSignal(BActiveEiEventSignal resourceSignal, BEiEventSignals eiEventSignals) {
    BEiEventSignal matchedSignal = null;
    BEiEventSignal[] signals = eiEventSignals.getChildren(BEiEventSignal.class);
    for (BEiEventSignal signal : signals) {
      if (signal.getSignalName().trim().equalsIgnoreCase(resourceSignal.getSignalName().trim())
          && signal.getSignalType().trim().equalsIgnoreCase(resourceSignal.getSignalType().trim())) {
        log.log(Level.FINE,"Matched Signal:" +signal.getSlotPath() + "<->" + resourceSignal.getSlotPath());
        matchedSignal = signal;
      }
    }
    return matchedSignal;
  }
}
