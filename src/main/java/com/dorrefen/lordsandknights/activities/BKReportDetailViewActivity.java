/*
 * Shows one server report in detail inside a tabbed parent game activity. onCreate reads the
 * report, the list view type and a scroll offset from the intent extras, loads the localized
 * header strings and the date pattern, and sets up the parent's title bar with a back button and a
 * delete button. On each resume a background thread only posts initLayout back to the UI thread,
 * which inflates the layout; setMessage then picks, by report category and raw type, which
 * paragraphs (units, costs, resources, buildings, enables, battle parties) are filled and which
 * are hidden. Delete asks for confirmation, calls the server in a NetworkTask, and on success
 * removes the report from the session's cached report list and returns to the previous view.
 * initConfig has to run before initTitleBar, because getHeadline reads the static header strings
 * that initConfig fills.
 */
package com.dorrefen.lordsandknights.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import com.dorrefen.lordsandknights.enumerations.InternalReportCategory;
import com.dorrefen.lordsandknights.helper.KnowledgeUtils;
import com.dorrefen.lordsandknights.helper.ReportButtonEnum;
import com.dorrefen.lordsandknights.helper.ReportTitleHelper;
import com.dorrefen.lordsandknights.helper.ReportUtils;
import com.dorrefen.lordsandknights.helper.ResourcesHelper;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerReport;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.cached.BKServerBuilding;
import com.dorrefen.lordsandknights.model.cached.BKServerKnowledge;
import com.dorrefen.lordsandknights.model.cached.BKServerMission;
import com.dorrefen.lordsandknights.utils.BKBattleParty;
import com.dorrefen.lordsandknights.utils.HabitatUtils;
import com.dorrefen.lordsandknights.utils.ResourceBean;
import com.dorrefen.lordsandknights.utils.UnitBean;
import com.dorrefen.lordsandknights.view.EnableItem;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.ReportBuildingItem;
import com.dorrefen.lordsandknights.view.ReportHeaderItem;
import com.dorrefen.lordsandknights.view.ReportResourceItem;
import com.dorrefen.lordsandknights.view.ReportUnitItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;

public class BKReportDetailViewActivity extends BKTabTitleBarActivity {
	
	/**
	 * Tag passed to the NetworkTask that deletes the report.
	 */
	private final String LOG = BKReportDetailViewActivity.class.getSimpleName();
	private BKServerReport report;
	private LinearLayout toplayer;
	/**
	 * Keeps its default pattern until initConfig applies the date pattern used by initHeadline.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat();
	/**
	 * Parent activity; the title bar, loading screen, dialogs and navigation all go through it.
	 */
	private BKGameUIActivity act;
	private Context context;
	private Drawable castlePicture;
	/**
	 * Reassigned for every party section built in initBattleParagraph, so it only holds the last
	 * header created.
	 */
	private TextView additionalHeader;
	/**
	 * Its ordinal plus one is the category key used by deleteFromReportList to find the cached
	 * list this report came from.
	 */
	private ReportButtonEnum reportType;
	/**
	 * Receives the server's answer to the delete call; a null result there counts as failure.
	 */
	private List<BKServerReport> reports;
	
	/**
	 * Static and shared by all instances; they stay null until initConfig runs, so getHeadline
	 * would return null for known types before then.
	 */
	public static String TRANSITREPORT_HEADER, KNOWLEDGEREPORT_HEADER,
		    MISSIONREPORT_HEADER, SPYREPORT_HEADER,
		    SPYCAPTUREDREPORT_HEADER, LOSTEDEFENDERREPORT_HEADER,
		    			BATTLEREPORT_HEADER;
	
	
	// ########################################################
	// Android lifecycle methods
	// ########################################################

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The cast throws ClassCastException if this tab is hosted by any other parent activity.
		act = (BKGameUIActivity)getParentActivity();
		context = this;
		Intent intent = getIntent();
		// The report and view type extras are required; only scrollY has a default (0).
		report = (BKServerReport) intent.getExtras().getSerializable("report");
		reportType = (ReportButtonEnum) intent.getExtras().getSerializable("viewType");
		yPosition = getIntent().getIntExtra("scrollY", 0);

