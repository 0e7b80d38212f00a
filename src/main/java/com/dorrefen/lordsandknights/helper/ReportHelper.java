/*
 * Downloads the player's reports and groups them into a map from category type to a day-keyed map
 * of report lists, which it hands to the session player. loadReportsFromServer fetches the list
 * into the disc field, and initCategories then sorts it. For each of six categories,
 * filterReportByType selects that category's reports, sorts them newest first and groups them by
 * calendar day through initDayHashtable. Every failure during loading is reported through the
 * activity's showError together with the progress dialog.
 */
package com.dorrefen.lordsandknights.helper;

import android.app.ProgressDialog;

import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.JsonProcessor;
import com.dorrefen.lordsandknights.activities.BKGameUIActivity;
import com.dorrefen.lordsandknights.activities.BKTabTitleBarActivity;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.enumerations.InternalReportCategory;
import com.dorrefen.lordsandknights.model.BKServerReport;
import com.dorrefen.lordsandknights.model.BKServerSession;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;

public class ReportHelper {
	private final String LOG = ReportHelper.class.getSimpleName();
	private List<BKServerReport> disc;
	private Map<Integer, TreeMap<String, List<BKServerReport>>> categories;
	private BKTabTitleBarActivity context;
	private ProgressDialog pd;
	private BKGameUIActivity act;

	public ReportHelper(BKTabTitleBarActivity context, ProgressDialog dia, BKGameUIActivity ui) {
		this.context = context;
		// Hashtable keyed by category type; each load replaces the entries for the six types and
		// does not clear any others.
		categories = new Hashtable<Integer, TreeMap<String,List<BKServerReport>>>();
		pd = dia;
		act = ui;
	}

	public void loadReportsFromServer() {
		try {
			act.setLoadFromServerText();
			disc = ConnectionManager.loadReport("");
			// A null list becomes a JSONException carrying the parser's last error message, so it
			// takes the same showError path as other failures.
			if (disc == null) {
				throw new JSONException(JsonProcessor.getLastErrorMessage());
			}
			// An empty list skips initCategories, so the player's report list keeps whatever it
			// held before.
			if (disc != null && disc.size() > 0) {
				initCategories();
			}
		} catch (MalformedURLException ex) {
			context.showError(LOG, ex, pd);

		} catch (IOException ex) {
			context.showError(LOG, ex, pd);

		} catch (JSONException ex) {
			context.showError(LOG, ex, pd);
		} catch (NoConnectionToServerException e) {
			context.showError(LOG, e, pd);
		} catch (SessionTimeOutException e) {
			context.showError(LOG, e, pd);
		} catch (InternalErrorException e) {
			context.showError(LOG, e, pd);
		} catch (InvalidLoginException e) {
			context.showError(LOG, e, pd);
		} catch (Exception e) {
			context.showError(LOG, e, pd);
		} catch (Error e) {
			context.showError(LOG, e, pd);
		}
	}

	public void initCategories() {
		sortReportsByCat();
		filterReportByType();
		// Runs after filterReportByType so that the map already holds all six categories.
		BKServerSession.player.setReportList(categories);
	}

	public void filterReportByType() {
		addReportsByTypeToSortList(InternalReportCategory.REPORTTYPE_DEFENSE
				.getType());
		addReportsByTypeToSortList(InternalReportCategory.REPORTTYPE_OFFENSE
				.getType());
		addReportsByTypeToSortList(InternalReportCategory.REPORTTYPE_TRANSIT
				.getType());
		addReportsByTypeToSortList(InternalReportCategory.REPORTTYPE_KNOWLEDGE
				.getType());
		addReportsByTypeToSortList(InternalReportCategory.REPORTTYPE_MISSION
				.getType());
		addReportsByTypeToSortList(InternalReportCategory.REPORTTYPE_SPY
				.getType());
	}

	public void sortReportsByCat() {
		// Sorts disc in place by descending category type; each category is re-sorted by date
		// later.
		Collections.sort(disc, ORDER_BY_CATEGORYE);

	}

	/**
	 * Compares e2 to e1, so later dates come first.
	 */
	final Comparator<BKServerReport> ORDER_BY_DATE = new Comparator<BKServerReport>() {
		public int compare(BKServerReport e1, BKServerReport e2) {
			return e2.getDate().compareTo(e1.getDate());
		}
	};

	final Comparator<BKServerReport> ORDER_BY_CATEGORYE = new Comparator<BKServerReport>() {
		public int compare(BKServerReport e1, BKServerReport e2) {
			Integer i1 = e1.getCategory().getType();
			Integer i2 = e2.getCategory().getType();
			return i2.compareTo(i1);
		}
	};

	/**
	 * A category with no reports still gets an entry, holding an empty TreeMap.
	 */
	public void addReportsByTypeToSortList(int reportType) {
		List<BKServerReport> sortetReportList = new ArrayList<BKServerReport>();

		for (BKServerReport sReport : disc) {
			if (sReport.getCategory().getType() == reportType) {
				sortetReportList.add(sReport);
			}
		}
		
		Collections.sort(sortetReportList, ORDER_BY_DATE);
		initDayHashtable(reportType, sortetReportList);
	}

	public void initDayHashtable(int reportType,
			List<BKServerReport> sortetReportList) {
		int maxRowCount = sortetReportList.size();
		int startRowCount=0;
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		Date reportDateComp;
		String dayTextComp;
		BKServerReport aReport;
		// Keys are zero-padded year-month-day strings, which compare as text in calendar order, so
		// reverseOrder puts the latest day first.
		TreeMap<String, List<BKServerReport>> reportsByDate = new TreeMap<String, List<BKServerReport>>(Collections.reverseOrder());
		
		for (int i=startRowCount; i < maxRowCount; i++)
		 {
			
				aReport=sortetReportList.get(i);
				reportDateComp = aReport.getDate();
				// Day boundaries follow the device's default time zone, because SimpleDateFormat
				// uses it unless told otherwise.
				dayTextComp = sdf2.format(reportDateComp.getTime());
				
				
				if(reportsByDate.get(dayTextComp)==null)
				{
					reportsByDate.put(dayTextComp, new ArrayList<BKServerReport>());
				}
				// Reports arrive newest first, so each day's list stays in descending time order.
				reportsByDate.get(dayTextComp).add(aReport);

			}
		categories.put(reportType, reportsByDate);

	}

	public Map<Integer, TreeMap<String, List<BKServerReport>>> getCategories() {
		return categories;
	}
}
