/*
 * Lists the alliance's reports, fetching them from the server on a background thread at every
 * resume. On the UI thread the list is sorted newest first, grouped by calendar day into a TreeMap
 * with reversed key order, and rendered as one date label plus one ItemList per day. Each entry
 * shows the type headline and "time - sender". Tapping an entry saves the scroll offset and pushes
 * BKAllianceReportDetailActivity with that report. An empty result shows the bare layout, and any
 * failure is passed to showError with the parent's progress dialog.
 */
package com.dorrefen.lordsandknights.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.JsonProcessor;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.model.BKServerAllianceReport;
import com.dorrefen.lordsandknights.view.AllianceReportHeaderItem;
import com.dorrefen.lordsandknights.view.ItemList;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;

public class BKAllianceReportsViewActivity extends BKTabTitleBarActivity {
	
	private BKGameUIActivity act;
	private final String LOG = BKAllianceReportsViewActivity.class.getSimpleName();
	/**
	 * These static headers are filled from resources in initConfig, so getHeadline returns null
	 * for known types until that has run.
	 */
	private static String PERMISSIONCHANGED_HEADER;  
	private static String INVITATIONDECLINED_HEADER;
	private static String INVITATIONACCEPTED_HEADER;
	private static String INVITATIONSENT_HEADER;
	private static String DIPLOMACYCHANGED_HEADER; 
	private static String PLAYERDISMISSED_HEADER;  
	private static String PLAYERLEFT_HEADER; 
	private int backImageId;
	/**
	 * Replaced wholesale by loadReport or setReportList rather than modified.
	 */
	private List<BKServerAllianceReport> reportList = new ArrayList<BKServerAllianceReport>();

	/**
	 * Keys are zero-padded year-month-day strings, which sort in the same order as the days they
	 * name, so the reversed comparator puts the latest day first.
	 */
	private TreeMap<String, List<BKServerAllianceReport>> reportsByDate = new TreeMap<String, List<BKServerAllianceReport>>(Collections.reverseOrder());
	/**
	 * Given the HH:mm:ss pattern in initConfig and used for the time of each entry.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat();
	/**
	 * Formats the day key in the default time zone, so reports near midnight are grouped by local
	 * day.
	 */
	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
	
	final Comparator<BKServerAllianceReport> ORDER_BY_DATE = new Comparator<BKServerAllianceReport>() {
        public int compare(BKServerAllianceReport e1, BKServerAllianceReport e2) {
        	// Swapping the arguments sorts newest first; because sorting happens before grouping,
        	// each day's list is newest first too.
        	return e2.getDate().compareTo(e1.getDate());
        }
    };
			