		// initConfig must come first: initTitleBar calls getHeadline, which reads the static
		// headers set there.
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

		// Do this here asynchronously
		Thread backgroundThread = new Thread(new Runnable() {
			public void run() {
				doAfterLoading();
			}
		});
		backgroundThread.start();

		// setMessage scrolls again once the new layout exists, so the offset also reaches the
		// ScrollView found by initTableLayout.
		scroll();

	}

	private void scroll() {
		if (scroller != null) {
			// post queues the scroll on the UI thread behind pending layout work, so scrollTo acts
			// on content that has been measured.
			scroller.post(new Runnable() {
				public void run() {
					scroller.scrollTo(0, yPosition);
				}
			});
		}
	}

	public void doAfterLoading()
	  {
	    runOnUiThread(new Runnable()
	    {
	      public void run()
	      {
	        // Removing the loading screen here undoes the one shown in onPause, once the content
	        // is rebuilt.
	        BKReportDetailViewActivity.this.initLayout();
	        act.destroyLoadingScreen();
	      }
	    });
	  }
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onPause(){
		super.onPause();
		// Releases the current view tree; the loading screen stays up until the next resume
		// rebuilds the layout and hides it.
		unbind(findViewById(R.id.sv_reportdetails));
		act.showLoadingScreen(this);
	}
	
	// ##########################################################
	// Graphical user interface
	// ##########################################################
	
	public void initLayout() {
		initTableLayout();
	}
	
	public void initTitleBar() {
		// The title comes from the raw report type; an unmapped type gives an empty title.
		act.initTitleBar(getHeadline(report.getType()), false);
		act.showTitleBarButtons(2);
		act.changeIcons(R.drawable.bar_reports, R.drawable.button_delete);
		// The right button deletes the report after confirmation, the left one only navigates
		// back.
		act.getTitleBarRightButton().setOnClickListener(rightButtonClickHandler);
		act.getTitleBarLeftButton().setOnClickListener(leftButtonClickHandler);
	}
	
	public void initConfig() {
		// Icon for the first header row, which always names the report's habitat.
		castlePicture     = getResources().getDrawable(R.drawable.centerhabitat);
		
		TRANSITREPORT_HEADER= getResources().getString(R.string.Transit_Report);
		KNOWLEDGEREPORT_HEADER= getResources().getString(R.string.Knowledge_researched_report);
		MISSIONREPORT_HEADER= getResources().getString(R.string.Mission_Report);
		SPYREPORT_HEADER= getResources().getString(R.string.Spy_Report);
		SPYCAPTUREDREPORT_HEADER= getResources().getString(R.string.Spy_captured_report);
		LOSTEDEFENDERREPORT_HEADER= getResources().getString(R.string.Lost_foreign_defenders);
		BATTLEREPORT_HEADER= getResources().getString(R.string.Battle_Report);
		
		sdf.applyPattern("dd.MM.yyyy HH:mm:ss");
	}

	
	public void initTableLayout() {
        // A fresh content view on every layout pass means the item lists start empty, so resuming
        // does not add the same items twice.
        setContentView(R.layout.bk_report_detail);
		
		toplayer = (LinearLayout)this.findViewById(R.id.ll_reportdetails);
		scroller = (ScrollView)this.findViewById(R.id.sv_reportdetails);
		setMessage();
	}

	
	private void initHeadline(Drawable draw, String header, String message){
		// The first row shows the report's habitat and formatted date; the second shows the
		// category-specific icon, title and message given by the caller.
		String infoText = sdf.format(report.getDate());
        ItemList headline = (ItemList)toplayer.findViewById(R.id.header_list);
		ReportHeaderItem item1 = new ReportHeaderItem(this, castlePicture, HabitatUtils.getHabitatName(report.getHabitat(), this), infoText);
		headline.addItem(item1);
		ReportHeaderItem item2 = new ReportHeaderItem(this, draw, header, message);
		headline.addItem(item2);
	}

	private void setMessage(){
		// Each branch calls all six paragraph slots, passing data to show one or null to hide it,
		// so no slot keeps its inflated state; a category not listed here gets neither a header
		// nor any paragraph.
		InternalReportCategory cat = report.getCategory();
		if(cat == InternalReportCategory.REPORTTYPE_TRANSIT){
			initHeadline(BKReportViewActivity.changeImageIcon(report), ReportUtils.getReportHeader(report, this), ReportUtils.getReportMessage(report, this));
			initTransitReportView();
		}
		else if(cat == InternalReportCategory.REPORTTYPE_OFFENSE){
			initHeadline(BKReportViewActivity.changeImageIcon(report), ReportUtils.getReportHeader(report, this), ReportUtils.getReportMessage(report, this));
			int type = report.getType();
			
			// Type 8, which getHeadline titles as a battle report, shows survivors, losses and
			// party sections; any other offense type shows only the header.
			if(type == 8){
				initBattleRoundReportView();
			}
			else {
				removeAllLists();
			}
			
		}
		else if(cat == InternalReportCategory.REPORTTYPE_MISSION){
			// The mission is looked up in the session's dictionary to get its icon and name for
			// the headline.
			int missionID = ((BKServerReport.BKServerReportMissionFinished)report).getMissionID();
			BKServerMission mission = BKServerSession.missionsDictionary.get(missionID);
			initHeadline(ReportUtils.getResourceIcon(mission, this,ResourcesHelper.MISSION_ICON), ReportUtils.getResourceString(mission, this,ResourcesHelper.MISSION_STRING), ReportUtils.getReportMessage(report, this));
			initMissionReportView();
		}
		else if(cat == InternalReportCategory.REPORTTYPE_KNOWLEDGE){
			int missionID = ((BKServerReport.BKServerReportKnowledgeResearched)report).getKnowledgeID();
			BKServerKnowledge knowledge = BKServerSession.knowledgesDictionary.get(missionID);
			BKServerKnowledge.Type type = KnowledgeUtils.getType(knowledge);
			KnowledgeUtils.KnowledgeResources know = KnowledgeUtils.getResources(type);
			initHeadline(getResources().getDrawable(know.icon), getResources().getString(know.name), ReportUtils.getReportMessage(report, this));
			// removeAllLists hides the enables slot too; initEnablesParagraph then shows it again,
			// because it sets both views visible for each item it adds.
			removeAllLists();
			initEnablesParagraph(getResources().getString(R.string.Enables), ((BKServerReport.BKServerReportKnowledgeResearched)(report)).getEnables());
		}
		else if(cat == InternalReportCategory.REPORTTYPE_SPY){
			BKServerHabitat dest = report.getDestinationHabitat();
			// For type 7 the headline names the destination habitat, and only a successful report
			// shows spied units, resources and buildings; otherwise just the copper cost appears.
			if(report.getType() == 7){
				Boolean success = report.getSuccessful();
				initHeadline(BKReportViewActivity.changeImageIcon(report), HabitatUtils.getHabitatName(dest, this) , ReportUtils.getReportMessage(report, this));
				if(success)
					initSpySuccessReportView(getResources().getString(R.string.Cost));
				else 
					initSpyReportView(getResources().getString(R.string.Cost));
			}
			else {
				// Other spy types name the source habitat and show only the cost paragraph.
				initHeadline(BKReportViewActivity.changeImageIcon(report), HabitatUtils.getHabitatName((report.getSourceHabitat()),this) , ReportUtils.getReportMessage(report, this));
				initSpyReportView(getResources().getString(R.string.Cost));
			}
		}
		else if(cat == InternalReportCategory.REPORTTYPE_DEFENSE){
			int type = report.getType();
			// Type 9 shows deserted units, type 8 the defender's battle view, and any other
			// defense type only a headline naming the source habitat.
			if(type == 9){
				initHeadline(BKReportViewActivity.changeImageIcon(report), ReportUtils.getReportHeader(report, this), ReportUtils.getReportMessage(report, this));
				initDesertationReportView();
			}
			else if(type == 8){
				initHeadline(BKReportViewActivity.changeImageIcon(report), ReportUtils.getReportHeader(report, this), ReportUtils.getReportMessage(report, this));
				initBattleRoundDefendReportView();
			}
			else {
				initHeadline(BKReportViewActivity.changeImageIcon(report), HabitatUtils.getHabitatName((report.getSourceHabitat()),this) , ReportUtils.getReportMessage(report, this));
				removeAllLists();
			}
		}
		// Scrolls now that the new ScrollView has content, restoring the offset passed in the
		// intent.
		scroll();
	}
	
	private void removeAllLists() {
		// Passing null to each init method hides that slot's header and list.
		initUnitParagraph(null, null, R.id.lostUnits_list, R.id.bk_lostUnits_headline);
		initUnitParagraph(null, null, R.id.ownUnits_list, R.id.bk_attachedUnits_headline);
		initSpyResourceParagraph(null);
		initResourceParagraph(null);
		initBuildingsParagraph(null, null);
		initEnablesParagraph(null, null);
	}
	
	private void initTransitReportView(){
		// Type 6 titles the units as returned; other transit types use the plain units title.
		if(report.getType() == 6)
			initUnitParagraph(getResources().getString(R.string.Returned_units), report.getUnits(), R.id.ownUnits_list, R.id.bk_attachedUnits_headline);
		else
			initUnitParagraph(getResources().getString(R.string.Units), report.getUnits(), R.id.ownUnits_list, R.id.bk_attachedUnits_headline);
		initSpyResourceParagraph(null);
		initResourceParagraph(getResources().getString(R.string.Resources));
		initBuildingsParagraph(null, null);
		initEnablesParagraph(null, null);
		initUnitParagraph(null, null, R.id.lostUnits_list, R.id.bk_lostUnits_headline);
	}
		
	private void initMissionReportView(){
		// Units and carried resources are shown; the other four slots are hidden.
		initUnitParagraph(getResources().getString(R.string.Troops), report.getUnits(), R.id.ownUnits_list, R.id.bk_attachedUnits_headline);
		initSpyResourceParagraph(null);
		initResourceParagraph(getResources().getString(R.string.Carried_resources));
		initEnablesParagraph(null, null);
		initBuildingsParagraph(null, null);
		initUnitParagraph(null, null, R.id.lostUnits_list, R.id.bk_lostUnits_headline);
	}
	
	private void initDesertationReportView(){
		// Only the deserted units slot is filled.
		initUnitParagraph(getResources().getString(R.string.Deserted_units), report.getUnits(), R.id.ownUnits_list, R.id.bk_attachedUnits_headline);
		initSpyResourceParagraph(null);
		initResourceParagraph(null);
		initEnablesParagraph(null, null);
		initBuildingsParagraph(null, null);
		initUnitParagraph(null, null, R.id.lostUnits_list, R.id.bk_lostUnits_headline);
	}
	
	private void initSpyReportView(String title){
		// The cost paragraph is the only one shown; its non-null title is what makes
		// initSpyResourceParagraph read the copper amount.
		initUnitParagraph(null, null, R.id.ownUnits_list, R.id.bk_attachedUnits_headline);
		initSpyResourceParagraph(title);
		initResourceParagraph(null);
		initEnablesParagraph(null, null);
		initBuildingsParagraph(null, null);
		initUnitParagraph(null, null, R.id.lostUnits_list, R.id.bk_lostUnits_headline);
	}
	
	private void initSpySuccessReportView(String title){
		// Fills units, cost, resources and buildings from the spy report; enables and losses are
		// hidden.
		initUnitParagraph(getResources().getString(R.string.Spied_Units), report.getUnits(), R.id.ownUnits_list, R.id.bk_attachedUnits_headline);
		initSpyResourceParagraph(title);
		initResourceParagraph(getResources().getString(R.string.Spied_Resources));
		initBuildingsParagraph(getResources().getString(R.string.Spied_Buildings), report.getBuildings());
		initEnablesParagraph(null, null);
		initUnitParagraph(null, null, R.id.lostUnits_list, R.id.bk_lostUnits_headline);
	}
	
	private void initBattleRoundReportView(){
		Resources res = getResources();
		// The survivors title template gets the report's habitat name as its only argument.
		String title = ReportTitleHelper.convertString(res.getString(R.string.ps__battle_survivors), new String[]{HabitatUtils.getHabitatName(report.getHabitat(), this)});
		initSpyResourceParagraph(null);
		initUnitParagraph(title, report.getUnits(), R.id.ownUnits_list, R.id.bk_attachedUnits_headline);
		initResourceParagraph(res.getString(R.string.Spied_Resources));
		initBuildingsParagraph(null, null);
		initEnablesParagraph(null, null);
		title = ReportTitleHelper.convertString(res.getString(R.string.ps__battle_losses), new String[]{HabitatUtils.getHabitatName(report.getHabitat(), this)});
		// The cast is safe only because setMessage calls this view for report type 8 alone.
		initUnitParagraph(title, ((BKServerReport.BKServerReportBattleRoundFinished)(report)).getLosses(), R.id.lostUnits_list, R.id.bk_lostUnits_headline);
		// The cumulated parties are appended as extra sections below the static layout.
		initBattleParagraph(((BKServerReport.BKServerReportBattleRoundFinished)(report)).getPartiesCumulated());
	}
	
	private void initBattleRoundDefendReportView(){
		Resources res = getResources();
		String title = ReportTitleHelper.convertString(res.getString(R.string.ps__battle_survivors), new String[]{HabitatUtils.getHabitatName(report.getHabitat(), this)});
		initSpyResourceParagraph(null);
		initUnitParagraph(title, report.getUnits(), R.id.ownUnits_list, R.id.bk_attachedUnits_headline);
		initResourceParagraph(res.getString(R.string.Spied_Resources));
		initBuildingsParagraph(null, null);
		initEnablesParagraph(null, null);
		title = ReportTitleHelper.convertString(res.getString(R.string.ps__battle_losses), new String[]{HabitatUtils.getHabitatName(report.getHabitat(), this)});
		initUnitParagraph(title, ((BKServerReport.BKServerReportBattleRoundFinished)(report)).getLosses(), R.id.lostUnits_list, R.id.bk_lostUnits_headline);
		// Unlike the attack view, this uses the per-round parties and skips party sections
		// entirely when the battle type is 1.
		if(((BKServerReport.BKServerReportBattleRoundFinished)(report)).getBattletype() != 1)
			initBattleParagraph(((BKServerReport.BKServerReportBattleRoundFinished)(report)).getParties());
	}
	
	private void initResourceParagraph(String title){
		// Collections.sort below reorders the list that getResources returned, ascending by
		// resource order.
		TextView header = (TextView) toplayer.findViewById(R.id.bk_attachedResources_headline);
        ItemList ressis = (ItemList)toplayer.findViewById(R.id.resources_list);
        List<ResourceBean> array = report.getResources();
        if (array!=null && array.size()>0) {
        	header.setTextAppearance(this, R.style.TextNormal);
        	header.setText(title);
        	Collections.sort(array, ORDER_RES_BY_ID);
        	for(ResourceBean bean : array){
				ReportResourceItem item = new ReportResourceItem(this, bean);
				ressis.addItem(item);
			}	
        }
        else {
        	ressis.setVisibility(View.GONE);
        	header.setVisibility(View.GONE);
        }
        // Silver is added whenever its amount is positive, even if the resource list was empty and
        // hidden just above.
        if(report.getSilverAmount() > 0){
        	initSilverParagraph(getResources().getString(R.string.Cost));
        }
	}
	
	private void initSilverParagraph(String title){
		ItemList ressis = (ItemList)toplayer.findViewById(R.id.resources_list);
        Integer amount = report.getSilverAmount();
        // The silver item is appended to the same list as the other resources, under whatever
        // title that paragraph already has.
        ResourceBean bean = new ResourceBean(BKServerSession.resourcesDictionary.get(6), amount);
		ReportResourceItem item = new ReportResourceItem(this, bean);
		ressis.addItem(item);
		List<ResourceBean> array = report.getResources();
		
		// When there were no other resources the branch above hid the header and list, so they are
		// shown again with the cost title; e.g. no resources and silver 50 gives a Cost header
		// over one silver item.
		if(array == null || array.size() < 1){
			TextView header = (TextView) toplayer.findViewById(R.id.bk_attachedResources_headline);
	    	header.setTextAppearance(this, R.style.TextNormal);
	    	header.setText(title);
			ressis.setVisibility(View.VISIBLE);
	        header.setVisibility(View.VISIBLE);
		}
	}
	
	private void initSpyResourceParagraph(String title){
		TextView header = (TextView) toplayer.findViewById(R.id.bk_costResources_headline);
        ItemList ressis = (ItemList)toplayer.findViewById(R.id.costResources_list);
        // A non-null title is passed only from the two spy views, so the cast to the spy report
        // type below holds; every other caller passes null and hides the slot.
        if (title != null){
        	Integer amount = ((BKServerReport.BKServerReportSpyFinished)(report)).getCopperAmount();
	        ResourceBean bean = new ResourceBean(BKServerSession.resourcesDictionary.get(5), amount);
        	header.setTextAppearance(this, R.style.TextNormal);
        	header.setText(title);
			ReportResourceItem item = new ReportResourceItem(this, bean);
			ressis.addItem(item);	
        }
        else {
        	ressis.setVisibility(View.GONE);
        	header.setVisibility(View.GONE);
        }
	}
	
	private void initBuildingsParagraph(String title, List<BKServerBuilding> array){
		TextView header = (TextView) toplayer.findViewById(R.id.bk_attachedBuildings_headline);
        ItemList ressis = (ItemList)toplayer.findViewById(R.id.building_list);
        // Null or empty building lists hide the header and list instead of showing an empty
        // section.
        if (array!=null && array.size()>0) {
        	header.setTextAppearance(this, R.style.TextNormal);
        	header.setText(title);
        	Collections.sort(array, ORDER_BUILDING_BY_ID);
        	for(BKServerBuilding bean : array){
				ReportBuildingItem item = new ReportBuildingItem(this, bean);
				ressis.addItem(item);
			}	
        }
        else {
        	ressis.setVisibility(View.GONE);
        	header.setVisibility(View.GONE);
        }
	}
	
	private void initBattleParagraph(Map<String, BKBattleParty> parties){
		// Each party adds up to two sections, survivors then losses, each a header and an ItemList
		// appended to toplayer in the map's key order; a party with neither list adds nothing.
		if(parties != null && parties.size()>0){
			Set<String> habitates = parties.keySet();
			for(String date : habitates){
				BKBattleParty party = parties.get(date);
				List<UnitBean> survivors = party.getUnits();
				ItemList losses;
	        	if(survivors != null && survivors.size()>0){
	        		// New views are created per section; they disappear on the next layout pass
	        		// because initTableLayout sets a fresh content view.
	        		additionalHeader = new TextView(this);
		        	LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		             actionParams.setMargins(0, 0, 0, 0);
		             additionalHeader.setLayoutParams(actionParams);
		             additionalHeader.setTextAppearance(this, R.style.TextNormal);
		             additionalHeader.setText(ReportTitleHelper.convertString(getString(R.string.ps__battle_survivors), new String[]{HabitatUtils.getHabitatName(party.getHabitate(), this)}));
		             toplayer.addView(additionalHeader);
	        		Collections.sort(survivors, ORDER_UNIT_BY_ID);
	        		losses = new ItemList(this);
	        		for(UnitBean bean : survivors){
		 				ReportUnitItem item = new ReportUnitItem(this, bean);
		 				losses.addItem(item);
		 			}
	        		toplayer.addView(losses);
	        	}
	        	// Losses are handled independently of survivors, so a party may show only one of
	        	// the two sections.
	        	List<UnitBean> lost = party.getLoss();
	        	if(lost != null && lost.size()>0){
	        		additionalHeader = new TextView(this);
		        	LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		             actionParams.setMargins(0, 0, 0, 0);
		             additionalHeader.setLayoutParams(actionParams);
		             additionalHeader.setTextAppearance(this, R.style.TextNormal);
		             additionalHeader.setText(ReportTitleHelper.convertString(getString(R.string.ps__battle_losses), new String[]{HabitatUtils.getHabitatName(party.getHabitate(), this)}));
		             toplayer.addView(additionalHeader);
	        		Collections.sort(lost, ORDER_UNIT_BY_ID);
	        		losses = new ItemList(this);
	        		for(UnitBean bean : lost){
		 				ReportUnitItem item = new ReportUnitItem(this, bean);
		 				losses.addItem(item);
		 			}
	        		toplayer.addView(losses);
	        	}
			}
		}
	}
	
	/**
	 * One method serves both unit slots; the list and header ids choose which, e.g. own units
	 * versus lost units.
	 */
	private void initUnitParagraph(String title, List<UnitBean> array, int listId, int headerId){
		TextView header = (TextView) toplayer.findViewById(headerId);
        ItemList ressis = (ItemList)toplayer.findViewById(listId);
        if (array!=null && array.size()>0) {
        	header.setTextAppearance(this, R.style.TextNormal);
        	header.setText(title);
        	// Sorts the passed list itself by unit order before the items are added.
        	Collections.sort(array, ORDER_UNIT_BY_ID);
        	for(UnitBean bean : array){
				ReportUnitItem item = new ReportUnitItem(this, bean);
				ressis.addItem(item);
			}	
        }
        else {
        	ressis.setVisibility(View.GONE);
        	header.setVisibility(View.GONE);
        }
	}
	
	/**
	 * The visibility calls inside the loop exist to re-show a slot that removeAllLists hid earlier
	 * in the same setMessage pass.
	 */
	private void initEnablesParagraph(String title, ArrayList<Object> array){
		TextView header = (TextView) toplayer.findViewById(R.id.bk_enables_headline);
        ItemList ressis = (ItemList)toplayer.findViewById(R.id.enables_list);
        if (array!=null && array.size()>0) {
        	header.setTextAppearance(this, R.style.TextNormal);
        	header.setText(title);
        	for(Object bean : array){
				EnableItem item = new EnableItem(this, bean);
				ressis.addItem(item);
				ressis.setVisibility(View.VISIBLE);
	        	header.setVisibility(View.VISIBLE);
			}	
        }
        else {
        	ressis.setVisibility(View.GONE);
        	header.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Despite the names, all three comparators sort ascending by each entry's order value, e.g.
	 * orders 3, 1, 2 become 1, 2, 3.
	 */
	final Comparator<ResourceBean> ORDER_RES_BY_ID = new Comparator<ResourceBean>() {
		public int compare(ResourceBean e1, ResourceBean e2) {
			Integer i1 = e1.getResource().getOrder();
			Integer i2 = e2.getResource().getOrder();
			return (i1.compareTo(i2));
		}
	};
	
	final Comparator<BKServerBuilding> ORDER_BUILDING_BY_ID = new Comparator<BKServerBuilding>() {
		public int compare(BKServerBuilding e1, BKServerBuilding e2) {
			Integer i1 = e1.order;
			Integer i2 = e2.order;
			return (i1.compareTo(i2));
		}
	};
	
	final Comparator<UnitBean> ORDER_UNIT_BY_ID = new Comparator<UnitBean>() {
		public int compare(UnitBean e1, UnitBean e2) {
			Integer i1 = e1.getUnit().order;
			Integer i2 = e2.getUnit().order;
			return (i1.compareTo(i2));
		}
	};
	
	// ####################################################################
	// Event handling methods
	// ####################################################################

	private View.OnClickListener rightButtonClickHandler = new View.OnClickListener() {
		 
		public void onClick(View v) {
			// The delete happens only after the user confirms the dialog.
			String message = act.getString(R.string.Delete_report);
			act.showDialog(message, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					// The loading screen shows while the NetworkTask runs.
					act.showLoadingScreen(context);
					act.setLoadFromServerText();
					NetworkTask task = new NetworkTask(null, null, false, act.getProgressDialog(), LOG ) {
						@Override
						protected void doNetwork()
								throws MalformedURLException, IOException,
								JSONException, NoConnectionToServerException,
								SessionTimeOutException, InternalErrorException,
								InvalidLoginException {
							// The report id is sent as its decimal string; a null answer is turned
							// into a JSONException carrying the processor's last error message.
							reports = ConnectionManager.deleteReport(Integer.valueOf(report.getId()).toString());
							if (reports == null) throw new JSONException(JsonProcessor.getLastErrorMessage());
							// The local removal and the navigation back run on the UI thread, and only
							// once the server has accepted the deletion.
							runOnUiThread(new Runnable() {
								public void run() {
									deleteFromReportList();
									act.switchBackToLastView();
								}
							});
						}
					};
					task.execute();
				}
			});
		}
	};
	
	private View.OnClickListener leftButtonClickHandler = new View.OnClickListener() {
		 
		public void onClick(View v) {
			act.switchBackToLastView();
		}
	};
	
	private void deleteFromReportList() {
		// The cached reports are keyed first by category and then by day, formatted as
		// year-month-day.
		Map<Integer, TreeMap<String, List<BKServerReport>>> categories = BKServerSession.player.getReportList();
		// The category key is the view type's ordinal plus one, e.g. ordinal 0 reads category 1.
		TreeMap<String, List<BKServerReport>> dayreports = categories.get(reportType.ordinal() + 1);
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		// SimpleDateFormat.format accepts the millisecond long as a Number, giving the same day
		// key the cache uses.
		String key = sdf2.format(report.getDate().getTime());
		List<BKServerReport> reports = dayreports.get(key);
		// List.remove matches by equals, so the report from the intent must compare equal to the
		// cached entry to be removed.
		reports.remove(report);
		// A day without reports leaves the map, as the list heads each day with its first report.
		if (reports.isEmpty()) {
			dayreports.remove(key);
		}
	}
	
	/**
	 * Maps raw report types to the headers loaded in initConfig; types 6, 14 and 15 share the
	 * transit header, e.g. type 13 gives the captured-spy header, and any unmapped type gives an
	 * empty string.
	 */
	public String getHeadline(int type){
        String s;
        switch (type){
          case 2:
            s = MISSIONREPORT_HEADER;
            break;
          case 3:
            s = KNOWLEDGEREPORT_HEADER;
            break;
          case 6:
          case 14:
          case 15:
            s = TRANSITREPORT_HEADER;
            break;
          case 7:
            s = SPYREPORT_HEADER;
            break;
          case 13:
            s = SPYCAPTUREDREPORT_HEADER;
            break;
          case 9:
            s = LOSTEDEFENDERREPORT_HEADER;
            break;
          case 8:
            s = BATTLEREPORT_HEADER;
            break;
          default:
            s = "";
            break;
        }
        return s;
	}
	
}
