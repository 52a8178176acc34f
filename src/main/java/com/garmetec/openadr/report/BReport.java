/*
 * Models one report request received by a VEN as a component. The constructor copies the request's
 * ids and timing into properties, adds one BReportRId child per requested rID, and validates the
 * request into a response code and description. init then starts sampling either at once or at the
 * configured start time through a clock ticket. Each sample appends one record per resource to a
 * history named resourceName_reportRequestID; a zero granularity registers the report in each
 * resource's COV map instead of rescheduling. getReportIntervalData reads those histories back for
 * sendFollowOnReport, while deleteHistories and stopped undo histories, COV registrations and
 * tickets.
 */
package com.garmetec.openadr.report;

import com.garmetec.openadr.history.BTelemetryUsageHistoryRecord;
import com.garmetec.openadr.history.HistoryHelper;
import com.garmetec.openadr.message.event.EventLib;
import com.garmetec.openadr.message.profileb.report.UpdateReport;
import com.garmetec.openadr.resource.BOadrResource;
import com.garmetec.openadr.ven.BOadrVen2B;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;
import javax.baja.xml.XElem;

@NiagaraType 
@NiagaraProperties({
  // The three id properties are read-only in the component tree and are filled by the request
  // constructor; a zero granularity, back duration or duration, and a DEFAULT start time, each
  // select a special case below.
  @NiagaraProperty(
    name = "requestID", 
    type = "String", 
    defaultValue = "",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "reportRequestID", 
    type = "String", 
    defaultValue = "",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "reportSpecifierID", 
    type = "String", 
    defaultValue = "",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "granularity", 
    type = "BRelTime", 
    defaultValue = "BRelTime.makeSeconds(0)"
  ),
  @NiagaraProperty(
    name = "reportBackDuration", 
    type = "BRelTime", 
    defaultValue = "BRelTime.makeSeconds(0)"
  ),
  @NiagaraProperty(
    name = "startTime", 
    type = "BAbsTime", 
    defaultValue = "BAbsTime.DEFAULT"
  ),
  @NiagaraProperty(
    name = "reportDuration", 
    type = "BRelTime", 
    defaultValue = "BRelTime.makeSeconds(0)"
  )
})
@NiagaraActions
({
  // By the Niagara action convention, invoking sample or startSampling runs doSample or
  // doStartSampling; the clock tickets below fire these actions rather than calling the methods
  // directly.
  @NiagaraAction(name = "sample"),
  @NiagaraAction(name = "startSampling")
})
public class BReport extends BComponent {

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.garmetec.openadr.report.BReport(3161967752)1.0$ @*/

  //region Property "requestID"

  /**
   * Slot for the {@code requestID} property.
   * @see #getRequestID
   * @see #setRequestID
   */
  public static final Property requestID = newProperty(Flags.READONLY, "", null);
  
  /**
   * Get the {@code requestID} property.
   * @see #requestID
   */
  public String getRequestID() { return getString(requestID); }
  
  /**
   * Set the {@code requestID} property.
   * @see #requestID
   */
  public void setRequestID(String v) { setString(requestID, v, null); }

  //endregion Property "requestID"

  //region Property "reportRequestID"

  /**
   * Slot for the {@code reportRequestID} property.
   * @see #getReportRequestID
   * @see #setReportRequestID
   */
  public static final Property reportRequestID = newProperty(Flags.READONLY, "", null);
  
  /**
   * Get the {@code reportRequestID} property.
   * @see #reportRequestID
   */
  public String getReportRequestID() { return getString(reportRequestID); }
  
  /**
   * Set the {@code reportRequestID} property.
   * @see #reportRequestID
   */
  public void setReportRequestID(String v) { setString(reportRequestID, v, null); }

  //endregion Property "reportRequestID"

  //region Property "reportSpecifierID"

  /**
   * Slot for the {@code reportSpecifierID} property.
   * @see #getReportSpecifierID
   * @see #setReportSpecifierID
   */
  public static final Property reportSpecifierID = newProperty(Flags.READONLY, "", null);
  
  /**
   * Get the {@code reportSpecifierID} property.
   * @see #reportSpecifierID
   */
  public String getReportSpecifierID() { return getString(reportSpecifierID); }
  