	private View.OnClickListener reportDetailButtonClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			// Stores the current offset in the parent so this list can be restored on return.
			saveScrollPos();
			BKServerAllianceReport aReport = (BKServerAllianceReport)v.getTag();
			Bundle bundle = new Bundle();
			bundle.putSerializable("report", aReport);
			// The detail screen uses "backstring" as a text back button pointing back to Reports.
			bundle.putInt("backstring", R.string.Reports);
			Intent intent = new Intent(act, BKAllianceReportDetailActivity.class);
			intent.putExtras(bundle);				
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);
		}
	};
	
	private View.OnClickListener leftButtonClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			act.switchBackToLastView();
		}	
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        initConfig();
        initTitleBar();	          		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		
		final Thread backgroundThread = new Thread(new Runnable() {
			public void run() {
				loadReport();
			}
		});
		
		backgroundThread.start();
		// Acts only on a scroller from an earlier build; initTableLayout scrolls again after
		// building.
		scroll();
	}
	
	private void scroll() {
		if (scroller != null
			) {
			scroller.post(new Runnable() {
				public void run() {
					scroller.scrollTo(0, yPosition);
				}
			});
			
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unbind(this.findViewById(R.id.bk_report_scroller));
		// The loading screen stays up until the next load finishes and doAfterLoad removes it, on
		// success or on an empty result.
		act.showLoadingScreen(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * nach erfolgreiche Laden des Report aufgerufen
	 */
	public void doAfterLoad() {
		// Also posted from loadReport; this inner post queues the work once more on the UI thread,
		// and the views are built there.
		runOnUiThread(new Runnable() {
			public void run() {
				if (reportList.size() > 0) {
					sortReportsByDate();
					initDayHashtable();
					initTableLayout();
				}
				else {
					initClearScreen();
				}
				act.destroyLoadingScreen();
			}
		});
	}
	
	/**
	 * lege die View leer an, da kein Report vorliegt
	 */
	public void initClearScreen() {
		setContentView(R.layout.bk_alliance_reportview);		
	}
	
	public void initTitleBar() {
		act.initTitleBar(getResources().getString(R.string.Report), false);
		backImageId = getIntent().getIntExtra("backid", -1);
		yPosition = getIntent().getIntExtra("scrollY", 0);
		
		if(backImageId == -1) {
			int tmp = getIntent().getIntExtra("backstring", -1);
			backImageId = tmp;
			act.showTitleBarButtons(0);
			act.changeTitleBarLeftButtonText(getString(backImageId));
			act.getTitleBarLeftTextButton().setOnClickListener(leftButtonClickHandler);
		}
		else {
			act.showTitleBarButtons(0);
			act.changeIcons(backImageId, 0);
			act.getTitleBarLeftButton().setOnClickListener(leftButtonClickHandler);
		}
	}
	
	public void initConfig(){
		// The title bar and every handler go through this parent, so initConfig must run before
		// initTitleBar.
		act = (BKGameUIActivity)this.getParentActivity();	
		PERMISSIONCHANGED_HEADER = getResources().getString(R.string.Permission_changed);
		INVITATIONDECLINED_HEADER = getResources().getString(R.string.Invitation_declined);
		INVITATIONACCEPTED_HEADER = getResources().getString(R.string.Invitation_accepted);
		INVITATIONSENT_HEADER = getResources().getString(R.string.Invitation_sent);
		DIPLOMACYCHANGED_HEADER = getResources().getString(R.string.Diplomacy_changed); 
		PLAYERDISMISSED_HEADER = getResources().getString(R.string.Player_dismissed);  
		PLAYERLEFT_HEADER = getResources().getString(R.string.Member_leaves_alliance);
		sdf.applyPattern("HH:mm:ss");
		
	}
	
	/**
	 * sortiere die Reports anhand ihres Sendedatums
	 *
	 */
	public void sortReportsByDate() {
		Collections.sort(reportList, ORDER_BY_DATE);
	}
	
	/**
	 * ordne die Reports nach dem Datum in eine TreeMap ein
	 *
	 */
	public void initDayHashtable() {
		// Cleared first so that reloading on each resume does not add the same reports twice.
		reportsByDate.clear();
		int startRowCount = 0;
		int maxRowCount = reportList.size();
		
		for (int i = startRowCount; i < maxRowCount; i++) {
			BKServerAllianceReport aReport = reportList.get(i);
			Date reportDateComp = aReport.getDate();
			String dayTextComp = sdf2.format(reportDateComp.getTime());
			// Creates a day's list the first time its key appears; later reports for that day
			// append to it.
			if(reportsByDate.get(dayTextComp) == null) {
				reportsByDate.put(dayTextComp, new ArrayList<BKServerAllianceReport>());
			}
			reportsByDate.get(dayTextComp).add(aReport);
		}
	}
	
	/**
	 * lege das Layout an
	 *
	 */
	public void initTableLayout() {
		setContentView(R.layout.bk_alliance_reportview);
		scroller = (ScrollView)findViewById(R.id.bk_report_scroller);
		
		LinearLayout toplayer = (LinearLayout)findViewById(R.id.bk_allyreports_linearLayout);
		

		Set<String> days = reportsByDate.keySet();
		
		for(String date : days) {
			List<BKServerAllianceReport> reports = reportsByDate.get(date);
			// Every entry in the list shares the day, so the first one is enough for the date
			// label.
			Date dateToShow = reports.get(0).getDate();
			// A new formatter is made for each day with the display pattern dd.MM.yyyy, separate
			// from the day-key format.
			SimpleDateFormat format = new SimpleDateFormat();
			format.applyPattern("dd.MM.yyyy");
			TextView dateText = new TextView(BKAllianceReportsViewActivity.this);
			LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			actionParams.setMargins(0, 0, 0, 0);
			dateText.setLayoutParams(actionParams);
			dateText.setTextAppearance(BKAllianceReportsViewActivity.this, R.style.TextNormal);
			dateText.setText(format.format(dateToShow.getTime()));
			toplayer.addView(dateText);
			
			ItemList dayreports = new ItemList(BKAllianceReportsViewActivity.this);
			
			for (BKServerAllianceReport aReport : reports) {
				// Builds entry text as time, " - ", then the sender's nick.
				String infoText = sdf.format(aReport.getDate());
				infoText += " - ";
				infoText += aReport.getSendingPlayer().getNick();
				AllianceReportHeaderItem item = new AllianceReportHeaderItem(BKAllianceReportsViewActivity.this, getHeadline(aReport.getType()), infoText);
				item.setTag(aReport);
				item.setOnClickListener(reportDetailButtonClickHandler);
				dayreports.addItem(item);
			}
			
			toplayer.addView(dayreports);
			
		}
		scroll();
	}
	
	/**
	 * lade die Reports vom Server
	 *
	 */
	public void loadReport() {
		try {
			// Runs on the background thread started in onResume; the network call below blocks
			// that thread, not the UI.
			act.setLoadFromServerText();
			reportList = ConnectionManager.loadAllianceReports();
			// A null list is turned into a JSONException carrying the processor's last error, so
			// it is reported by the same showError path.
			if (reportList == null) {
				throw new JSONException(JsonProcessor.getLastErrorMessage());
			}
			if (reportList != null) {
				runOnUiThread(new Runnable() {
					
					public void run() {
						doAfterLoad();
					}
				} );
			}
		} catch (MalformedURLException e) {
			showError(LOG, e, act.getProgressDialog());
		} catch (IOException e) {
			showError(LOG, e, act.getProgressDialog());
		} catch (JSONException e) {
			showError(LOG, e, act.getProgressDialog());
		} catch (NoConnectionToServerException e) {
			showError(LOG, e, act.getProgressDialog());
		} catch (SessionTimeOutException e) {
			showError(LOG, e, act.getProgressDialog());
		} catch (InternalErrorException e) {
			showError(LOG, e, act.getProgressDialog());
		} catch (InvalidLoginException e) {
			showError(LOG, e, act.getProgressDialog());
		} catch (Exception e) {
			showError(LOG, e, act.getProgressDialog());
		} catch (Error e) {
			showError(LOG, e, act.getProgressDialog());
		}
	}

	/**
	 * gebe den dem Reporttyp zugeordneten Text zurueck
	 * @param type int
	 * @return String
	 */
	public String getHeadline(int type) {
		String result = "";
		// Uses the same type codes as the detail screen; an unlisted type returns an empty string.
		switch (type) {
		case 2: 	result = INVITATIONACCEPTED_HEADER; break;
		case 3: 	result = INVITATIONDECLINED_HEADER; break;
		case 1: 		result = INVITATIONSENT_HEADER; break;
		case 6:	result = PLAYERLEFT_HEADER; break;
		case 5:	result = PERMISSIONCHANGED_HEADER; break;
		case 4:		result = PLAYERDISMISSED_HEADER; break;
		case 7:	result = DIPLOMACYCHANGED_HEADER; break;
		}
		return result;
	}


 
	/**
	 * gebe die Liste der Berichte zurueck
	 * @return List<BKServerAllianceReport> reportList
	 */
	public List<BKServerAllianceReport> getReportList() {
		return reportList;
	}

	
	/**
	 * Setze die Berichte
	 * @param reportList List<BKServerAllianceReport>
	 */
	public void setReportList(List<BKServerAllianceReport> reportList) {
		// Replaces the list that doAfterLoad sorts and groups; it takes effect on the next
		// doAfterLoad.
		this.reportList = reportList;
	}
	
	private void saveScrollPos() {
		// Nothing is saved before the first build sets the scroller.
		if (scroller != null) {
			act.saveScrollPosition(scroller.getScrollY());
		}
	}
}
