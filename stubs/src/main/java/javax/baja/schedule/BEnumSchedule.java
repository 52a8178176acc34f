/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.schedule;

import javax.baja.sys.BFacets;
import javax.baja.sys.Property;

/** A weekly schedule of enum values, described by its facets' range. */
public class BEnumSchedule extends BWeeklySchedule {
  public static final Property facets = newProperty(0, BFacets.NULL, null);

  public BFacets getFacets() { return (BFacets) get(facets); }
  public void setFacets(BFacets v) { set(facets, v, null); }
}