  /**
   * Set the {@code reportSpecifierID} property.
   * @see #reportSpecifierID
   */
  public void setReportSpecifierID(String v) { setString(reportSpecifierID, v, null); }

  //endregion Property "reportSpecifierID"

  //region Property "granularity"

  /**
   * Slot for the {@code granularity} property.
   * @see #getGranularity
   * @see #setGranularity
   */
  public static final Property granularity = newProperty(0, BRelTime.makeSeconds(0), null);
  
  /**
   * Get the {@code granularity} property.
   * @see #granularity
   */
  public BRelTime getGranularity() { return (BRelTime)get(granularity); }
  
  /**
   * Set the {@code granularity} property.
   * @see #granularity
   */
  public void setGranularity(BRelTime v) { set(granularity, v, null); }

  //endregion Property "granularity"

  //region Property "reportBackDuration"

  /**
   * Slot for the {@code reportBackDuration} property.
   * @see #getReportBackDuration
   * @see #setReportBackDuration
   */
  public static final Property reportBackDuration = newProperty(0, BRelTime.makeSeconds(0), null);
  
  /**
   * Get the {@code reportBackDuration} property.
   * @see #reportBackDuration
   */
  public BRelTime getReportBackDuration() { return (BRelTime)get(reportBackDuration); }
  
  /**
   * Set the {@code reportBackDuration} property.
   * @see #reportBackDuration
   */
  public void setReportBackDuration(BRelTime v) { set(reportBackDuration, v, null); }

  //endregion Property "reportBackDuration"

  //region Property "startTime"

  /**
   * Slot for the {@code startTime} property.
   * @see #getStartTime
   * @see #setStartTime
   */
  public static final Property startTime = newProperty(0, BAbsTime.DEFAULT, null);
  
  /**
   * Get the {@code startTime} property.
   * @see #startTime
   */
  public BAbsTime getStartTime() { return (BAbsTime)get(startTime); }
  
  /**
   * Set the {@code startTime} property.
   * @see #startTime
   */
  public void setStartTime(BAbsTime v) { set(startTime, v, null); }

  //endregion Property "startTime"

  //region Property "reportDuration"

  /**
   * Slot for the {@code reportDuration} property.
   * @see #getReportDuration
   * @see #setReportDuration
   */
  public static final Property reportDuration = newProperty(0, BRelTime.makeSeconds(0), null);
  
  /**
   * Get the {@code reportDuration} property.
   * @see #reportDuration
   */
  public BRelTime getReportDuration() { return (BRelTime)get(reportDuration); }
  
  /**
   * Set the {@code reportDuration} property.
   * @see #reportDuration
   */
  public void setReportDuration(BRelTime v) { set(reportDuration, v, null); }

  //endregion Property "reportDuration"

  //region Action "sample"

  /**
   * Slot for the {@code sample} action.
   * @see #sample()
   */
  public static final Action sample = newAction(0, null);
  
  /**
   * Invoke the {@code sample} action.
   * @see #sample
   */
  public void sample() { invoke(sample, null, null); }

  //endregion Action "sample"

  //region Action "startSampling"

  /**
   * Slot for the {@code startSampling} action.
   * @see #startSampling()
   */
  public static final Action startSampling = newAction(0, null);
  
  /**
   * Invoke the {@code startSampling} action.
   * @see #startSampling
   */
  public void startSampling() { invoke(startSampling, null, null); }

