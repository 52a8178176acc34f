package com.garmetec.openadr.event;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * Holds the signal targets a resource listens for and answers whether an event carries any of
 * them. Each target is a read-only child added through one of the two actions.
 */
@NiagaraType
@NiagaraActions(
  {
    @NiagaraAction(
      name = "addStandardSignalTargets",
      parameterType = "BStandardSignalTargetInputs",
      defaultValue = "new BStandardSignalTargetInputs()"
    ),
    @NiagaraAction(
      name = "addCustomSignalTargets",
      parameterType = "BCustomSignalTargetInputs",
      defaultValue = "new BCustomSignalTargetInputs()"
    )
  }
)
public class BSignalTargets
  extends BComponent 
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  /*@ $com.garmetec.openadr.event.BSignalTargets(2713914301)1.0$ @*/
  
  //region Action "addStandardSignalTargets"
  
  /**
   * Slot for the {@code addStandardSignalTargets} action.
   * @see #addStandardSignalTargets(BStandardSignalTargetInputs parameter)
   */
  public static final Action addStandardSignalTargets = newAction(0, new BStandardSignalTargetInputs(), null);
  
  /**
   * Invoke the {@code addStandardSignalTargets} action.
   * @see #addStandardSignalTargets
   */
  public void addStandardSignalTargets(BStandardSignalTargetInputs parameter) { invoke(addStandardSignalTargets, parameter, null); }
  
  //endregion Action "addStandardSignalTargets"
  
  //region Action "addCustomSignalTargets"
  
  /**
   * Slot for the {@code addCustomSignalTargets} action.
   * @see #addCustomSignalTargets(BCustomSignalTargetInputs parameter)
   */
  public static final Action addCustomSignalTargets = newAction(0, new BCustomSignalTargetInputs(), null);
  
  /**
   * Invoke the {@code addCustomSignalTargets} action.
   * @see #addCustomSignalTargets
   */
  public void addCustomSignalTargets(BCustomSignalTargetInputs parameter) { invoke(addCustomSignalTargets, parameter, null); }
  
  //endregion Action "addCustomSignalTargets"
  
  //region Type
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSignalTargets.class);
  
  //endregion Type
  
  //region Component Callbacks

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  public void started() throws Exception
  {
    // Do not carry on if the component is not running.
    if (!isRunning()) return;
    
    // Also rerun whenever a target child is added or removed, so the targeted state follows the
    // current set of children.
    updateResourceTargeted();
  }
  
  /**
   * Component method changed.
   * 
   */
  @Override
  public void changed(Property property, Context context)
  {
    // Do not carry on if the component is not running.
    if (!isRunning()) return;
  }
  
  /**
   * Component method added.
   * 
   */
  @Override
  public void added(Property property, Context context)
  {
    // Do not carry on if the component is not running.
    if (!isRunning()) return;
    
    // super runs before the type check, so base handling applies to every added slot and not only
    // to targets.
    super.added(property, context);
    
    // Only target input children trigger a refresh. Type.is also accepts subtypes, so subclasses
    // of either input type count too.
    if ((property.getType().is(BCustomSignalTargetInputs.TYPE)) || (property.getType().is(BStandardSignalTargetInputs.TYPE)))
    {
      updateResourceTargeted();
    }
  }

  /**
   * Component method removed.
   * 
   */
  @Override
  public void removed(Property property, BValue oldValue, Context context)
  {
    // Do not carry on if the component is not running.
    if (!isRunning()) return;
    
    super.removed(property, oldValue, context);
    
    if ((property.getType().is(BCustomSignalTargetInputs.TYPE)) || (property.getType().is(BStandardSignalTargetInputs.TYPE)))
    {
      updateResourceTargeted();
    }
  }


  //endregion Component Callbacks
  
  private void updateResourceTargeted() {
    // Not implemented yet.
  }
  
  //region Action Callbacks
  
  public void doAddStandardSignalTargets(BStandardSignalTargetInputs bSignalTargetInputs)
  {
    // The standard selection is copied into a new custom inputs object. Every target added by this
    // action is therefore stored as BCustomSignalTargetInputs holding text, not enums.
    BCustomSignalTargetInputs bCustomSignalTargetInputs = new BCustomSignalTargetInputs(); 
    
    // The stored strings hold the raw tags, which the custom matcher compares with the event's
    // signal name and type.
    bCustomSignalTargetInputs.setSignalName(bSignalTargetInputs.getSignalName().getTag());
    bCustomSignalTargetInputs.setSignalType(bSignalTargetInputs.getSignalType().getTag());
    
    // Name and type are locked before the add. To change a target it must be removed and added
    // again.
    bCustomSignalTargetInputs.setFlags(bCustomSignalTargetInputs.getSlot("signalName"), Flags.READONLY);
    bCustomSignalTargetInputs.setFlags(bCustomSignalTargetInputs.getSlot("signalType"), Flags.READONLY);
    
    // The trailing ? asks Niagara for a unique slot name, so repeated adds do not collide.
    this.add("SignalTarget_1?", bCustomSignalTargetInputs, Flags.READONLY);
  }
  
  public void doAddCustomSignalTargets(BCustomSignalTargetInputs bSignalTargetInputs)
  {
    // The passed object itself is flagged and added here, not a copy of it.
    bSignalTargetInputs.setFlags(bSignalTargetInputs.getSlot("signalName"), Flags.READONLY);
    bSignalTargetInputs.setFlags(bSignalTargetInputs.getSlot("signalType"), Flags.READONLY);

    this.add("SignalTarget_1?", bSignalTargetInputs, Flags.READONLY);
  }

  //endregion Action Callbacks

  public boolean isStandardEventSignalMatching(BEiEvent eiEvent) {
    // Only BStandardSignalTargetInputs children are searched, and none at all gives false. The
    // method returns on the first target that matches any event signal.
    BStandardSignalTargetInputs[] signals = this.getChildren(BStandardSignalTargetInputs.class);
    // Iterate through all the signals looking for a match.
    for (BStandardSignalTargetInputs signal : signals) {
      log.log(Level.FINE, "Searching for Signal Name [" + signal.getSignalName() + "], Signal Type [" + signal.getSignalType() + "].");
      // The event must carry an eiEventSignals child of type BEiEventSignals, or the cast fails.
      BEiEventSignal matchedEiEventSignal = getMatchingStandardEventSignal(signal, (BEiEventSignals)eiEvent.get("eiEventSignals"));
      if (matchedEiEventSignal != null) {
        return true;
      } 
      log.log(Level.FINE, "No Match found for Signal Name [" + signal.getSignalName() + "], Signal Type [" + signal.getSignalType() + "].");
    }
    
    return false;
  }
  
  // Same flow as the standard check, but it walks only the BCustomSignalTargetInputs children,
  // which is where both actions store targets.
  public boolean isCustomEventSignalMatching(BEiEvent eiEvent) {
    // This resource is targeting the supplied resourceSignal Name and Type.
    BCustomSignalTargetInputs[] resourceSignals = this.getChildren(BCustomSignalTargetInputs.class);
    // Iterate through all the resourceSignals looking for a match.
    for (BCustomSignalTargetInputs resourceSignal : resourceSignals) {
      log.log(Level.FINE, "Searching for Signal Name [" + resourceSignal.getSignalName() + "], Signal Type [" + resourceSignal.getSignalType() + "].");
      BEiEventSignal matchedEiEventSignal = getMatchingCustomEventSignal(resourceSignal, (BEiEventSignals)eiEvent.get("eiEventSignals"));
      if (matchedEiEventSignal != null) {
        return true;
      } 
      log.log(Level.FINE, "No Match found for Signal Name [" + resourceSignal.getSignalName() + "], Signal Type [" + resourceSignal.getSignalType() + "].");
    }
    
    return false;
  }
  
  // Returns null when the event has no signals or none match. Example: incoming name "
  // ELECTRICITY_PRICE " with type "price" matches electricity_price and price, while type "Price"
  // does not.
  private BEiEventSignal getMatchingStandardEventSignal(BStandardSignalTargetInputs resourceSignal, BEiEventSignals eiEventSignals) {
    BEiEventSignal matchedSignal = null;
    
    // Signal name and signal type must both match.
    // The name is compared ignoring case, the type is case sensitive.
    BEiEventSignal[] signals = eiEventSignals.getChildren(BEiEventSignal.class);
    for (BEiEventSignal signal : signals) {
      if ( (signal.getSignalName().trim().equalsIgnoreCase(resourceSignal.getSignalName().getTag().trim())) && (signal.getSignalType().trim().equals(resourceSignal.getSignalType().getTag().trim())) ) {
        log.log(Level.FINE, "Matched Signal:" + signal.getSlotPath());
        // if there are multiple signals defined with same name/type, the last one is used.
        matchedSignal = signal;
      } 
    }
    return matchedSignal;
  }
  
  // Same rules as the standard matcher, but the target side is free text, so a target typed with
  // the wrong case in its type never matches.
  private BEiEventSignal getMatchingCustomEventSignal(BCustomSignalTargetInputs resourceSignal, BEiEventSignals eiEventSignals) {
    BEiEventSignal matchedSignal = null;
    
    // Signal name and signal type must both match.
    // The name is compared ignoring case, the type is case sensitive.
    BEiEventSignal[] signals = eiEventSignals.getChildren(BEiEventSignal.class);
    for (BEiEventSignal signal : signals) {
      if ( (signal.getSignalName().trim().equalsIgnoreCase(resourceSignal.getSignalName().trim())) && (signal.getSignalType().trim().equals(resourceSignal.getSignalType().trim())) ) {
        log.log(Level.FINE, "Matched Signal:" + signal.getSlotPath());
        // if there are multiple signals defined with same name/type, the last one is used.
        matchedSignal = signal;
      } 
    }
    return matchedSignal;
  }
  
  protected static Lexicon lexicon = Lexicon.make("openAdr");
  
  // Matching traces are logged at FINE, so they appear only when that level is enabled for this
  // logger.
  public static final Logger log = Logger.getLogger("openAdr.service");

}
