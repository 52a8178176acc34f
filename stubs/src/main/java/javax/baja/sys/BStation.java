/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

/** The station root, and the host's part of booting and stopping it. */
public class BStation extends BComponent {
  public static final Property stationName = newProperty(Flags.READONLY, "station", null);

  public String getStationName() { return getString(stationName); }
  public void setStationName(String v) { setString(stationName, v, null); }

  public BStation() { }

  public BStation(String name) { setStationName(name); }

  /** Boots the station: mounts and starts the tree, then reaches steady state. */
  public void start() {
    Sys.station = this;
    Sys.steady = false;
    Station.start(this);
    Sys.steady = true;
    Station.steady(Station.components(this));
  }

  /** Stops every component and service of the station. */
  public void stop() {
    Station.stop(this);
    Sys.steady = false;
  }
}