  //endregion Action "startSampling"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BReport.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BReport(){
  }
  // Builds a report from a parsed request; reportSpecifierDescription supplies one element per
  // requested rID, and the response code and description are decided by validateReportRequest
  // before the constructor returns.
  public BReport(BOadrVen2B ven,String requestVenId, String requestID, String reportRequestID, String reportSpecifierID,
                 BRelTime granularity, BRelTime reportBackDuration, BAbsTime startTime, BRelTime reportDuration,
                 XElem[] reportSpecifierDescription) {
    // The VEN is set explicitly here because the new component has no parent yet, so getVen could
    // not walk up the tree.
    setVen(ven);
    setRequestVenID(requestVenId);
    setRequestID(requestID);
    setReportRequestID(reportRequestID);
    setReportSpecifierID(reportSpecifierID);
    setGranularity(granularity);
    setReportBackDuration(reportBackDuration);
    setStartTime(startTime);
    setReportDuration(reportDuration);
    setRemoveReport(false);
    // Clears every dynamic slot so that getReportRIds, which casts all dynamic properties to
    // BReportRId, sees only the rID children added below.
    removeAll();
    for (int i=0; i < reportSpecifierDescription.length;i++) {
      // Reads the text of the element's rID child; each description element yields exactly one
      // BReportRId, in request order.
      String rid = reportSpecifierDescription[i].elem("rID").text().string();
      BReportRId rrId= new BReportRId();
      rrId.setRID(rid);
      // A name ending in "?" makes Niagara generate a unique slot name, so several rIDs can be
      // added under the same base name.
      add("rID_1?",rrId,Flags.READONLY);
    }
    validateReportRequest();
  }
  // Sets the response code to 200, or to 452 or 461 at the first failing check, and returns
  // immediately on failure, so only one reason is ever reported.
  private void validateReportRequest() {
    // A null or empty VEN id in the request skips this check; only a non-empty id that differs
    // from the VEN's own id is rejected.
    if (getRequestVenID() != null && getRequestVenID().length() >0 &&
            !getRequestVenID().equals(getVen().getVENId())){
      setResponseCode(452);
      setResponseDescription("VEN ID ["+getRequestVenID()+"] does not match configured VEN ID ["+getVen().getVENId()+"].");
      return;
    }
    // Uses the prefix before the first underscore, so "2_x" passes as "2", while an id with no
    // underscore becomes "METADATA" and skips the resource checks below.
    if(!getShortReportSpecifierID().equals("1") &&  /// Validate Report Specifier ID
            !getShortReportSpecifierID().equals("2") &&
            !getShortReportSpecifierID().equals("3") &&
            !getShortReportSpecifierID().equals("METADATA")){
      setResponseCode(452);
      setResponseDescription("Report Specifier ID ["+getReportSpecifierID()+"] does not match expected Report Specifier ID.");

      return;
    }else if(!getShortReportSpecifierID().equals("METADATA")){
      // Each rID is turned into a slot name under the VEN's resources folder; only the first rID
      // that fails to resolve is named in the description.
      for (BReportRId rrId : getReportRIds()) {
        String nameOfResource = EventLib.getResourceNameFromDisplayName(getVen(), rrId.getRID());
        String resourcePath =  getVen().getResources().toPathString() + "/" + nameOfResource;
        try {
          // The resolved value is not used; the check is only that resolving the slot ord and
          // casting to BOadrResource does not throw.
          BOadrResource resource = (BOadrResource)BOrd.make("slot:" + resourcePath).resolve(getVen()).get();
        } catch (Exception e) {
          setResponseCode(452);
          setResponseDescription("Report Resource ID (rID) ["+rrId.getRID()+"] does not match configured Resource IDs.");
          return;
        }
      }
      for (BOadrResource resource : getReportResources()) {
        // A zero granularity means change-of-value reporting and skips the range check. For
        // example, a minimum of 10 s, a maximum of 3600 s and a granularity of 5 s gives code 461.
        if(getGranularity().getMillis() >0 &&     // Validate Granularity i.e Sampling Period
                (getGranularity().getMillis() < resource.getMinResourceSamplingPeriod().getMillis()
                        || getGranularity().getMillis() > resource.getMaxResourceSamplingPeriod().getMillis())){
          setResponseCode(461);
          setResponseDescription("Report not supported - Invalid Sampling Period.");

          return;
        }
      }
    }
    setResponseCode(200);
    setResponseDescription("OK");
    log.log(Level.FINEST, "Report Response:" + getResponseCode()+" - "+ getResponseDescription());
  }

  // Cancels both pending tickets so no sample or startSampling action fires on a stopped
  // component.
  @Override
