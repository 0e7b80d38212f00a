/*
 * Lets the player send defenders, attackers, resources or a spy from the current habitat to a
 * habitat picked on the map. The launching intent's action type selects one of four slider
 * layouts. onCreate calls initTitleBar, which reads the intent extras and loads shared state: the
 * target and own habitat, the stationed units, the resource amounts and two empty selection maps.
 * Each onResume starts a thread that posts afterLoading to the UI thread; that sets the layout,
 * clears the selections and fills the lists with BKAmountSelectionCell rows. The public update
 * methods keep the selection maps, travel time and resource slider limits in step. Each send
 * button checks the selection, shows the loading screen and runs a NetworkTask that submits the
 * transit through ConnectionManager.
 */
package com.dorrefen.lordsandknights.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.LostAllHabitatException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.enumerations.BKServerTransitType;
import com.dorrefen.lordsandknights.enumerations.MapActionType;
import com.dorrefen.lordsandknights.enumerations.ResourceType;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.helper.BKAmountSelectionCell;
import com.dorrefen.lordsandknights.helper.ReportTitleHelper;
import com.dorrefen.lordsandknights.helper.ResourceUtils;
import com.dorrefen.lordsandknights.helper.StringUtils;
import com.dorrefen.lordsandknights.helper.UnitUtils;
import com.dorrefen.lordsandknights.map.MapUtilities;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerHabitatUnit;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.cached.BKServerResource;
import com.dorrefen.lordsandknights.model.cached.BKServerUnit;
import com.dorrefen.lordsandknights.utils.DateTimeUtilities;
import com.dorrefen.lordsandknights.utils.HabitatUtils;
import com.dorrefen.lordsandknights.utils.ResourceBean;
import com.dorrefen.lordsandknights.utils.UnitBean;
import com.dorrefen.lordsandknights.view.CapacityValueItem;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.MapActionItem;
import com.dorrefen.lordsandknights.view.MapDestinationItem;
import com.dorrefen.lordsandknights.view.TransportDurationItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class BKMapActionActivity extends BKTabTitleBarActivity {

/**
 * Tag handed to every NetworkTask started by the send handlers.
 */
private final String LOG = BKMapActionActivity.class.getSimpleName();

	
	/**
	 * Value of the intent extra "viewType", compared with MapActionType values to choose the
	 * layout, the send handler and whether travel time and the night warning are updated; it stays
	 * 0 when the intent has no extras.
	 */
	private int actiontype;
		
	/**
	 * Parent activity that owns the title bar, loading screen, progress dialog and navigation
	 * stack; it is set in onCreate before initTitleBar, which already calls into it.
	 */
	private BKGameUIActivity act;
	
	private Resources mRes;
	
	/**
	 * These fields are reassigned by whichever init*View method runs, so they always refer to the
	 * views of the most recent layout build.
	 */
	private LinearLayout topLayer;
	private ItemList destination;
	private ItemList seekbars;
	private ItemList action;
	private ItemList seekbarsResource;

	private TextView defenseBonusText;
	private TextView silverCostText;
	
	/**
	 * Units stationed in the own habitat; habitatUnitDictionary below maps unit primary key to
	 * stationed count and is empty, never null, when no stationed units exist.
	 */
	private BKServerHabitatUnit units;
	private Map<Integer, BKServerUnit> allUnits;
	private Map<Integer, BKServerResource> allResources;
	private BKServerHabitat selectedHabitat;
	private BKServerHabitat ownHabitat;
	private Map<Integer, Integer> habitatUnitDictionary;
	private Map<Integer, BKServerHabitat.BKServerHabitatResource> habitatResourceDictionary;
	/**
	 * Current choices keyed by unit or resource primary key; only entries with a nonzero amount
	 * are kept, which is what hasSelectUnits and hasSelectResources count.
	 */
	private Map<Integer, UnitBean> selectedUnits;
	private Map<Integer, ResourceBean> selectedResources;
	
	private MapActionItem item;
	private MapDestinationItem destItem;
	/**
	 * Holds the last slider cell created; in the spy layout that is the only cell, which is why
	 * SendSpyActionHandler reads its amount from here.
	 */
	private BKAmountSelectionCell cell;
	private TransportDurationItem duration;
	private TransportDurationItem arrivalTime;
	/**
	 * capacity tracks the unit sliders and capacityResource the resource sliders; the defend and
	 * spy layouts pass null instead of capacityResource to their cells, and the spy layout never
	 * creates one.
	 */
	private CapacityValueItem capacity;
	private CapacityValueItem capacityResource;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = (BKGameUIActivity) this.getParentActivity();
		initTitleBar();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	@Override
	protected void onResume()
	{
		super.onResume();
		Thread tempThread = new Thread(new Runnable() {
			public void run()
			{
				loadView();
			}
		});
		tempThread.start();
		scroll();
	}

	/**
	 * Posts the scroll instead of scrolling directly so it runs after the freshly inflated content
	 * has been laid out; yPosition comes from the "scrollY" extra.
	 */
	private void scroll() {
		if (scroller!=null){
			scroller.post(new Runnable() {
	            public void run() {
	            	scroller.scrollTo(0, yPosition);
	            }
	        });
		}
	}
	
	@Override 
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		unbind(findViewById(R.id.scroller));
		act.showLoadingScreen(this);
	}
	
	/**
	 * Runs afterLoading on the UI thread
	 */
	public void loadView()
	{
		// Called from the worker thread in onResume; the actual view work is handed to the UI
		// thread because views may only be touched there.
		this.runOnUiThread(new Runnable() {
			
			public void run() {
				afterLoading();
			}
		});
	}
	
	
	/**
	 * Loading the Layout 
	 */
	public void afterLoading()
	{
		// The loading screen shown in onPause is removed only after the new layout exists.
		initLayout();
		act.destroyLoadingScreen();
	}
	
	
	/**
	 * Initialize the UI 
	 */
	public void initLayout(){
		
		// Replacing the content view discards the previous sliders, so the selection maps are
		// cleared as well to keep them matching the new rows. This requires initTitleBar to have
		// created the maps.
		this.setContentView(R.layout.bk_map_castle_action_view);
		scroller = (ScrollView) findViewById(R.id.scroller);
		selectedUnits.clear();
		selectedResources.clear();
		initTableLayout();
	}
	
	/**
	 * Initialize the TitleBar of this Activity
	 */
	public void initTitleBar()
	{
		// With no extras, id stays 0 and the map lookup below uses key 0.
		int id=0;
		// getting information from intent
		Bundle extras = this.getIntent().getExtras();
		if ( extras != null )
		{
			yPosition = this.getIntent().getIntExtra("scrollY",0);
			id = extras.getInt("id");
			actiontype = extras.getInt("viewType");
		}
	
		selectedHabitat = BKServerSession.map.getHabitatDictionaryForKey(id);
		ownHabitat = GlobalHelper.currentHabitat;
		
		//save units
		units = UnitUtils.getStationedUnit(ownHabitat.getHabitatUnitArray());
		// An empty map keeps the unit loops in the init*View methods from adding any rows when
		// nothing is stationed.
		if (units != null) {	
			habitatUnitDictionary = units.getHabitatUnitDictionary();	
		} else {
			habitatUnitDictionary = new Hashtable<Integer, Integer>();
		}
		
		allUnits = BKServerSession.unitsDictionary;
		allResources = BKServerSession.resourcesDictionary;
		
		//init Maps
		selectedUnits = new Hashtable<Integer,UnitBean>();
		selectedResources = new Hashtable<Integer,ResourceBean>();	
		
		habitatResourceDictionary = GlobalHelper.currentHabitat.getHabitatResourceDictionary();
		
		// The back button returns to the previous view through the parent activity.
		act.initTitleBar(HabitatUtils.getHabitatName(ownHabitat, this), true);
		act.showTitleBarButtons(0);
		act.changeTitleBarLeftButtonText(getString(R.string.back));
		act.getTitleBarLeftTextButton().setOnClickListener(titleBarLeftButtonClickHandler);
	}
	
	/**
	 * Init the TableLayout
	 */
	private void initTableLayout() {
		
		//Moving units
		if(actiontype==MapActionType.SEND_UNITS.getValue())
			initSendUnitsView();
		
		//Send Fighters
		if (actiontype==MapActionType.SEND_FIGHTERS.getValue())
			initSendAttackersView();
		
		//Send Resources
		if(actiontype==MapActionType.SEND_RESOURCES.getValue())
			initSendResourcesView();
		
		//Send Spy
		if(actiontype==MapActionType.SEND_SPY.getValue())
			initSendSpyView();
		
		//restore the scroll position
		scroll();
	}

	/**
	 * Init the View for sending Resources
	 */
	private void initSendResourcesView()
	{
		// Resource layout: the unit sliders with duration, arrival and unit capacity rows,
		// followed by a resource slider list ending in its own capacity row. Both capacity items
		// start with a limit of 0 (max).
		mRes = getResources();
		ResourceType rType;
		
		Integer max = 0;
		
		// Fetch topLayer with ScrollView in it
		topLayer = (LinearLayout) findViewById(R.id.bk_player_profile_linearLayout);
		destination = (ItemList) topLayer.findViewById(R.id.target_item);
		seekbars = (ItemList) topLayer.findViewById(R.id.units_seekbar_list);
		action = (ItemList) topLayer.findViewById(R.id.action_item);
		seekbarsResource = (ItemList) topLayer.findViewById(R.id.resources_seekbar_list);

		// Init text items
		defenseBonusText = (TextView) topLayer.findViewById(R.id.bk_map_defensebonus_Label);
		// The night warning and the silver cost apply only to attacks, so both are removed from
		// the layout here.
		defenseBonusText.setVisibility(View.GONE);
		silverCostText = (TextView) topLayer.findViewById(R.id.bk_map_silvercost_Label);
		silverCostText.setVisibility(View.GONE);

		// Various ItemLists
		// Destination List
		destItem = new MapDestinationItem(this,HabitatUtils.getHabitatName(selectedHabitat,this));
		destination.addItem(destItem);

		// Action List
		item = new MapActionItem(this, R.drawable.transit_transport,
				getResources().getString(R.string.Send_Resources),
				new SendResourcesActionHandler() ,infoSendResourcesClickHandler);
		action.addItem(item);

		// Value items
		capacity = new CapacityValueItem(this,0,max,R.string.Transport_capacity,R.drawable.capacity);
		capacityResource = new CapacityValueItem(this,0,max,R.string.Transport_capacity,R.drawable.capacity);
		duration = new TransportDurationItem(this,StringUtils.formatSecs(0L),getResources().getString(R.string.Transport_duration));
		arrivalTime = new TransportDurationItem(this,StringUtils.formatSecs(0L),getResources().getString(R.string.Destination_ETA));

		// Generate unit dictionary sorted by key
		List<Integer> unitHabDictEnum = new ArrayList<Integer>(habitatUnitDictionary.keySet());
		// Sorting the primary keys gives a stable top-to-bottom order of unit sliders, ascending
		// by key.
		Collections.sort(unitHabDictEnum);
		Integer unitPK, maxVal;
		UnitUtils.UnitResources res;
		
		// Go through to add items for each of the Units
		for (int i=0; i<unitHabDictEnum.size(); i++)
		{
			unitPK = unitHabDictEnum.get(i);
			BKServerUnit unit = allUnits.get(unitPK);
			res = UnitUtils.getResources(UnitUtils.getType(unit));
			
			
			// try to get own amount
			maxVal = habitatUnitDictionary.get(unitPK);
			// Each unit slider is bounded by the stationed count and is given the unit's store
			// amount together with both capacity items and isUnit = true.
			cell = new BKAmountSelectionCell(unitPK,this,mRes.getString(res.name),maxVal,unit.getStoreAmount() ,mRes.getDrawable(res.icon),capacity,capacityResource,actiontype,true);
			seekbars.addItem(cell);
		}

		// Duration, arrival time and capacity follow the unit sliders
		seekbars.addItem(duration);
		seekbars.addItem(arrivalTime);
		seekbars.addItem(capacity);
		// No units are selected yet, so this resets duration and arrival to "00:00:00" and hides
		// the night indicators.
		updateDuration();
		
		// Generate resource dictionary unsorted
		Iterator <Integer> resHabDictEnum = habitatResourceDictionary.keySet().iterator();
		Integer resPK;
		while(resHabDictEnum.hasNext())
		{
			resPK = resHabDictEnum.next();
			
			// Get people out of the resource list
			if(resPK<ResourceType.PEOPLE.getValue())
			{	
				rType = ResourceUtils.getType(BKServerSession.resourcesDictionary.get(resPK));
				ResourceUtils.ResourceResources resis = ResourceUtils.getResources(rType);
				// get own available amount
				maxVal = habitatResourceDictionary.get(resPK).getAmount();
				// Resource sliders use an amount of 1 per step and isUnit = false, and
				// setAvailableAmount(0) starts them with nothing available until unit capacity is
				// chosen.
				cell = new BKAmountSelectionCell(resPK,this,mRes.getString(resis.name),maxVal,1,mRes.getDrawable(resis.icon),capacity,capacityResource,actiontype,false);
				cell.setAvailableAmount(0);
				seekbarsResource.addItem(cell);
			}		
		}
		// The capacity row must be the last child, because the resource slider loops below stop
		// one child short of the end.
		seekbarsResource.addItem(capacityResource);
	}
	
	/**
	 * Init the SendAttackers View
	 */
	private void initSendAttackersView()
	{
		// Meta variables
		ResourceUtils.ResourceResources res;
		ResourceType rType;

		Integer max = 0;
		
		
		// Init resource and define Type and Resource
		BKServerHabitat.BKServerHabitatResource copperRes = habitatResourceDictionary.get(6);
		rType = ResourceUtils.getType(Integer.valueOf(6));
		res = ResourceUtils.getResources(rType);
		
		
		mRes = getResources();
		
		//Textviews hiden or shown for different activities
		
		//init Layout
		topLayer = (LinearLayout) findViewById(R.id.bk_player_profile_linearLayout);
		
		TextView resourcesLabel = (TextView) topLayer.findViewById(R.id.bk_map_castle_resourcesLabel);
		// The resources header is hidden while the resource slider list below is still filled.
		resourcesLabel.setVisibility(View.GONE);

		
		
		destination = (ItemList) topLayer.findViewById(R.id.target_item);
		seekbars =  (ItemList) topLayer.findViewById(R.id.units_seekbar_list);
		action =  (ItemList) topLayer.findViewById(R.id.action_item);
		seekbarsResource =  (ItemList) topLayer.findViewById(R.id.resources_seekbar_list);
		
		//Textviews
		defenseBonusText = (TextView)topLayer.findViewById(R.id.bk_map_defensebonus_Label);
		// INVISIBLE keeps the label's space, but updateDuration at the end of this method switches
		// it to GONE while no units are selected; handleDefenseTip shows it again when the arrival
		// is at night.
		defenseBonusText.setText(getString(R.string.Nighttime_attack_warning));
		defenseBonusText.setVisibility(View.INVISIBLE);
		
		silverCostText = (TextView) topLayer.findViewById(R.id.bk_map_silvercost_Label);
		// The silver text is only set up for attacks, the only layout that leaves it visible.
		addSilverText();
		
		
		destItem = new MapDestinationItem(this,HabitatUtils.getHabitatName(selectedHabitat,this));
		destination.addItem(destItem);

		item = new MapActionItem(this, R.drawable.transit_attack,
				getResources().getString(R.string.Attack_Habitat) ,
				new SendAttackersActionHandler() ,infoAttackClickHandler);
		action.addItem(item);

		//capacity items
		capacity = new CapacityValueItem(this,0,max,R.string.Transport_capacity,R.drawable.capacity);
		capacityResource = new CapacityValueItem(this,0,max,R.string.Transport_capacity,R.drawable.capacity);
		
		duration = new TransportDurationItem(this,StringUtils.formatSecs(0L),getResources().getString(R.string.Transport_duration));
		arrivalTime = new TransportDurationItem(this,StringUtils.formatSecs(0L),getResources().getString(R.string.Destination_ETA));
		
		//Get the Units and modified Units
		// Generate unit dictionary sorted by key
	
		List<Integer> unitHabDictEnum = new ArrayList<Integer>(habitatUnitDictionary.keySet());
		Collections.sort(unitHabDictEnum);
		Integer unitPK, maxVal;
		
		for (int i=0; i<unitHabDictEnum.size(); i++)
		{
			unitPK = unitHabDictEnum.get(i);
			BKServerUnit unit = allUnits.get(unitPK);
			UnitUtils.UnitResources unitRes = UnitUtils.getResources(UnitUtils.getType(unit));
			
			
			// try to get own amount
			maxVal = habitatUnitDictionary.get(unitPK);
			// Same unit slider construction as in the resource layout, including the
			// capacityResource link.
			cell = new BKAmountSelectionCell(unitPK,this,mRes.getString(unitRes.name),maxVal,unit.getStoreAmount() ,mRes.getDrawable(unitRes.icon),capacity,capacityResource,actiontype,true);
			seekbars.addItem(cell);
		}

		seekbars.addItem(duration);
		seekbars.addItem(arrivalTime);
		seekbars.addItem(capacity);
		updateDuration();
		// The single resource slider, bounded by the habitat's amount for key 6 and starting with
		// nothing available, like the transport sliders.
		cell = new BKAmountSelectionCell(6,this,mRes.getString(res.name),copperRes.getAmount() ,1,mRes.getDrawable(res.icon),capacity,capacityResource,actiontype,false);
		cell.setAvailableAmount(0);
		seekbarsResource.addItem(cell);
		
		seekbarsResource.addItem(capacityResource);	
	}
	
	/**
	 * Init the SendSpy View
	 */
	private void initSendSpyView()
	{
		// Spy layout: hides the unit section and shows one slider for resource key 5 from the own
		// habitat, with a unit capacity row whose limit is 0.
		Map<Integer, BKServerHabitat.BKServerHabitatResource> ownResources = ownHabitat.getHabitatResourceDictionary();
		BKServerHabitat.BKServerHabitatResource copperRes = ownResources.get(5);
		
		// init Resource and define Type and Resource
		ResourceType rType = ResourceUtils.getType(Integer.valueOf(5));
		ResourceUtils.ResourceResources res = ResourceUtils.getResources(rType);
		
		mRes = getResources();
		topLayer = (LinearLayout) findViewById(R.id.bk_player_profile_linearLayout);
		
		//hiding units
		TextView unitsLabel = (TextView) topLayer.findViewById(R.id.bk_map_castle_unitsLabel);
		unitsLabel.setVisibility(View.GONE);
		ItemList unitList = (ItemList) topLayer.findViewById(R.id.units_seekbar_list);
		unitList.setVisibility(View.GONE);
		
		defenseBonusText = (TextView)topLayer.findViewById(R.id.bk_map_defensebonus_Label);
		defenseBonusText.setVisibility(View.GONE);
	
		silverCostText = (TextView) topLayer.findViewById(R.id.bk_map_silvercost_Label);
		silverCostText.setVisibility(View.GONE);

		destination = (ItemList) topLayer.findViewById(R.id.target_item);
		// seekbars points at the resource list here, so the spy cell and capacity row are added
		// below the resources header.
		seekbars =  (ItemList) topLayer.findViewById(R.id.resources_seekbar_list);
		action =  (ItemList) topLayer.findViewById(R.id.action_item);

		
		destItem = new MapDestinationItem(this,HabitatUtils.getHabitatName(selectedHabitat,this));
		destination.addItem(destItem);
		
		item = new MapActionItem(this, R.drawable.transit_spy,
				getResources().getString(R.string.Send_Spy) ,new SendSpyActionHandler(),
				infoSendSpyClickHandler);
		action.addItem(item);

		//capacity items
		capacity = new CapacityValueItem(this,0,0,R.string.Transport_capacity,R.drawable.capacity);
		// capacityResource is passed as null; no duration or arrival rows are created, so
		// updateDuration must not run in this layout, and updateCurrentSelection skips it for spy
		// actions.
		cell = new BKAmountSelectionCell(5,this,mRes.getString(res.name),copperRes.getAmount(),1,mRes.getDrawable(res.icon),capacity,null,actiontype,false);
		seekbars.addItem(cell);
		seekbars.addItem(capacity);
	}
	
	/**
	 * Init the SendUnits View = Defending
	 */
	private void initSendUnitsView()
	{
		// Defend layout: unit sliders only, with the resource header and list removed.
		Integer max = 0;
		mRes = getResources();
		
		//init Layout
		topLayer = (LinearLayout) findViewById(R.id.bk_player_profile_linearLayout);
		
		TextView resourcesLabel = (TextView) topLayer.findViewById(R.id.bk_map_castle_resourcesLabel);
		resourcesLabel.setVisibility(View.GONE);
	
		ItemList resourceList = (ItemList) topLayer.findViewById(R.id.resources_seekbar_list);
		resourceList.setVisibility(View.GONE);
		
		defenseBonusText = (TextView)topLayer.findViewById(R.id.bk_map_defensebonus_Label);
		defenseBonusText.setVisibility(View.GONE);
	
		silverCostText = (TextView) topLayer.findViewById(R.id.bk_map_silvercost_Label);
		silverCostText.setVisibility(View.GONE);
		
		
		destination = (ItemList) topLayer.findViewById(R.id.target_item);
		seekbars =  (ItemList) topLayer.findViewById(R.id.units_seekbar_list);
		action =  (ItemList) topLayer.findViewById(R.id.action_item);
		
		
		destItem = new MapDestinationItem(this,HabitatUtils.getHabitatName(selectedHabitat,this));
		destination.addItem(destItem);
		
		// initListener for select Action
		item = new MapActionItem(this, R.drawable.transit_defense,
				getResources().getString(R.string.Defend_Habitat) ,new SendUnitsActionHandler(),
				infoSupportClickHandler);
		action.addItem(item);

		//capacity item
		capacity = new CapacityValueItem(this,0,max,R.string.Transport_capacity,R.drawable.capacity);
		
		duration = new TransportDurationItem(this,StringUtils.formatSecs(0L),getResources().getString(R.string.Transport_duration));
		arrivalTime = new TransportDurationItem(this,StringUtils.formatSecs(0L),getResources().getString(R.string.Destination_ETA));
		//Get the Units and modified Units
		// Generate unit dictionary sorted by key
	
		List<Integer> unitHabDictEnum = new ArrayList<Integer>(habitatUnitDictionary.keySet());
		Collections.sort(unitHabDictEnum);
		Integer unitPK, maxVal;
		UnitUtils.UnitResources res;
		for (int i=0; i<unitHabDictEnum.size(); i++)
		{
			unitPK = unitHabDictEnum.get(i);
			BKServerUnit unit = allUnits.get(unitPK);
			res = UnitUtils.getResources(UnitUtils.getType(unit));
			
			
			// try to get own amount
			maxVal = habitatUnitDictionary.get(unitPK);
			Drawable imageDrawable = mRes.getDrawable(res.icon);
			// Cells here get null for the resource capacity item because this layout has no
			// resource list.
			cell = new BKAmountSelectionCell(unitPK,this,mRes.getString(res.name),maxVal,unit.getStoreAmount() ,imageDrawable,capacity,null,actiontype,true);
			seekbars.addItem(cell);
		}
		
		
		seekbars.addItem(duration);
		seekbars.addItem(arrivalTime);
		seekbars.addItem(capacity);
		// Called after duration, arrival and destItem exist, since it writes to them.
		updateDuration();
	}
	
	/**
	 * Add Silvertext to Interface
	 */
	private void addSilverText()
	{
		// Silver cost is 1000 per habitat the player owns; with 3 habitats the inserted value is
		// "3000 " followed by the localized silver word, placed into the conquest text template.
		Integer habitatAmount = BKServerSession.player.getHabitatDictionary().size();
		Integer silverAmount = habitatAmount*1000;
		String silverString = silverAmount.toString() + " " + getString(R.string.Silver);
		String silverText = ReportTitleHelper.convertString(getString(R.string.Needed_for_conquest_ps), new String[] {silverString});
		silverCostText.setText(silverText);
	}

	/**
	 * checks if the arrive time is in night time and gives information to the user
	 * 
	 * @param data travel time in seconds
	 */
	private void handleDefenseTip(Long data)
	{
		// Arrival is now plus the travel time; data is in seconds and Date uses milliseconds, so
		// 600 s moves the date 600000 ms ahead.
		Date arrive = new Date();
		Long arriveTime = arrive.getTime();
		arriveTime = arriveTime + (data * 1000);
		arrive.setTime(arriveTime);
		// At night the warning label and the destination's night icon are shown together,
		// otherwise both are hidden, so they never disagree.
		if(DateTimeUtilities.isAtNightDefense(arrive))    	
		{
			defenseBonusText.setVisibility(View.VISIBLE);
			destItem.showNightIcon();
		}
		else
		{
			destItem.hideNightIcon();		
			defenseBonusText.setVisibility(View.GONE);
		}
	}
	
	
	
	
	/////////////////////////////////////
	// Update and Listener functions
	/////////////////////////////////////
	
	/**
	 * updates the CapacityView for Resources
	 * @param max new capacity limit
	 */
	public void updateMaxResourceCapacity(Integer max)
	{
		// Each resource slider gets the capacity limit as read back from capacityResource after
		// the update, not the raw argument.
		capacityResource.updateCapacityLimit(max);
		
		// Subtracting one skips the trailing capacity row; with 7 children, indices 0, 2 and 4 are
		// visited and index 6 is not.
		int childCount = seekbarsResource.getChildCount()-1;
		
		// sliders are every second child, the last child is the capacity item
		for(int i=0;i<childCount;i+=2)
		{
			int index = i;
			BKAmountSelectionCell cell = (BKAmountSelectionCell)seekbarsResource.getChildAt(index);
			cell.incrementMaxAmount(capacityResource.getLimit());
		}
	}
	
	/**
	 * set new limit of seekbars to selected amount + newVal
	 * @param newVal remaining capacity
	 */
	public void updateMaxResourceCapacitiesForOtherSliders(Integer newVal)
	{
		// Each slider's bound becomes its own selection plus the remaining capacity: a slider
		// holding 200 with 300 left can go up to 500, so the sliders together cannot exceed the
		// capacity.
		int sliderCount = seekbarsResource.getChildCount()-1;
		
		for (int i = 0; i < sliderCount; i+=2)
		{
			int index = i;
			BKAmountSelectionCell resourceSlider = (BKAmountSelectionCell)seekbarsResource.getChildAt(index);
			
			int ph =resourceSlider.getSelectedAmount(); 
			int new_max =  ph + newVal;
			resourceSlider.incrementMaxAmount(new_max);
		}
		
	}
	
	
	public void updateEnables()
	{
	
		// Uses the unit capacity item: resource rows are enabled only when some capacity exists
		// and it is not used up, so limit 1000 with 1000 selected disables them.
		int selectedAmount = capacity.getAmount();
		int capacityTotal = capacity.getLimit();
		
		boolean enabled = false;
		
		if(capacityTotal>0 && selectedAmount<capacityTotal)
			enabled = true;
		else
			enabled = false;
			
		int sliderCount = seekbarsResource.getChildCount()-1;
		
		for (int i = 0; i < sliderCount; i += 2)
		{
			int index = i;
			BKAmountSelectionCell resourceSlider = (BKAmountSelectionCell)seekbarsResource.getChildAt(index);
			
			boolean changeable = resourceSlider.isChangeable();
			int selected = resourceSlider.getSelectedAmount();
			
			// Only changeable rows still at zero are switched; rows that already hold an amount
			// are left as they are.
			if(changeable && selected==0)
				resourceSlider.enableCompleteRow(enabled);
						
		}
	}
	
	public void enableResourceSliders(boolean enable)
	{
		// Same selection as in updateEnables: only changeable rows with nothing selected are
		// switched on or off.
		int sliderCount = seekbarsResource.getChildCount()-1;
		
		for (int i = 0; i < sliderCount; i += 2)
		{
			int index = i;
			BKAmountSelectionCell resourceSlider = (BKAmountSelectionCell)seekbarsResource.getChildAt(index);
			
			if(resourceSlider.getSelectedAmount()<1)
			{
				boolean changeable = resourceSlider.isChangeable();
				if(changeable)
					resourceSlider.enableCompleteRow(enable);
			}
		}
		
	}
	/**
	 * reset capacity
	 */
	public void resetResourceSliders(Integer newVal)
	{
		// Passes the same value to every resource slider's reset, skipping the trailing capacity
		// row.
		int sliderCount = seekbarsResource.getChildCount()-1;
		
		for (int i = 0; i < sliderCount; i += 2)
		{
			int index = i;
			BKAmountSelectionCell resourceSlider = (BKAmountSelectionCell)seekbarsResource.getChildAt(index);			
			resourceSlider.reset(newVal);			
		}
	}
	
	
	/**
	 * updates the current selection of units and resources
	 *
	 * @param id key of the unit or resource
	 * @param amount selected amount
	 * @param isUnit true if unit, false if resource
	 */
	public void updateCurrentSelection(Integer id, Integer amount, boolean isUnit)
	{
		//Units
		if(isUnit)
		{
			// Unit changes are ignored in the spy layout, which has no duration rows to update.
			if(actiontype!=MapActionType.SEND_SPY.getValue())
			{
				// A unit enters the map only with an amount above 0 and leaves it when set to 0,
				// so the map holds only nonzero choices.
				if (selectedUnits.get(id) == null) {
					if (amount > 0) {
						BKServerUnit unit = allUnits.get(id);
						selectedUnits.put(id, new UnitBean(unit,amount));
					}
				} else {
					if (amount == 0) {
						selectedUnits.remove(id);
					} else {
						selectedUnits.get(id).setValue(amount);
					}
				}
			// Every unit change recomputes travel time, because the slowest chosen unit can
			// change.
			updateDuration();
			}
		}
		//Resources
		else
		{
			// Resources follow the same add, update and remove rules, but do not affect travel
			// time.
			if(selectedResources.get(id) == null)
			{
				if(amount>0)
				{
					BKServerResource resource = allResources.get(id);
					selectedResources.put(id, new ResourceBean(resource, amount));
				}	
			}
			else
			{
				if(amount==0)
					selectedResources.remove(id);
				else
					selectedResources.get(id).setValue(amount);
			}
		}
		
	}

	
	private boolean hasSelectResources() {
		return selectedResources.size() >= 1;
	}

	private boolean hasSelectUnits() {
		return selectedUnits.size() >= 1;
	}

	/**
	 * change the view elements
	 */
	private void updateDuration()
	{
		Long time;
		// The no-unit case resets both time rows and hides the night indicators.
		if ( selectedUnits.values().isEmpty() )
		{
			// hide everything
			duration.updateTime("00:00:00");
			arrivalTime.updateTime("00:00:00");
			defenseBonusText.setVisibility(View.GONE);
			destItem.hideNightIcon();
		}
		else if (selectedUnits.values().size() == 1)
		{
			//only one unit in selection
			time = ((UnitBean)selectedUnits.values().toArray()[0]).
				getUnit().getSecondsPerField()* 
				MapUtilities.getDistance(
						new Point(ownHabitat.getMapX(),ownHabitat.getMapY()), 
						new Point(selectedHabitat.getMapX(),selectedHabitat.getMapY()));
			
			duration.updateTime(StringUtils.formatSecs(time));
			
			
			// getArrivalTimeToString receives milliseconds, hence the factor of 1000.
			arrivalTime.updateTime(DateTimeUtilities.getArrivalTimeToString(time*1000));
			
			// Only attacks show the night defense warning.
			if(actiontype == MapActionType.SEND_FIGHTERS.getValue())
			{
				handleDefenseTip(time);
			}		
		}
		else
		{
			//find the slowest unit in selection
			UnitBean slow = Collections.max(selectedUnits.values(), new Comparator<UnitBean>() {
				@Override
				public int compare(UnitBean bean1, UnitBean bean2) {
					BKServerUnit unit1 = bean1.getUnit();
					BKServerUnit unit2 = bean2.getUnit();
					return Integer.valueOf(unit1.getSecondsPerField()).compareTo(unit2.getSecondsPerField());
				}
			});
			
			time = slow.getUnit().getSecondsPerField() *
			MapUtilities.getDistance(
				new Point(ownHabitat.getMapX(),ownHabitat.getMapY()), 
				new Point(selectedHabitat.getMapX(),selectedHabitat.getMapY()));

			duration.updateTime(StringUtils.formatSecs(time));
			arrivalTime.updateTime(DateTimeUtilities.getArrivalTimeToString(time*1000));
			if(actiontype == MapActionType.SEND_FIGHTERS.getValue())
			{
				handleDefenseTip(time);
			}	
		}
	}
	
    /**
     * Shows an AlertDialog "Insufficient Capacity" with information that the capacity is not enough
     */
	public void showNotEnoughRessourceDialog()
	{
		// Used by every send handler whenever its preconditions fail.
		showErrorDialog(R.string.Insuffient_Capacity, R.string.Please_assign_more_transport_units_or_reduce_the_amount_of_resources, false);
	}
	
	
    /////////////////////////////////
	// Action Listeners
	////////////////////////////////
	
	/**
	 * Button listener for SendFighters-sendButton
	 */
	private class SendAttackersActionHandler implements OnClickListener {
		
		/**
		 * Sends the chosen units and any chosen resources as an attacker transit.
		 */
		public void onClick(View v)
		{
			// Check for capacity 
			if(capacity.getSelectedAmount()<=0 || !hasSelectUnits())
			{
				showNotEnoughRessourceDialog();
				return;
			}
			
			// The bundle carries the same keys that initTitleBar reads: target id, action type and
			// scroll position.
			Bundle bundle = new Bundle();
			bundle.putInt("id", selectedHabitat.getHabitatPK());
			bundle.putInt("viewType", actiontype);
			if (scroller!=null){
				bundle.putInt("scrollY", scroller.getScrollY());
			}
			// show label "loading" with progressSpinner
			act.showLoadingScreen(v.getContext());
			// set Text "load from server"
			act.setLoadFromServerText();
			
			// Abstract Networktask
			new NetworkTask(bundle ,BKMapActionActivity.class, true, act.getProgressDialog(), LOG)
			{
				@Override
				protected void doNetwork() throws MalformedURLException,IOException, JSONException, 
						NoConnectionToServerException, SessionTimeOutException, InternalErrorException,
						InvalidLoginException, LostAllHabitatException {
					String status="";
					
					// The selections are flattened to primary key → amount maps for the request.
					HashMap<Integer,Integer> unitTemp = new HashMap<Integer,Integer>();
					for (UnitBean elem: selectedUnits.values())
					{
						unitTemp.put(elem.getUnit().getPrimaryKey(),elem.getValue());
					}	
					
					HashMap<Integer,Integer> resTemp = new HashMap<Integer,Integer>();
					for (ResourceBean elem: selectedResources.values())
					{
						resTemp.put(elem.getResource().getPrimaryKey(), elem.getValue());
					}
					
					Integer transitType = BKServerTransitType.ATTACKER.getType();
					//send result to server
					status = ConnectionManager.transitAction(ownHabitat.getHabitatPK(), selectedHabitat.getHabitatPK(), transitType, resTemp, unitTemp);
					
					// A non-empty status from the server is raised as a JSONException carrying
					// that status text.
					if (!status.equals(""))
					{
						// error
						throw new JSONException(status);
					}
				}	
			}.execute();
		}
	}
	
	/**
	 * Button handler to send units to defend a habitat 
	 */
	private class SendUnitsActionHandler implements OnClickListener {
		/**
		 * Sends the chosen units as a defense transit; resources are never part of it, so an empty
		 * resource map is sent.
		 */
		public void onClick(View v) {
			if(capacity.getSelectedAmount()<=0 || !hasSelectUnits())
			{
				showNotEnoughRessourceDialog();
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("id", selectedHabitat.getHabitatPK());
			bundle.putInt("viewType", actiontype);
			if (scroller != null) {
				bundle.putInt("scrollY",scroller.getScrollY());
			}
			Context neu = v.getContext();
			act.showLoadingScreen(neu);
			act.setLoadFromServerText();
			new NetworkTask(bundle, BKMapActionActivity.class, true,act.getProgressDialog(), LOG) {
				@Override
				protected void doNetwork() throws MalformedURLException,IOException, JSONException, NoConnectionToServerException, SessionTimeOutException, InternalErrorException, InvalidLoginException, LostAllHabitatException {
					String status = "";

					HashMap<Integer, Integer> ownUnits = new HashMap<Integer, Integer>();
					for (UnitBean elem : selectedUnits.values()) {
						ownUnits.put(elem.getUnit().getPrimaryKey(), elem.getValue());
					}

					Integer transitType = BKServerTransitType.DEFENSE.getType();
					// send result to server
					status = ConnectionManager.transitAction(ownHabitat.getHabitatPK(), selectedHabitat.getHabitatPK(), transitType, new HashMap<Integer, Integer>(), ownUnits);

					if (!status.equals("")) {
						// error
						throw new JSONException(status);
					}
				}
			}.execute();
		}
	}
	
	/**
	 * Button listener for send resources
	 */
	private class SendResourcesActionHandler implements OnClickListener {
		
		public void onClick(View v)
		{
			// A transport needs resource capacity above 0, some of it used, and at least one unit
			// and one resource selected.
			if(capacityResource.getLimit()<=0 || capacityResource.getSelectedAmount()<=0 || !hasSelectUnits() || !hasSelectResources())
			{
				showNotEnoughRessourceDialog();
				return;		
			}
			
			Bundle bundle = new Bundle();
			bundle.putInt("id", selectedHabitat.getHabitatPK());
			bundle.putInt("viewType", actiontype);
			if (scroller!=null) {
				bundle.putInt("scrollY",scroller.getScrollY());
			}
						
			// show label "loading" with progressSpinner
			act.showLoadingScreen(v.getContext());
			// set Text "load from server"
			act.setLoadFromServerText();
					
			// Abstract Networktask
			new NetworkTask(bundle ,BKMapActionActivity.class, true, act.getProgressDialog(), LOG)
			{
				@Override
				protected void doNetwork() throws MalformedURLException,IOException, JSONException, 
						NoConnectionToServerException, SessionTimeOutException, InternalErrorException,
						InvalidLoginException , LostAllHabitatException{
					String status="";
					
					HashMap<Integer,Integer> unitTemp = new HashMap<Integer,Integer>();
					for (UnitBean elem: selectedUnits.values())
					{
						unitTemp.put(elem.getUnit().getPrimaryKey(),elem.getValue());
					}	
						
					HashMap<Integer,Integer> resTemp = new HashMap<Integer,Integer>();
					for (ResourceBean elem: selectedResources.values())
					{
						resTemp.put(elem.getResource().getPrimaryKey(), elem.getValue());
					}
					
					// Both the units carrying the goods and the resources themselves go into one
					// transport request.
					Integer transitType = BKServerTransitType.TRANSPORT.getType();
					
					// send result to server
					status = ConnectionManager.transitAction(ownHabitat.getHabitatPK(),selectedHabitat.getHabitatPK(),transitType,resTemp,unitTemp);
					
					if (!status.equals(""))
					{
						// error
						throw new JSONException(status);
					}
				}	
			}.execute();
		}	
	}
	
	private class SendSpyActionHandler implements OnClickListener {
		
		public void onClick(View v)
		{
			// Requires a positive amount on the spy slider and a matching entry in
			// selectedResources, which the slider's isUnit = false routes there.
			if(cell.getSelectedAmount()<=0 || !hasSelectResources())
			{
				showNotEnoughRessourceDialog();
				return;		
			}
				
			Bundle bundle = new Bundle();
			bundle.putInt("id", selectedHabitat.getHabitatPK());
			bundle.putInt("viewType", actiontype);
			if (scroller!=null) {
				bundle.putInt("scrollY",scroller.getScrollY());
			}
								
			// show label "loading" with progressSpinner
			act.showLoadingScreen(v.getContext());
		
			// set Text "load from server"
			act.setLoadFromServerText();
			
			// Abstract Networktask
			new NetworkTask(bundle ,BKMapActionActivity.class, true, act.getProgressDialog(), LOG)
			{
				@Override
				protected void doNetwork() throws MalformedURLException,IOException, JSONException, 
						NoConnectionToServerException, SessionTimeOutException, InternalErrorException,
						InvalidLoginException, LostAllHabitatException {
					String status="";
					
					// send result to server
					status = ConnectionManager.startSpyingTransitAction(ownHabitat.getHabitatPK(),selectedHabitat.getHabitatPK(),cell.getSelectedAmount());
					
					if (!status.equals(""))
					{
						// error
						throw new JSONException(status);
					}
				}	
			}.execute();
		}	
	}
	
	////////////////////////////////////
	// Information IntentHandler
	////////////////////////////////////
	
	private OnClickListener infoAttackClickHandler = new OnClickListener() {
		public void onClick(View v) {
			// Saving the scroll position first lets this screen return to where the user was after
			// the help page.
			saveScrollPos();
			Bundle b = new Bundle();
			Locale locale=Locale.getDefault(); 
	  		b.putString("helpFilePath", "file:///android_asset/"+locale.getLanguage().toLowerCase()+"/Transit-2.html");
	  		b.putInt("id",selectedHabitat.getHabitatPK());
	  		b.putString("backstring", "BKMapCastleView");
			b.putInt("backid",R.drawable.center_habitat_white);
						
			Intent helpIntent = new Intent(act, BKHelpViewActivity.class);
		    helpIntent.putExtras(b);

			// The help intent is pushed on the parent's stack before it is shown, so the back path
			// can return here.
			act.getStack().pushStackEntry(helpIntent);
			act.showActivity(helpIntent);
		}
	};
	
	/**
	 * Same as the attack help, but opens Transit-4.html for transports.
	 */
	private OnClickListener infoSendResourcesClickHandler = new OnClickListener() {
		public void onClick(View v) {
			saveScrollPos();
			Bundle b = new Bundle();
			Locale locale=Locale.getDefault(); 
	  		b.putString("helpFilePath", "file:///android_asset/"+locale.getLanguage().toLowerCase()+"/Transit-4.html");
			b.putInt("id",selectedHabitat.getHabitatPK());
			b.putString("backstring", "BKMapCastleView");
			b.putInt("backid",R.drawable.center_habitat_white);
					
			Intent helpIntent = new Intent(act, BKHelpViewActivity.class);
			helpIntent.putExtras(b);

			act.getStack().pushStackEntry(helpIntent);
			act.showActivity(helpIntent);
		}
	};
	
	/**
	 * Same pattern, opening Transit-0.html for defense.
	 */
	private OnClickListener infoSupportClickHandler = new OnClickListener() {
		public void onClick(View v) {
			saveScrollPos();
			Bundle b = new Bundle();
			Locale locale=Locale.getDefault(); 
	  		b.putString("helpFilePath", "file:///android_asset/"+locale.getLanguage().toLowerCase()+"/Transit-0.html");
			b.putInt("id",selectedHabitat.getHabitatPK());
			b.putString("backstring", "BKMapCastleView");
			b.putInt("backid",R.drawable.center_habitat_white);
					
			Intent helpIntent = new Intent(act, BKHelpViewActivity.class);
			helpIntent.putExtras(b);

			act.getStack().pushStackEntry(helpIntent);
			act.showActivity(helpIntent);
		}
	};

	/**
	 * Same pattern, opening Transit-6.html for spying.
	 */
	private OnClickListener infoSendSpyClickHandler = new OnClickListener() {
		public void onClick(View v) {
			saveScrollPos();
			Bundle b = new Bundle();
			Locale locale=Locale.getDefault(); 
	  		b.putString("helpFilePath", "file:///android_asset/"+locale.getLanguage().toLowerCase()+"/Transit-6.html");
			b.putInt("id",selectedHabitat.getHabitatPK());
			b.putString("backstring", "BKMapCastleView");
			b.putInt("backid",R.drawable.center_habitat_white);
					
			Intent helpIntent = new Intent(act, BKHelpViewActivity.class);
			helpIntent.putExtras(b);

			act.getStack().pushStackEntry(helpIntent);
			act.showActivity(helpIntent);
		}
	};
	
	/**
	 * Saves the scroll position to be restored later.
	 */
	private void saveScrollPos() {
		// Nothing is saved before initLayout has assigned scroller.
		if (scroller!=null){
			act.saveScrollPosition(scroller.getScrollY());
		}
	}
	
	
	////////////////////////
	// Top title bar listeners
	////////////////////////
	private OnClickListener titleBarLeftButtonClickHandler = new OnClickListener() {
		public void onClick(View v) {
			// Leaves this screen through the parent's view switching instead of finishing the
			// activity directly.
			act.switchBackToLastView();
		}
	};
}
