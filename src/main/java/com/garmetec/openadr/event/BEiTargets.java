package com.garmetec.openadr.event;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Four container components, one per kind of target. Entries are added as children of the matching
 * container.
 */
@NiagaraType
@NiagaraProperties({
        // The containers are fixed slots. Only their children change over time, as clear shows.
        @NiagaraProperty(name = "vens", type = "BComponent", defaultValue = "new BComponent()", flags = Flags.READONLY),
        @NiagaraProperty(name = "resources", type = "BComponent", defaultValue = "new BComponent()", flags = Flags.READONLY),
        @NiagaraProperty(name = "groups", type = "BComponent", defaultValue = "new BComponent()", flags = Flags.READONLY),
        @NiagaraProperty(name = "parties", type = "BComponent", defaultValue = "new BComponent()", flags = Flags.READONLY)
})
@SuppressWarnings("all")
public class BEiTargets  extends BComponent {

    //region Property "vens"

    /**
     * Slot for the {@code vens} property.
     * @see #getVens
     * @see #setVens
     */
    public static final Property vens = newProperty(Flags.READONLY, new BComponent(), null);

    /**
     * Get the {@code vens} property.
     * @see #vens
     */
    public BComponent getVens() { return (BComponent)get(vens); }

    /**
     * Set the {@code vens} property.
     * @see #vens
     */
    public void setVens(BComponent v) { set(vens, v, null); }

    //endregion Property "vens"

    //region Property "resources"

    /**
     * Slot for the {@code resources} property.
     * @see #getResources
     * @see #setResources
     */
    public static final Property resources = newProperty(Flags.READONLY, new BComponent(), null);

    /**
     * Get the {@code resources} property.
     * @see #resources
     */
    public BComponent getResources() { return (BComponent)get(resources); }

    /**
     * Set the {@code resources} property.
     * @see #resources
     */
    public void setResources(BComponent v) { set(resources, v, null); }

    //endregion Property "resources"

    //region Property "groups"

    /**
     * Slot for the {@code groups} property.
     * @see #getGroups
     * @see #setGroups
     */
    public static final Property groups = newProperty(Flags.READONLY, new BComponent(), null);

    /**
     * Get the {@code groups} property.
     * @see #groups
     */
    public BComponent getGroups() { return (BComponent)get(groups); }

    /**
     * Set the {@code groups} property.
     * @see #groups
     */
    public void setGroups(BComponent v) { set(groups, v, null); }

    //endregion Property "groups"

    //region Property "parties"

    /**
     * Slot for the {@code parties} property.
     * @see #getParties
     * @see #setParties
     */
    public static final Property parties = newProperty(Flags.READONLY, new BComponent(), null);

    /**
     * Get the {@code parties} property.
     * @see #parties
     */
    public BComponent getParties() { return (BComponent)get(parties); }

    /**
     * Set the {@code parties} property.
     * @see #parties
     */
    public void setParties(BComponent v) { set(parties, v, null); }

    //endregion Property "parties"

    //region Type

    /**
     * @return the Type instance for this class.
     */
    @Override
    public Type getType() { return TYPE; }

    /**
     * Type instance for this class.
     */
    public static final Type TYPE = Sys.loadType(BEiTargets.class);

    //endregion Type
    public synchronized void clear() {
        // Empties each container but keeps the container itself. The lock is this instance, so it
        // only orders clear against other synchronized calls on the same object.
        this.getVens().removeAll();
        this.getGroups().removeAll();
        this.getResources().removeAll();
        this.getParties().removeAll();
    }
}