public void stopped() throws Exception{
    if(sampleTicket!=null){
      sampleTicket.cancel();
    }
    if(startTicket!=null){
      startTicket.cancel();
    }
  }
  public void init(){
    try {
      // Cancels an earlier start ticket so a repeated init does not start sampling twice.
      if(startTicket!=null)
        startTicket.cancel();
      // A start time left at BAbsTime.DEFAULT means start now; any other value is scheduled as a
      // one-shot startSampling action at that time. Exceptions are printed, not rethrown.
      if(getStartTime().getMillis()==BAbsTime.DEFAULT.getMillis()){ //## Start immediate no delay ##//
        setReportStartTime(BAbsTime.now());
        doStartSampling();///## Start Sampling method ##//
      }else{
        setReportStartTime(getStartTime());
        startTicket = Clock.schedule(this, getStartTime(), startSampling, null);///## Start Sampling method ##//
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
//##-----------Report Sampling------------------##//
  public void doStartSampling(){
    for (BOadrResource resource : getReportResources()) {
      // This if governs only the try block that follows, so histories are created only for
      // specifiers 1 and 2; specifier 3 reads each resource's own history instead.
      if(getShortReportSpecifierID().equalsIgnoreCase("1")||getShortReportSpecifierID().equalsIgnoreCase("2"))
      try { ///## Report History Create for Telemetry Reports ## /
      BTelemetryUsageHistoryRecord r = new BTelemetryUsageHistoryRecord();
        historyHelper.setHistoryType((BTypeSpec.make(r.getType())));
        historyHelper.makeResourceHistory(resource.getResourceName()+"_"+getReportRequestID());
      } catch (Exception e) {
        e.printStackTrace();
      }
      // With zero granularity no periodic ticket is scheduled in doSample; the report instead puts
      // itself in each resource's COV map under its escaped report name.
      if((getGranularity().getMillis())==0){ ///## Register with resource if COV report ##//
        if(getShortReportSpecifierID().equalsIgnoreCase("1"))
          setCovUsageReport(true);
        if(getShortReportSpecifierID().equalsIgnoreCase("2"))
          setCovStatusReport(true);
         // This put runs for every specifier once granularity is zero, not only after the
         // specifier 2 check above.
         resource.getCovReportMap().put(getReportName(),this);
      }
    }
    // Takes the first sample immediately; for periodic reports doSample then schedules the next
    // one itself.
    doSample(); ///## Start Sampling method ##//
  }
  public void doSample(){
    BAbsTime sampleTime = BAbsTime.now();
    BReportRId[] rrIds = getReportRIds();
    BOadrResource[] resources = getReportResources();
    // rrIds and resources share indexes because getReportResources builds its array from
    // getReportRIds in the same order, so rrIds[i] is the rID of resources[i].
    for (int i=0; i< resources.length ;i++) {
      if(getShortReportSpecifierID().equalsIgnoreCase("1")){ //## Get Resource Telemetry Usage ##//
        BTelemetryUsageHistoryRecord r = new BTelemetryUsageHistoryRecord();
        rrIds[i].setLastSampleTime(sampleTime);
        r.makeTelemetryUsageHistoryRecord(sampleTime, resources[i].getResourceCurrentValue());
        historyHelper.append(resources[i].getResourceName()+"_"+getReportRequestID(), r);
      }else  if (getShortReportSpecifierID().equalsIgnoreCase("2")) { //## Get Resource Telemetry Status ##//
        BTelemetryUsageHistoryRecord r = new BTelemetryUsageHistoryRecord();
        // The status sample is the ordinal of the resource's active level, stored as a double in
        // the same record type as usage values.
        double status = resources[i].getNumericResourceIn().getActiveLevel().getOrdinal();
        rrIds[i].setLastSampleTime(sampleTime);
        r.makeTelemetryUsageHistoryRecord(sampleTime, status);
        historyHelper.append(resources[i].getResourceName()+"_"+getReportRequestID(), r);
      }
    }
    // Each sample replaces the pending ticket, so at most one sample ticket is outstanding per
    // report.
    if(sampleTicket!=null){
      sampleTicket.cancel();
    }
    if((getGranularity().getMillis())==0) // ignore if COV ##//
      return;
    // A zero back duration makes the report a one-time snapshot: only the immediate sample is
    // taken. For example, a granularity of 60 s and a back duration of 300 s samples now, then
    // every 60 s after each sample runs.
    if(getReportBackDuration().getMillis()>0){
      sampleTicket = Clock.schedule(this,BAbsTime.now().add(getGranularity()), sample, null);///## Sampling Schedule for each Granularity ##//
    }
  }
//##-----------End Report Sampling------------------##//

  public void sendFollowOnReport() {
    log.log(Level.FINE, "Send Follow On report:"+this.getReportName());
    try {
      // Marks the report for removal before building the update; the UpdateReport is built from a
      // one-element report array and a parallel one-element data array.
      setRemoveReport(true);
      BReport[] reports = new BReport[]{this};
      ArrayList<BTelemetryUsageHistoryRecord[]>[] reportsData = new ArrayList[1];
      reportsData[0] = getReportIntervalData();
      UpdateReport ur = new UpdateReport(getVen(), reports, reportsData);
    } catch (Exception e) {
       e.printStackTrace();
    }
  }
  public ArrayList<BTelemetryUsageHistoryRecord[]> getReportIntervalData(){
    // The default window runs from now minus the back duration to now; specifier 3 instead starts
    // at the configured start time.
    BAbsTime  startTime = BAbsTime.now().subtract(getReportBackDuration());
    BAbsTime  endTime = BAbsTime.now();
    if(getShortReportSpecifierID().equalsIgnoreCase("3"))//## Get Resource History data ##//
      startTime = this.getStartTime();
    BOadrResource[] resources = getReportResources();
    ArrayList<BTelemetryUsageHistoryRecord[]> recordsList =new ArrayList<>();
    for (BOadrResource resource : resources) {
      if(getShortReportSpecifierID().equalsIgnoreCase("1")||getShortReportSpecifierID().equalsIgnoreCase("2")){
      // For a snapshot or COV report, the start is taken from the matching rID's last sample time.
      // The variable is overwritten per resource and carries over to later iterations.
      if(getReportBackDuration().getMillis()==0){
        startTime = getRrIdLastSampleRelTime(resource);///## Get last sample date for followon COV report ##//
      }
        log.log(Level.FINEST, "Get Report Interval Data for report:"+this.getReportRequestID()+"-"+resource.getResourceName()+
        ";st:"+startTime.encodeToString()+";et:"+endTime.encodeToString());
      BTelemetryUsageHistoryRecord[] records = historyHelper.getHistoryRecords(resource.getResourceName()+"_"+getReportRequestID(),startTime, endTime);
      log.log(Level.FINEST, "Report Interval Data records for resource:"+resource.getResourceName()+":"+records.length);
        if (records.length == 0) {
          log.log(Level.FINEST, "As there are no history records for report ["+this.getReportRequestID()+"-"+resource.getResourceName()+"]." +
                  "so report details will not be sent to VTN.");
        }
        // An empty array is still added so the list keeps one entry per resource, in resource
        // order; METADATA reports add nothing and return an empty list.
        recordsList.add(records);
      }
      if(getShortReportSpecifierID().equalsIgnoreCase("3")){
        BTelemetryUsageHistoryRecord[] records = historyHelper.getHistoryRecords(resource.getResourceHistoryName(),startTime, endTime);
        log.log(Level.FINEST, "Report History Data records for resource:"+resource.getResourceHistoryName()+":"+records.length);
        if (records.length == 0) {
          log.log(Level.FINEST, "As there are no history records for report ["+this.getReportRequestID()+"-"+resource.getResourceName()+"]." +
                  "so report details will not be sent to VTN.");
        }
        recordsList.add(records);
      }
    }
    return recordsList;
  }

  // Returns the last sample time of the rID whose text equals the resource name, ignoring case,
  // minus 500 ms so the last sample falls inside the window. If no rID matches, it falls back to
  // now minus 10 seconds.
  private BAbsTime getRrIdLastSampleRelTime(BOadrResource resource) {
    BAbsTime startTime = BAbsTime.now().subtract(BRelTime.makeSeconds(10));
    for (BReportRId rrId: getReportRIds()) {
      if(resource.getResourceName().equalsIgnoreCase(rrId.getRID())){
        startTime= rrId.getLastSampleTime().subtract(BRelTime.make(500));
        break;
      }
    }
    return startTime;
  }
  ///## Delete this report's resource histories and COV registrations ##//
  public void deleteHistories(){
    BOadrResource[] resources = getReportResources();
    for (BOadrResource resource : resources) {
      // Each resource is handled in its own try, so a failure on one resource is printed and the
      // loop goes on to delete the rest.
      try {
        log.log(Level.FINEST, "Deleting Report History:"+resource.getResourceName()+"_"+this.getReportRequestID());
        historyHelper.deleteResourceHistory(resource.getResourceName()+"_"+this.getReportRequestID());
        resource.getCovReportMap().remove(getReportName());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
///## Get Resource from rId ##//
  public BOadrResource[] getReportResources(){
    BReportRId[] rrIds = getReportRIds();
    BOadrResource[] resources = new BOadrResource[rrIds.length];
    for (int i =0 ; i< rrIds.length; i++) {
      String nameOfResource = EventLib.getResourceNameFromDisplayName(getVen(), rrIds[i].getRID());
      String resourcePath =  getVen().getResources().toPathString() + "/" + nameOfResource;
      try {
        BOadrResource resource = (BOadrResource)BOrd.make("slot:" + resourcePath).resolve(getVen()).get();
        resources[i] = resource;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return resources;
  }
  // Assumes every dynamic property is a BReportRId, as the constructor arranges; any other dynamic
  // slot would make the cast throw.
  public BReportRId[] getReportRIds(){
    Property[] rids = getDynamicPropertiesArray();
    BReportRId[] rrIds = new BReportRId[rids.length];
    for (int i =0 ; i< rids.length; i++) {
      rrIds[i] = (BReportRId)get(rids[i]);
    }
    return rrIds;
  }

  public String toReportString() {
    return ":{"+
            "requestVenID='" +  getRequestVenID() + '\'' +
            ", requestID='" +  getRequestID() + '\'' +
            ", reportRequestID='" +  getReportRequestID() + '\'' +
            ", reportSpecifierID='" +  getReportSpecifierID() + '\'' +
            ", granularity=" +               getGranularity() +
            ", reportBackDuration=" + getReportBackDuration() +
            ", startTime=" + getStartTime() +
            ", reportDuration=" + getReportDuration() +
            '}';
  }
  // Maps a short specifier ("1", "2", "3", ignoring case) to its report name; any other value,
  // including "METADATA", gives the invalid marker string.
  public String getReportName(String reportSpecifierID) {
    if(reportSpecifierID.equalsIgnoreCase("1")){
      return "TELEMETRY_USAGE";
    }else if(reportSpecifierID.equalsIgnoreCase("2")){
      return "TELEMETRY_STATUS";
    }else if(reportSpecifierID.equalsIgnoreCase("3")) {
      return "HISTORY_USAGE";
    }
    return "INVALID REPORT SPECIFIER ID";
  }
  // Returns the text before the first underscore; an id without an underscore, including an empty
  // one, yields "METADATA".
  public String getShortReportSpecifierID(){
    String rsId = "METADATA";
    if (getReportSpecifierID().contains("_")) {
      rsId = getReportSpecifierID().substring(0,getReportSpecifierID().indexOf("_"));
    }
    return rsId;
  }
  private BOadrVen2B ven= null;
  // Without an explicit VEN, the great-grandparent component is cast and cached, so the report
  // must sit three levels below a BOadrVen2B.
  public BOadrVen2B getVen(){
    if(ven==null)
      ven= (BOadrVen2B)(getParent().getParent().getParent());
    return ven;
  }
  public void setVen(BOadrVen2B ven){
    this.ven=ven;
  }
  // The response code and description are plain fields, not slots, so they are not part of the
  // component's property set.
  private int responseCode =200;
  public int getResponseCode()
  {return responseCode;}
  public void setResponseCode(int responseCode)
  {this.responseCode = responseCode;}

  private String responseDescription="OK";
  public String getResponseDescription()
  {return responseDescription;}
  public void setResponseDescription(String responseDescription)
  {this.responseDescription = responseDescription;}

  // Static form of getReportName: the escaped "report_" plus the given id.
  // getReportRequestNameById below builds the identical string.
  public static String getReportNameById(String reportRequestId){
    return  SlotPath.escape("report_"+reportRequestId) ;
  }
  public String getReportName(){
    return  SlotPath.escape("report_"+getReportRequestID()) ;
  }

  public static String getReportRequestNameById(String reportRequestId){
    return  SlotPath.escape("report_"+reportRequestId) ;
  }
  // Unlike getReportName, this uses requestID rather than reportRequestID.
  public String getReportRequestName(){
    return  SlotPath.escape("report_"+getRequestID()) ;
  }

  public boolean isRemoveReport() {
    return removeReport;
  }

  public void setRemoveReport(boolean removeReport) {
    this.removeReport = removeReport;
  }

  // Recomputed on each call, so with a DEFAULT start time the result moves with the clock.
  public BAbsTime getReportStartTime() {
    if(getStartTime().getMillis()==BAbsTime.DEFAULT.getMillis())
      setReportStartTime(BAbsTime.now());
    else
      setReportStartTime(getStartTime());
    return reportStartTime;
  }

  public void setReportStartTime(BAbsTime reportStartTime) {
    this.reportStartTime = reportStartTime;
  }

  // A zero back duration ends the report now. Otherwise the end is start plus duration, for
  // example 10:00 plus 1 h gives 11:00, and a zero duration means END_OF_TIME.
  public BAbsTime getReportEndTime() {
    if(getReportBackDuration().getMillis()==0){  ///## One time Snapshot ##//
      setReportEndTime(BAbsTime.now());
      return reportEndTime;
    }
    setReportEndTime(getReportStartTime().add(getReportDuration()));

  if(getReportDuration().getMillis()==0)  //## infinite ##//
    setReportEndTime(BAbsTime.END_OF_TIME);

    return reportEndTime;
  }
  public void setReportEndTime(BAbsTime reportEndTime) {
    this.reportEndTime = reportEndTime;
  }
  // A snapshot is sent 5 seconds from now, leaving time for the first sample; otherwise the send
  // time is start plus back duration, for example start T with 300 s gives T+300 s.
  public BAbsTime getReportSendTime() {
    if(getReportBackDuration().getMillis()==0){  ///## One time Snapshot ##//
      setReportSendTime(BAbsTime.now().add(BRelTime.makeSeconds(5)));///## To ensure to start sampling ##//
      return reportSendTime;
    }
    setReportSendTime(getReportStartTime().add(getReportBackDuration()));
    return reportSendTime;
  }

  public void setReportSendTime(BAbsTime reportSendTime) {
    this.reportSendTime = reportSendTime;
  }

  public boolean isCovUsageReport() {
    return covUsageReport;
  }

  public void setCovUsageReport(boolean covUsageReport) {
    this.covUsageReport = covUsageReport;
  }
  public boolean isCovStatusReport() {
    return covStatusReport;
  }

  public void setCovStatusReport(boolean covStatusReport) {
    this.covStatusReport = covStatusReport;
  }

  // Set only by doStartSampling for COV reports of specifier 1 or 2.
  private  boolean covUsageReport =false;
  private  boolean covStatusReport =false;

  public String getRequestVenID() {
    return requestVenID;
  }
  public void setRequestVenID(String requestVenID) {
    this.requestVenID = requestVenID;
  }

  private String requestVenID=null;
  private BAbsTime reportStartTime =BAbsTime.DEFAULT;
  private BAbsTime reportEndTime =BAbsTime.END_OF_TIME;
  private BAbsTime reportSendTime =BAbsTime.DEFAULT;
  private boolean removeReport = false;
  
  // The pending periodic sample and the pending delayed start, cancelled by stopped and replaced
  // when rescheduled.
  private Clock.Ticket sampleTicket = null;
  private Clock.Ticket startTicket = null;
  // Each report owns its own helper, which is used for every history it creates, appends to, reads
  // and deletes.
  private final HistoryHelper historyHelper = new HistoryHelper();
  public static final Logger log = Logger.getLogger("openAdr.service");
  
}
