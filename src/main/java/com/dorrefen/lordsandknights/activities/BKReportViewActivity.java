/*
 * Shows the player's reports for one category (defense, attack, trade, research, mission or spy),
 * grouped by day, inside a parent game activity that owns the title bar, loading screen and view
 * stack. On each resume the category and scroll offset are read from the intent, a background
 * thread takes the report map from the session cache or reloads it from the server, and the UI
 * thread then rebuilds the menu and report table and hides the loading screen. Category buttons
 * replace the current stack entry with a new instance of this activity, and report rows push a
 * detail view. The title bar's delete button removes every report of the current category on the
 * server and empties that category in the session cache.
 */
package com.dorrefen.lordsandknights.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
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
import com.dorrefen.lordsandknights.enumerations.BKServerTransitType;
import com.dorrefen.lordsandknights.helper.ReportButtonEnum;
import com.dorrefen.lordsandknights.helper.ReportHelper;
import com.dorrefen.lordsandknights.helper.ReportUtils;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerReport;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.utils.HabitatUtils;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.ReportItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;

public class BKReportViewActivity extends BKTabTitleBarActivity {
	final private String LOG = BKReportViewActivity.class.getSimpleName();
	public Handler handler;
	private BKGameUIActivity act;
	private BKTabTitleBarActivity context;
	/**
	 * Report cache keyed by category number (ReportButtonEnum ordinal plus one), each holding a
	 * TreeMap from a day key to that day's reports; it is written by the loading thread and read
	 * on the UI thread afterwards.
	 */
	private Map<Integer, TreeMap<String, List<BKServerReport>>> categories;
	private ImageButton defense_button;
	private ImageButton attack_button;
	private ImageButton trade_button;
	private ImageButton research_button;
	private ImageButton mission_button;
	private ImageButton spy_button;
	private Bundle bundle;
	private List<BKServerReport> reportList = new ArrayList<BKServerReport>();
	private ReportButtonEnum reportType;
	/**
	 * Formats each row's time of day; its pattern is set to HH:mm:ss in initConfig, so rows built
	 * before initConfig would use the default pattern.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat();
	/**
	 * Icons shared with the static changeImageIcon; they stay null until some instance has run
	 * initConfig.
	 */
	public static Drawable SPYCAPTURED_PICTURE;
	public static Drawable TRANSITSPYRETURNED_PICTURE;
	public static Drawable RESEARCH_PICTURE;
	public static Drawable MISSION_PICTURE;
	public static Drawable TRANSITTRANSPORTRETURNED_PICTURE;
	public static Drawable TRANSITATTACKRETURNED_PICTURE;
	public static Drawable TRANSITDEFENSERETURNED_PICTURE;
	public static Drawable TRANSITDEFENSE_PICTURE;
	public static Drawable TRANSITTRANSPORT_PICTURE;
	public static Drawable TRANSITATTACK_PICTURE;
	public static Drawable DEFENSE_PICTURE;
	public static Drawable SUPPORT_PICTURE;
	public static Drawable ATTACKWARNING_PICTURE;
	/**
	 * Ids of the reports currently listed, in display order; rebuilt from empty on every table
	 * build.
	 */
	private List<Integer> ids = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parent must be a BKGameUIActivity; every title bar, stack and loading screen call
		// goes through it.
		act = (BKGameUIActivity) this.getParentActivity();
		context = this;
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
		// The intent must carry extras with a "viewType" entry, as the ones built in changeViewTo
		// and deleteFromReportList do; otherwise the following line throws.
		bundle = this.getIntent().getExtras();
		reportType = (ReportButtonEnum) bundle.getSerializable("viewType");
		// Intents from changeViewTo have no "scrollY", so switching category starts at the top
		// (default 0).
		yPosition = getIntent().getIntExtra("scrollY", 0);
		// Loading may hit the network, so it runs off the UI thread; loadReports posts the layout
		// work back when done.
		Thread t = new Thread(new Runnable() {
			public void run() {
				loadReports();
			}
		});
		t.start();
		// This scroll can run before the new layout exists; initReporttable scrolls again once the
		// rows are added.
		scroll();
	}

	private void scroll() {
		if (scroller != null) {
			// Posting defers the scroll until the view has been laid out, so scrolling to a
			// position below the current content height is not clamped to zero.
			scroller.post(new Runnable() {

				@Override
				public void run() {
					scroller.scrollTo(0, yPosition);
				}
			});
		}
	}

	public void initLayout(ReportButtonEnum reportType) {
		initReportMenu();
		setActiveMenu(reportType);
		if (categories != null) {
			initReporttable(reportType);
		}
	}

	/**
	 * Runs on the UI thread after loadReports; the loading screen shown in onPause stays up until
	 * this point.
	 */
	public void doAfterLoading() {
		initLayout(reportType);
		act.destroyLoadingScreen();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unbind(findViewById(R.id.scroller));
		// The parent shows its loading screen while the next view loads; doAfterLoading of the
		// next instance removes it.
		act.showLoadingScreen(this);
	}

	public void initTitleBar() {
		act.initTitleBar(this.getResources().getString(R.string.Report), false);
		act.showTitleBarButtons(2);
		// The right title button becomes a delete button, wired below to the confirmation dialog.
		act.changeIcons(R.drawable.barmessages, R.drawable.button_delete);
		act.getTitleBarRightButton().setOnClickListener(rightButtonClickHandler);
		act.getTitleBarLeftButton().setOnClickListener(leftButtonClickHandler);
	}
	
	public void initConfig() {
		SPYCAPTURED_PICTURE = this.getResources().getDrawable(R.drawable.spy_captured);
		TRANSITSPYRETURNED_PICTURE = this.getResources().getDrawable(R.drawable.transit_spy_return);
		RESEARCH_PICTURE = this.getResources().getDrawable(R.drawable.research);
		MISSION_PICTURE = this.getResources().getDrawable(R.drawable.mission);
		TRANSITTRANSPORTRETURNED_PICTURE = this.getResources().getDrawable(R.drawable.transit_transport_return);
		TRANSITATTACKRETURNED_PICTURE = this.getResources().getDrawable(R.drawable.transit_attack_return);
		TRANSITDEFENSERETURNED_PICTURE = this.getResources().getDrawable(R.drawable.transit_defense_return);
		TRANSITDEFENSE_PICTURE = this.getResources().getDrawable(R.drawable.transit_defense);
		TRANSITTRANSPORT_PICTURE = this.getResources().getDrawable(R.drawable.transit_transport);
		TRANSITATTACK_PICTURE = this.getResources().getDrawable(R.drawable.transit_attack);
		DEFENSE_PICTURE = this.getResources().getDrawable(R.drawable.defense_report);
		SUPPORT_PICTURE = this.getResources().getDrawable(R.drawable.support_report);
		ATTACKWARNING_PICTURE = this.getResources().getDrawable(R.drawable.attackwarning);
		sdf.applyPattern("HH:mm:ss");
	}

	/**
	 * Uses the session's cached map unless it is null, empty, or the player has unread reports;
	 * for example a cached map with three categories is still reloaded when the unread count is 2.
	 */
	public void loadReports() {
		categories = BKServerSession.player.getReportList();
		if (categories == null || categories.size() == 0 || BKServerSession.player.getUnreadReportCount() > 0) {
			ReportHelper rHelper = new ReportHelper(context, act.getProgressDialog(), act);
			rHelper.loadReportsFromServer();
			// The reloaded categories come from the helper, not from the session, so the field
			// holds whatever map the helper built.
			categories = rHelper.getCategories();
		}
		// Views may only be changed on the UI thread, so the layout build is handed back there.
		this.runOnUiThread(new Runnable() {
			public void run() {
				doAfterLoading();
			}
		});
	}

	public void setActiveMenu(ReportButtonEnum reportType) {
		// Only the button matching reportType gets the highlight background; the others keep the
		// look from the freshly inflated layout. reportType must not be null.
		Drawable d = getResources().getDrawable(R.drawable.lightgray_black_gradient_no_corners);
		if (reportType.equals(ReportButtonEnum.DEFENSE))
			defense_button.setBackgroundDrawable(d);
		if (reportType.equals(ReportButtonEnum.ATTACK))
			attack_button.setBackgroundDrawable(d);
		if (reportType.equals(ReportButtonEnum.TRADE))
			trade_button.setBackgroundDrawable(d);
		if (reportType.equals(ReportButtonEnum.RESEARCH))
			research_button.setBackgroundDrawable(d);
		if (reportType.equals(ReportButtonEnum.MISSION))
			mission_button.setBackgroundDrawable(d);
		if (reportType.equals(ReportButtonEnum.SPY))
			spy_button.setBackgroundDrawable(d);
	}

	public void initReportMenu() {
		// Inflates the layout anew on every build, which discards rows from any earlier build
		// before initReporttable adds new ones.
		setContentView(R.layout.bk_report_view);
		scroller = (ScrollView) findViewById(R.id.scroller);
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		// Splits the screen width into six equal button widths; for 720 px at density 2.0 this
		// gives 360 dp / 6 = 60 dp, and times 2.0, 120 px per button.
		double maxxWidth = ((metrics.widthPixels / metrics.density) / 6);
		double widthPerButton = maxxWidth * metrics.density;
		defense_button = (ImageButton) findViewById(R.id.bk_report_defense_button);
		defense_button.getLayoutParams().width = (int) widthPerButton;
		attack_button = (ImageButton) findViewById(R.id.bk_report_attack_button);
		attack_button.getLayoutParams().width = (int) widthPerButton;
		trade_button = (ImageButton) findViewById(R.id.bk_report_trade_button);
		trade_button.getLayoutParams().width = (int) widthPerButton;
		research_button = (ImageButton) findViewById(R.id.bk_report_research_button);
		research_button.getLayoutParams().width = (int) widthPerButton;
		mission_button = (ImageButton) findViewById(R.id.bk_report_mission_button);
		mission_button.getLayoutParams().width = (int) widthPerButton;
		spy_button = (ImageButton) findViewById(R.id.bk_report_transitspy_button);
		spy_button.getLayoutParams().width = (int) widthPerButton;
		defense_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				changeViewTo(ReportButtonEnum.DEFENSE);
			}
		});
		attack_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				changeViewTo(ReportButtonEnum.ATTACK);
			}
		});
		trade_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				changeViewTo(ReportButtonEnum.TRADE);
			}
		});
		research_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				changeViewTo(ReportButtonEnum.RESEARCH);
			}
		});
		mission_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				changeViewTo(ReportButtonEnum.MISSION);
			}
		});
		spy_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				changeViewTo(ReportButtonEnum.SPY);
			}
		});
	}

	private void initReporttable(ReportButtonEnum reportType) {
		if (categories != null) {
			ids = new ArrayList<Integer>();
			LinearLayout toplayer = (LinearLayout) findViewById(R.id.bk_report_linearLayout);
			// Looks up the category by ordinal plus one, so ordinal 0 reads key 1; a missing or
			// empty category leaves the table blank.
			TreeMap<String, List<BKServerReport>> reportsByDate = categories.get(reportType.ordinal()+1);
			if (reportsByDate != null && reportsByDate.size()>0) {
				Set<String> days = reportsByDate.keySet();
				Iterator<String> i = days.iterator();
				// TreeMap iteration gives the day keys in ascending string order, which sets the
				// order of the day sections.
				while(i.hasNext()) {
					String date = i.next();
					List<BKServerReport> reports = reportsByDate.get(date);
					// The day header is taken from the first report of that day; a day whose last
					// report is deleted leaves the map.
					Date dateToShow = reports.get(0).getDate();
					SimpleDateFormat format = new SimpleDateFormat();
					format.applyPattern("dd.MM.yyyy");
					TextView dateText = new TextView(this);
					// Each day adds a header TextView followed by an ItemList of its reports to
					// the same vertical layout.
					LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					actionParams.setMargins(0, 0, 0, 0);
					dateText.setLayoutParams(actionParams);
					dateText.setTextAppearance(this, R.style.TextNormal);
					dateText.setText(format.format(dateToShow.getTime()));
					toplayer.addView(dateText);
					
					ItemList dayreports = new ItemList(this);
					for(BKServerReport aReport : reports) {
						ids.add(aReport.getId());
						String infoText = sdf.format(aReport.getDate());
						BKServerHabitat forHabitat= aReport.getHabitat();
						// Each row shows the category icon, a header from ReportUtils, and
						// "HH:mm:ss - habitat name" built from sdf and the report's habitat.
						ReportItem item = new ReportItem(this, 
								changeImageIcon(aReport), 
								ReportUtils.getReportHeader(aReport, this), 
								new StringBuilder(infoText).append(" - ")
						.append(HabitatUtils.getHabitatName(forHabitat, this)).toString());
						// The report is stored on the row so the shared click handler can read it
						// back without a lookup.
						item.setTag(aReport);
						item.setOnClickListener(reportDetailButtonClickHandler);
						dayreports.addItem(item);
					}
					toplayer.addView(dayreports);
				}
			}
		}
		scroll();
	}

	/**
	 * Stops the old report view activity and starts the given one.
	 * 
	 * @param reportType
	 */
	public void changeViewTo(ReportButtonEnum reportType) {
		// Replaces the top stack entry rather than pushing, so moving between categories does not
		// add back steps.
		Bundle bundle = new Bundle();
		bundle.putSerializable("viewType", reportType);
		Intent intent = new Intent(act, BKReportViewActivity.class);
		intent.putExtras(bundle);
		act.getStack().removeLastStackEntry();
		act.getStack().pushStackEntry(intent);
		act.showActivity(intent);
	}

	/**
	 * Picks a row background by position: index 0 gets the first style, index reportSize - 1 the
	 * last, any other the middle. With three rows that is first, middle, last; with one row index
	 * 0 matches the first check and gets the first style.
	 */
	public Drawable changeTableRowRessource(int counter, int reportSize) {
		Drawable result;
		if (counter == 0) {
			result = getResources().getDrawable(R.drawable.table_first_background);
		} else if (counter == reportSize - 1)
			result = getResources().getDrawable(R.drawable.table_last_background);
		else
			result = getResources().getDrawable(R.drawable.table_middle_background);
		return result;
	}

	private OnClickListener reportDetailButtonClickHandler = new OnClickListener() {
		public void onClick(View v) {
			// The scroll position is stored in the parent before leaving, so it can be restored on
			// return.
			saveScrollPos();
			BKServerReport aReport = (BKServerReport) v.getTag();
			Bundle bundle = new Bundle();
			bundle.putSerializable("report", aReport);
			bundle.putSerializable("viewType", reportType);
			Intent intent = new Intent(act, BKReportDetailViewActivity.class);
			intent.putExtras(bundle);
			// Pushes instead of replacing, so going back from the detail view returns to this
			// list.
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);
		}
	};

	private OnClickListener rightButtonClickHandler = new OnClickListener() {
		public void onClick(View v) {
			String message = act.getString(R.string.Delete_reports);
			// The listener given to showDialog closes the dialog and then starts the deletion.
			act.showDialog(message, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					deleteFromReportList();
				}
			});
		}
	};

	private void deleteFromReportList() {
		// Works on the session's cached map directly, not on the field filled by loadReports.
		Map<Integer, TreeMap<String, List<BKServerReport>>> categories = BKServerSession.player.getReportList();
		TreeMap<String, List<BKServerReport>> dayreports = categories.get(reportType.ordinal() + 1);
		List<Integer> idList = new ArrayList<Integer>();
		// With no reports in this category nothing is sent and no loading screen is shown.
		if(dayreports != null && dayreports.size()>0) {
			act.showLoadingScreen(context);
			act.setLoadFromServerText();
			Collection<List<BKServerReport>> categoryReports = dayreports.values();
			Iterator<List<BKServerReport>>i = categoryReports.iterator();
			// Collects the ids of all reports across all days of the category, so the whole
			// category is deleted in one request.
			while(i.hasNext()) {
				List<BKServerReport> temp = i.next();
				for (BKServerReport r : temp) {
					idList.add(r.getId());
				}
			}
			//Delete reports from server.
			Bundle bundle = new Bundle();
			bundle.putSerializable("viewType", reportType);
			if(scroller!= null) {
				bundle.putInt("scrollY", scroller.getScrollY());
			}
			NetworkTask task = new NetworkTask(bundle, BKReportViewActivity.class, true, act.getProgressDialog(), LOG) {

				@Override
				protected void doNetwork() throws MalformedURLException, IOException, JSONException, NoConnectionToServerException, SessionTimeOutException, InternalErrorException, InvalidLoginException {

					// A null result means the server call failed; the last JSON error message is
					// raised as a JSONException instead of touching the cache.
					List<BKServerReport> reports = ConnectionManager.deleteReportCategory(idList);
					if (reports == null) {
	
						throw new JSONException(JsonProcessor.getLastErrorMessage());
					} else {
						((TreeMap<String, List<BKServerReport>>) categories.get(reportType.ordinal() + 1)).clear();
					}
				}
			};
			// The cached category is cleared only inside doNetwork after a successful reply, so a
			// failed request leaves the cache as it was.
			task.execute();

		}
	}

	private OnClickListener leftButtonClickHandler = new OnClickListener() {
		public void onClick(View v) {
			act.switchBackToLastView();
		}
	};

	/*
	 * Getter & Setter
	 */
	public List<BKServerReport> getReportList() {
		return reportList;
	}

	public void setReportList(List<BKServerReport> reportList) {
		this.reportList = reportList;
	}

	public String getLOG() {
		return LOG;
	}

	/**
	 * Returns null when nothing matches: an unknown category, an unmatched transit type in
	 * category 3, or a category 6 subtype other than 7 or 13. It reads the static icons, so
	 * initConfig must have run first.
	 */
	public static Drawable changeImageIcon(BKServerReport report) {
		Drawable result = null;
		int subCategory = report.getType();
		Boolean attack = true;
		switch (report.getCategory().getType()) {
		case 1:
			// In category 1, subtype 1 gets the attack warning icon and subtype 9 the support
			// icon; any other subtype is treated as a finished battle round.
			if (subCategory == 1) {
				result = BKReportViewActivity.ATTACKWARNING_PICTURE;
			} else {
				switch (subCategory) {
				case 9:
					result = BKReportViewActivity.SUPPORT_PICTURE;
					break;
				default:
					// The cast throws ClassCastException if a category 1 report of another subtype
					// is not a BKServerReportBattleRoundFinished; battle type 0 gives the defense
					// icon, any other value the support icon.
					BKServerReport.BKServerReportBattleRoundFinished mess = (BKServerReport.BKServerReportBattleRoundFinished) report;
					int t = mess.getBattletype();
					if (t == 0) {
						result = BKReportViewActivity.DEFENSE_PICTURE;
					} else {
						result = BKReportViewActivity.SUPPORT_PICTURE;
					}
					break;
				}
			}
			break;
		case 2:
			result = BKReportViewActivity.TRANSITATTACK_PICTURE;
			break;
		case 3:
			// Category 3 reports must be BKServerReportTransitFinished; the transit type picks an
			// outgoing or returning icon for transport, defense or attack.
			BKServerReport.BKServerReportTransitFinished s = (BKServerReport.BKServerReportTransitFinished) report;
			int transitType = s.getTransitType();
			if (transitType == BKServerTransitType.TRANSPORT.getType()) {
				result = BKReportViewActivity.TRANSITTRANSPORT_PICTURE;
			} else if (transitType == BKServerTransitType.DEFENSE.getType()) {
				result = BKReportViewActivity.TRANSITDEFENSE_PICTURE;
			} else if (transitType == BKServerTransitType.ATTACKER.getType()) {
				result = BKReportViewActivity.TRANSITATTACK_PICTURE;
			} else if (transitType == BKServerTransitType.TRANSIT_ATTACKER.getType()) {
				result = BKReportViewActivity.TRANSITATTACKRETURNED_PICTURE;
			} else if (transitType == BKServerTransitType.TRANSIT_TRANSPORT.getType()) {
				result = BKReportViewActivity.TRANSITTRANSPORTRETURNED_PICTURE;
			} else if (transitType == BKServerTransitType.TRANSIT_DEFENSE.getType()) {
				result = BKReportViewActivity.TRANSITDEFENSERETURNED_PICTURE;
			}
			break;
		case 4:
			result = BKReportViewActivity.RESEARCH_PICTURE;
			break;
		case 5:
			result = BKReportViewActivity.MISSION_PICTURE;
			break;
		case 6:
			// In category 6, subtype 13 always shows the captured icon; subtype 7 shows the
			// returned icon when successful and the captured icon otherwise.
			if (subCategory == 13) {
				result = BKReportViewActivity.SPYCAPTURED_PICTURE;
			} else {
				switch (subCategory) {
				case 7:
					if (report.getSuccessful())
						result = BKReportViewActivity.TRANSITSPYRETURNED_PICTURE;
					else
						result = BKReportViewActivity.SPYCAPTURED_PICTURE;
					break;
				}
			}
			break;
		}
		return result;
	}

	/**
	 * Does nothing when the layout has not been built yet, so the parent keeps its previously
	 * stored position.
	 */
	private void saveScrollPos() {
		if (scroller != null) {
			act.saveScrollPosition(scroller.getScrollY());
		}
	}
}
