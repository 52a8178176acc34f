package com.garmetec.openadr.util;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Niagara struct holding thread-pool sizing settings. Each value is an int or BRelTime slot whose
 * MIN and MAX facets give the allowed range.
 */
@NiagaraType
@NiagaraProperties({
  // Ranges: minThreads 1 to 4 (default 2), maxThreads 2 to 10 (default 4), threadIdleTimeout 0 s
  // to 5 min (default 60 s), and workQueueSize 2 to 10 (default 4). The thread ranges overlap on 2
  // to 4, so the facets alone accept minThreads 4 together with maxThreads 2. Nothing in this
  // struct keeps minThreads at or below maxThreads. An idle timeout of 0 lies inside its range.
  @NiagaraProperty(
    name = "minThreads",
    type = "int",
    defaultValue = "2",
    facets = {
      @Facet(name = "BFacets.MIN", value = "1"),
      @Facet(name = "BFacets.MAX", value = "4")
    }
  ),
  @NiagaraProperty(
    name = "maxThreads",
    type = "int",
    defaultValue = "4",
    facets = {
      @Facet(name = "BFacets.MIN", value = "2"),
      @Facet(name = "BFacets.MAX", value = "10")
    }
  ),
  @NiagaraProperty(
    name = "threadIdleTimeout",
    type = "BRelTime",
    defaultValue = "BRelTime.makeSeconds(60)",
    facets = {
      @Facet(name = "BFacets.MIN", value = "BRelTime.makeSeconds(0)"),
      @Facet(name = "BFacets.MAX", value = "BRelTime.makeMinutes(5)")
    }
  ),
  @NiagaraProperty(
    name = "workQueueSize",
    type = "int",
    defaultValue = "4",
    facets = {
      @Facet(name = "BFacets.MIN", value = "2"),
      @Facet(name = "BFacets.MAX", value = "10")
    }
  )
})
public class BThreadPool
  extends BStruct
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "minThreads"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code minThreads} property.
   * @see #getMinThreads
   * @see #setMinThreads
   */
  public static final Property minThreads = newProperty(0, 2, BFacets.make(BFacets.make(BFacets.MIN, 1), BFacets.make(BFacets.MAX, 4)));
  
  /**
   * Get the {@code minThreads} property.
   * @see #minThreads
   */
  public int getMinThreads() { return getInt(minThreads); }
  
  /**
   * Set the {@code minThreads} property.
   * @see #minThreads
   */
  public void setMinThreads(int v) { setInt(minThreads, v, null); }

////////////////////////////////////////////////////////////////
// Property "maxThreads"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code maxThreads} property.
   * @see #getMaxThreads
   * @see #setMaxThreads
   */
  public static final Property maxThreads = newProperty(0, 4, BFacets.make(BFacets.make(BFacets.MIN, 2), BFacets.make(BFacets.MAX, 10)));
  
  /**
   * Get the {@code maxThreads} property.
   * @see #maxThreads
   */
  public int getMaxThreads() { return getInt(maxThreads); }
  
  /**
   * Set the {@code maxThreads} property.
   * @see #maxThreads
   */
  public void setMaxThreads(int v) { setInt(maxThreads, v, null); }

////////////////////////////////////////////////////////////////
// Property "threadIdleTimeout"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code threadIdleTimeout} property.
   * @see #getThreadIdleTimeout
   * @see #setThreadIdleTimeout
   */
  public static final Property threadIdleTimeout = newProperty(0, BRelTime.makeSeconds(60), BFacets.make(BFacets.make(BFacets.MIN, BRelTime.makeSeconds(0)), BFacets.make(BFacets.MAX, BRelTime.makeMinutes(5))));
  
  /**
   * Get the {@code threadIdleTimeout} property.
   * @see #threadIdleTimeout
   */
  public BRelTime getThreadIdleTimeout() { return (BRelTime)get(threadIdleTimeout); }
  
  /**
   * Set the {@code threadIdleTimeout} property.
   * @see #threadIdleTimeout
   */
  public void setThreadIdleTimeout(BRelTime v) { set(threadIdleTimeout, v, null); }

////////////////////////////////////////////////////////////////
// Property "workQueueSize"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code workQueueSize} property.
   * @see #getWorkQueueSize
   * @see #setWorkQueueSize
   */
  public static final Property workQueueSize = newProperty(0, 4, BFacets.make(BFacets.make(BFacets.MIN, 2), BFacets.make(BFacets.MAX, 10)));
  
  /**
   * Get the {@code workQueueSize} property.
   * @see #workQueueSize
   */
  public int getWorkQueueSize() { return getInt(workQueueSize); }
  
  /**
   * Set the {@code workQueueSize} property.
   * @see #workQueueSize
   */
  public void setWorkQueueSize(int v) { setInt(workQueueSize, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  
  /** The Type instance for this Java class. */
  public static final Type TYPE = Sys.loadType(BThreadPool.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

}
