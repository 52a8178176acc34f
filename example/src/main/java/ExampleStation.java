/*
 * Assembles a small station in code, starts it, then adds a resource and two links to the running
 * station, prints what the service, VENs and resource report, and blocks until standard input ends
 * before stopping. The order of steps matters: the service, both VENs, the point and the schedule
 * exist before start; the resource and links are made on a running station.
 */
import com.garmetec.openadr.BOadrService;
import com.garmetec.openadr.resource.BOadrResource;
import com.garmetec.openadr.schedule.BOadrOptSchedule;
import com.garmetec.openadr.ven.BOadrVen;
import com.garmetec.openadr.ven.BOadrVen2A;
import com.garmetec.openadr.ven.BOadrVen2B;

import javax.baja.control.BNumericWritable;
import javax.baja.history.BHistoryService;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BLink;
import javax.baja.sys.BStation;
import javax.baja.units.BUnit;

/**
 * The host's part for the openAdr module: builds a station with the OpenADR service, a 2.0b and a
 * 2.0a VEN pointed at the VTN URL given as the argument, a resource linked from a numeric
 * writable point and an opt schedule linked to the 2.0b VEN; starts it, prints what the module
 * reports, and stops at the end of input.
 */
public class ExampleStation {
  public static void main(String[] args) throws Exception {
    // Only the first argument is read; any further arguments are ignored.
    String vtnUrl = args.length > 0 ? args[0] : "http://127.0.0.1:8080";
    BStation station = new BStation("example");
    BComponent services = new BComponent();
    station.add("Services", services);
    // The history service sits in the same Services container as the OpenADR service, the same
    // layout the tests build.
    services.add("HistoryService", new BHistoryService());
    BOadrService service = new BOadrService();
    services.add("OadrService", service);

    // Both VENs get the same VTN URL; only their VEN ids tell them apart.
    BOadrVen2B ven2B = new BOadrVen2B();
    ven2B.setVTNURL(vtnUrl);
    ven2B.setVENId("ven2b");
    service.add("Ven2B", ven2B);
    BOadrVen2A ven2A = new BOadrVen2A();
    ven2A.setVTNURL(vtnUrl);
    ven2A.setVENId("ven2a");
    service.add("Ven2A", ven2A);

    BNumericWritable point = new BNumericWritable();
    point.setFacets(BFacets.make("units", BUnit.getUnit("kilowatt")));
    // With nothing writing the point, its out follows the fallback, so a linked resource can read
    // 12.5 in kilowatts.
    point.setFallback(12.5);
    station.add("Point", point);
    BOadrOptSchedule schedule = new BOadrOptSchedule();
    station.add("OptSchedule", schedule);
    // Starting the station starts every component added so far; everything after this line changes
    // a running station.
    station.start();

    // What a user then does in the running station: add a resource, link the point and the schedule.
    BOadrResource resource = new BOadrResource();
    // The resource goes into the 2.0b VEN's resources container, not directly under the VEN.
    ven2B.getResources().add("Resource1", resource);
    // The link is added on the target side: it carries the point's out slot into the resource's
    // resourceLinkIn slot.
    resource.add("pointLink", new BLink(point, "out", "resourceLinkIn"));
    // The schedule's out feeds the VEN's optOutScheduleLinkIn; its state is printed below as the
    // opt schedule link status.
    ven2B.add("scheduleLink", new BLink(schedule, "out", "optOutScheduleLinkIn"));

    System.out.println("VENs licensed: " + service.getNumberOfVensLicensed()
        + ", licenses used: " + service.getNumberOfVenLicensesUsed()
        + ", 2.0a configured: " + service.getNumberOfVen2AsConfigured()
        + ", 2.0b configured: " + service.getNumberOfVen2BsConfigured());
    // Only BOadrVen children of the service are visited, so both VEN kinds print and any other
    // child is skipped.
    for (BOadrVen ven : service.getChildren(BOadrVen.class)) {
      System.out.println(ven.getName() + ": status " + ven.getStatus() + ", fault cause: " + ven.getFaultCause()
          + ", opt schedule " + ven.getOptOutScheduleLinkStatus());
    }
    System.out.println(resource.getName() + ": source " + resource.getResourceSourceOrd()
        + ", units " + resource.getResourceUnits() + ", value " + resource.getResourceCurrentValue()
        + ", resource status " + resource.getResourceCurrentStatus()
        + ", status " + resource.getStatus() + ", fault cause: " + resource.getFaultCause());
    System.out.println("Running; end of input stops the station.");
    // read blocks until a byte or end of input arrives; it returns -1 at end of input, which ends
    // the loop, so empty input stops the station at once.
    while (System.in.read() >= 0) {
      // wait for the end of input
    }
    station.stop();
    System.out.println("Stopped.");
  }
}
