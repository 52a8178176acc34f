package com.garmetec.openadr.event;

import java.util.HashMap;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;

/**
 * Groups the event interface and the VEN events. oldEvent and the randomization map are plain
 * fields, not slots, so they are neither saved with the station nor shown in the UI.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "eventInterface", type = "BEventInterface", defaultValue = "new BEventInterface()"),
  @NiagaraProperty(name = "venEvents", type = "BVenEvents", defaultValue = "new BVenEvents()")
})

public class BAllEvents
  extends BComponent {

  /**
   * Slot for the {@code eventInterface} property.
   * @see #getEventInterface
   * @see #setEventInterface
   */
  public static final Property eventInterface = newProperty(0, new BEventInterface(), null);

  /**
   * Get the {@code eventInterface} property.
   * @see #eventInterface
   */
  public BEventInterface getEventInterface() {return (BEventInterface)get(eventInterface);}

  /**
   * Set the {@code eventInterface} property.
   * @see #eventInterface
   */
  public void setEventInterface(BEventInterface v) {set(eventInterface, v, null);}

  /**
   * Slot for the {@code venEvents} property.
   * @see #getVenEvents
   * @see #setVenEvents
   */
  public static final Property venEvents = newProperty(0, new BVenEvents(), null);

  /**
   * Get the {@code venEvents} property.
   * @see #venEvents
   */
  public BVenEvents getVenEvents() {return (BVenEvents)get(venEvents);}

  /**
   * Set the {@code venEvents} property.
   * @see #venEvents
   */
  public void setVenEvents(BVenEvents v) {set(venEvents, v, null);}

  //region Type

  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BAllEvents.class);

  //endregion Type

  public void started() throws Exception //called when the component transitions to a running state
  {
    //verify that the component is running before proceeding
    if (!isRunning()) return;

    //update the VenEvents name to displayname
    setDisplayName(venEvents, BFormat.make("%lexicon(openAdr:event.prop.venEvents)%"), Context.NULL);
  }

  // Stays null until a caller sets it.
  public BVenEvents getOldEvent() {
    return this.oldEvent;
  }

  public void setOldEvent(BVenEvents oldEvent) {
    this.oldEvent = oldEvent;
  }

  // Returns the live map, not a copy, so changes by callers are shared. HashMap is unsynchronized,
  // so concurrent use needs outside locking.
  public HashMap<String, BRelTime> getRandomizationMap() {
    return this.randomizationMap;
  }

  public void setRandomizationMap(HashMap<String, BRelTime> randomizationMap) {
    this.randomizationMap = randomizationMap;
  }

  private HashMap<String, BRelTime> randomizationMap = new HashMap<String, BRelTime>();
  private BVenEvents oldEvent = null;
}
