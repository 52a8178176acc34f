/*
 * Holds report requests as children named by their request names, and each request holds its
 * reports named by report name. makeReportRequest finds or creates the request, then makeReport
 * either adds the incoming report or copies its settings onto the existing one. deleteReport and
 * cancelReport remove reports and drop a request once it has no reports left. Lookups by report
 * name search every request.
 */
package com.garmetec.openadr.report;

import com.garmetec.openadr.resource.BOadrResource;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType

// Contains Report Request Objects
public class BReports
  extends BComponent
{
	/*
	Get the type info for this object.
	 */
	@Override
	public Type getType() { return TYPE; }

	public static final Type TYPE = Sys.loadType(BReports.class);

	/**
	 * Before creating a missing request whose specifier ID is METADATA, this deletes every
	 * configured report, and through deleteReport every request left empty.
	 */
	public BReportRequest makeReportRequest(BReport report) {
		BReportRequest rr = getReportRequest(report);
		if (rr == null) {
			if (report.getReportSpecifierID().equals(METADATA)) {
				log.log(Level.FINE,"New METADATA Report Request.  Removing all configured reports.");
				removeAllConfiguredReports();
			}


			rr = new BReportRequest();
			log.log(Level.FINE,"Adding Report Request:" + report.getReportRequestName());
			add(report.getReportRequestName(), rr, Flags.READONLY);
		}
		makeReport(rr, report);
		return rr;
	}

	private void removeAllConfiguredReports() {
		// Remove all reports.  This function should only be used
		// to handle a schedulable request for METADATA
		BReport[] reports = getAllReports();
		for(BReport report : reports) {
			deleteReport(report);
		}
	}
	
	public void makeReport(BReportRequest rr, BReport report) {
		// Reports are matched by name within the request. A new one is added as the passed object
		// itself, while an existing one keeps its identity and takes the new settings.
		BReport r = (BReport) rr.get(report.getReportName());
		if (r == null) {
			log.log(Level.FINE,"Adding Report:" + report.getReportName());
			rr.add(report.getReportName(), report, Flags.READONLY);
		} else {
			log.log(Level.FINE,"Updating Report:" + report.getReportName());
			// TODO: Should compare to see if the received report should
			//       replace what the VEN currently has
			r.setRequestID(report.getRequestID());
			r.setReportRequestID(report.getReportRequestID());
			r.setReportSpecifierID(report.getReportSpecifierID());
			r.setGranularity(report.getGranularity());
			r.setReportBackDuration(report.getReportBackDuration());							
			r.setStartTime(report.getStartTime());
			r.setReportDuration(report.getReportDuration());
			

			// Delete Children
			r.removeAll();
			// Add children
			BOadrResource[] resources = report.getReportResources();
			for (int i=0; i < resources.length; i++) {
				BReportRId rrId = new BReportRId();
				rrId.setRID(resources[i].getResourceName());
				// The trailing '?' has the framework make each slot name unique, so several
				// resources can share the base name.
				r.add("rID_1?", rrId, Flags.READONLY);
			}
		}
	}

	public void deleteReport(BReport report) {
		try {
			// Histories are kept for reports whose short specifier ID is METADATA. If no request
			// has the report's request name, the lookup returns null, and the resulting exception
			// is printed and swallowed like any other.
			if (getReportRequest(report).get(report.getReportName()) != null) {
				if (!report.getShortReportSpecifierID().equals(METADATA)) {
					// Don't delete the histories if this is the metadata
					report.deleteHistories();
				}
				log.log(Level.FINEST,"Remove Report:" + report.getReportName());
				getReportRequest(report).remove(report.getReportName());	
			}
			// This runs even when the report was absent, so an empty request is removed either
			// way.
			if (getReportRequest(report).getChildren(BReport.class).length == 0) {
				log.log(Level.FINEST,"Remove Report Request:" + report.getReportRequestName());
				remove(getReportRequest(report));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * An unknown ID does nothing. With the follow flag set the report stays and sends a follow-on
	 * report; otherwise it is deleted.
	 */
	public void cancelReport(String reportId, boolean reportToFollowFlag) {
		try {
			String reportName = BReport.getReportNameById(reportId);
			log.log(Level.FINE,"Cancel Report:" + reportName + ";" + reportToFollowFlag);
			BReport report = getReport(reportName);
			if (report != null) {
				if (reportToFollowFlag) {
					report.sendFollowOnReport();
				} else {
					log.log(Level.FINE,"Remove Report:" + reportName);
					deleteReport(report);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns the first exact name match across all requests, or null.
	 */
	public BReport getReport(String reportName) {
		BReport[] reports = getAllReports();
		for (BReport report : reports) {
			if (report.getReportName().equals(reportName)) {
				return report;
			}
		}
		return null;
		
	}
	
	/**
	 * Flattens reports in request order, then child order; the result is empty when there are no
	 * requests.
	 */
	public BReport[] getAllReports() {
		BReportRequest[] rrs = getAllReportRequests();
		ArrayList<BReport> reportList = new ArrayList<>();
		for (BReportRequest rr : rrs) {
			BReport[] reports = rr.getChildren(BReport.class);
			for (BReport report : reports) {
				reportList.add(report);
			}
		}
		
		BReport[] reports = new BReport[reportList.size()];
		reportList.toArray(reports);
		return reports;
	}

	
	public BReportRequest[] getAllReportRequests() {
		return getChildren(BReportRequest.class);
	}
	
	public BReportRequest getReportRequest(BReport report) {
		BReportRequest rr = (BReportRequest) get(report.getReportRequestName());
		return rr;
	}
	
	public static final Logger log = Logger.getLogger("openAdr.service");
	public static final String REPORT_READING_TYPE_X_NOT_APPLICABLE = "x-notApplicable";
	public static final String REPORT_READING_TYPE_DIRECT_READ = "Direct Read";
	public static final String REPORT_TYPE_USAGE = "usage";
	public static final String REPORT_TYPE_X_RESOURCE_STATUS = "x-resourceStatus";
	public static final String TELEMETRY_USAGE = "TELEMETRY_USAGE";
	public static final String TELEMETRY_STATUS = "TELEMETRY_STATUS";
	public static final String HISTORY_USAGE = "HISTORY_USAGE";
	
	public static final String METADATA_TELEMETRY_USAGE = "METADATA_TELEMETRY_USAGE";
	public static final String METADATA_TELEMETRY_STATUS = "METADATA_TELEMETRY_STATUS";
	public static final String METADATA_HISTORY_USAGE = "METADATA_HISTORY_USAGE";
	
	/**
	 * BReportRequest.init compares against the literals "1" and "2", which match the first two of
	 * these IDs.
	 */
	public static final String TELEMETRY_USAGE_REPORT_SPECIFIER_ID = "1";
	public static final String TELEMETRY_STATUS_REPORT_SPECIFIER_ID = "2";
	public static final String HISTORY_REPORT_SPECIFIER_ID = "3";
	public static final String METADATA = "METADATA";
	
}
