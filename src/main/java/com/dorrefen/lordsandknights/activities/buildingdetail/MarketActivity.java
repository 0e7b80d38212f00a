/*
 * Shows a market building: its exchange rates, its cart recruitment orders and the cart units it
 * can build. onResume posts afterLoading to the UI thread, where initLayout fills three lists.
 * Clicking a rate row opens ExchangeActivity, and clicking a unit or its build button uses
 * ArsenalActivity's listeners. The recruitment section is hidden when no oxcart or pushcart orders
 * exist. onPause cancels the countdown timers of the order rows.
 */
package com.dorrefen.lordsandknights.activities.buildingdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.activities.BKGameUIActivity;
import com.dorrefen.lordsandknights.enumerations.ResourceType;
import com.dorrefen.lordsandknights.helper.BuildingUtils;
import com.dorrefen.lordsandknights.helper.CollectionUtils;
import com.dorrefen.lordsandknights.helper.ResourceUtils;
import com.dorrefen.lordsandknights.helper.UnitUtils;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerHabitatUnit;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.cached.BKServerBuilding;
import com.dorrefen.lordsandknights.model.cached.BKServerUnit;
import com.dorrefen.lordsandknights.model.cached.BKServerUnit.BKServerUnitOrder;
import com.dorrefen.lordsandknights.utils.HabitatUtils;
import com.dorrefen.lordsandknights.view.Captionimage;
import com.dorrefen.lordsandknights.view.IconView;
import com.dorrefen.lordsandknights.view.Item;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.Marketdistance;
import com.dorrefen.lordsandknights.view.UnitOrderView;
import com.dorrefen.lordsandknights.view.UnitView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MarketActivity extends BuildingdetailActivity {
	/**
	 * Set only when cart orders exist, so stopTimers must allow for null.
	 */
	private ItemList orderList;
	
	/**
	 * Orders completion times ascending, so the order finishing first comes first.
	 */
	final Comparator<BKServerUnitOrder> ORDER_FIFO_UPGRADELIST = new Comparator<BKServerUnitOrder>() {
		public int compare(BKServerUnitOrder e1, BKServerUnitOrder e2) {
			Long ob1 = new Long(e1.getComplete().getTime());
			Long ob2 = new Long(e2.getComplete().getTime());
			return ob1.compareTo(ob2);
	  }
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// initLayout looks the scroller up again after it replaces the content view.
		scroller = (ScrollView)this.findViewById(R.id.scroller);
		// The thread only calls loadView, which moves the layout work onto the UI thread.
		Thread backgroundThread = new Thread(new Runnable() {
			@Override
			public void run() {
				loadView();					
			}
		});
		backgroundThread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopTimers();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
		
	public void loadView(){		
		runOnUiThread (new Runnable(){
			public void run() {
				afterLoading();
			}
		});
	}
	
	public void afterLoading(){
		initLayout();
		act.destroyLoadingScreen();
	}

	private void initLayout() {
		this.setContentView(R.layout.building_detail_market);
		scroller = (ScrollView)this.findViewById(R.id.scroller);
		
		// The Marketdistance view is passed to the shared main view built by the parent class.
		super.mainView(new Marketdistance(this, building));
		
		Item exchangeParent;
		ResourceType resourceType;
		ExchangeListener exchangeListener;
		
		ItemList exchanges = (ItemList)this.findViewById(R.id.building_exchanges); 
		// Each key is a source resource id, and each value maps target resource ids to rates. One
		// Exchange row is built per source resource.
		for (Map.Entry<Integer, Map<Integer, Integer>> exchange : building.marketRateDictionary.entrySet()) {
			resourceType = ResourceUtils.getType(exchange.getKey());
			ResourceUtils.ResourceResources res = ResourceUtils.getResources(resourceType);
			exchangeParent = new Exchange(this, res.icon, res.name, exchange.getValue().entrySet());
			// The building type's icon is passed in the listener's backid slot.
			exchangeListener = new ExchangeListener(resourceType, habitat, building, act, BuildingUtils.getResources(BuildingUtils.getType(building)).icon);
			exchangeParent.setOnClickListener(exchangeListener);
			exchanges.addView(exchangeParent);
		}

		// Only oxcart and pushcart orders belong to this market's recruitment list.
		List<BKServerUnitOrder> orders = UnitUtils.filter(habitat.getHabitatUnitOrderArray(), Arrays.asList(BKServerUnit.Type.OXCART, BKServerUnit.Type.PUSHCART));
		if (!orders.isEmpty()) {
			// Sorts the orders earliest completion first, so the rows appear in the order they
			// will finish.
			sortUpgrades(orders);
			orderList = (ItemList)findViewById(R.id.units_in_recruiting);
			for (BKServerUnitOrder order : orders) {
				View unitOrder = new UnitOrderView(this, order, act, habitat, backid);
				orderList.addView(unitOrder);
			}
			// The latest completion is taken over the filtered cart orders only, so it always names
			// a recruitment from this market.
			BKServerUnitOrder lastUpgrade = Collections.max(orders, new Comparator<BKServerUnitOrder>(){
				public int compare(BKServerUnitOrder upgrade1, BKServerUnitOrder upgrade2) {
					// Uses the same completion order as the sort above, so the result is the last
					// element of the sorted list.
					return upgrade1.getComplete().compareTo(upgrade2.getComplete());
				}
			});
			TextView lastUpgradeView = (TextView)findViewById(R.id.last_upgrade_done);
			// Formats the completion time as two-digit day, month and year, then hours and
			// minutes.
			lastUpgradeView.setText(this.getString(R.string.Last_recruitment_done_ps, new SimpleDateFormat("dd.MM.yy HH:mm").format(lastUpgrade.getComplete())));
		}
		else {
			// With no cart orders, the title, the list and the last-recruitment line are all
			// hidden.
			findViewById(R.id.units_in_recruiting_title).setVisibility(View.GONE);
			findViewById(R.id.units_in_recruiting).setVisibility(View.GONE);
			findViewById(R.id.last_upgrade_done).setVisibility(View.GONE);
		}
		
		ItemList unitList = (ItemList)findViewById(R.id.building_units);
		// Looks up the units this building can produce and sorts them by their order property.
		List<BKServerUnit> units = UnitUtils.getUnits(BKServerSession.unitsDictionary, building.getUnitFactoryArray());
		CollectionUtils.sort(units, "order");
		for (BKServerUnit unit : units) {
			// True only when every required knowledge is learned, which includes a unit that
			// requires none.
			Boolean hasKnowledge = habitat.getHabitatKnowledgeArray().containsAll(unit.requiredKnowledgeArray);
			Integer possible = HabitatUtils.possibleProvides(habitat,unit);
			Integer amount;
			// The stationed amount is 0 when the habitat has no units at all or has no stationed
			// entry.
			if(habitat.getHabitatUnitArray().isEmpty()){
				amount = 0;
			}
			else {
				BKServerHabitatUnit stationedUnits = UnitUtils.getStationedUnit(habitat.getHabitatUnitArray());
				if(stationedUnits != null)
					amount = UnitUtils.getStationedAmount(stationedUnits.getHabitatUnitDictionary(), unit.primaryKey);
				else
					amount = 0;
			}
			
			UnitView unitView = new UnitView(this,unit,amount,possible,hasKnowledge);
			// The build button gets a listener only when at least one unit can be provided.
			// Otherwise pressing it does nothing.
			if (possible>0) {
				unitView.action.setOnClickListener(new ArsenalActivity.BuildunitListener(unit,act,BuildingUtils.getResources(BuildingUtils.getType(building)).icon));
			}
			unitView.setOnClickListener(new ArsenalActivity.UnitViewListener(unit,habitat,act,building,BuildingUtils.getResources(BuildingUtils.getType(building)).icon));
			
			unitList.addView(unitView);
		}
		
		scroll();
	}
	
	/**
	 * Cancels the timer of each UnitOrderView row, matched by exact simple class name. The null
	 * check covers a pause when there are no cart orders.
	 */
	private void stopTimers() {
		if(orderList != null && orderList.getChildCount() > 0){
			for (int i=0; i<orderList.getChildCount(); i++) {
				
				if (orderList.getChildAt(i).getClass().getSimpleName().equals(UnitOrderView.class.getSimpleName())) {
					UnitOrderView order = (UnitOrderView)orderList.getChildAt(i);
					if(order.getCountDownTimer() != null){
						order.getCountDownTimer().cancel();
					}
				}
			}
		}
	}
	
	private void sortUpgrades(List<BKServerUnitOrder> list) {
		Collections.sort(list, ORDER_FIFO_UPGRADELIST);
	}
	
	/**
	 * One row showing a source resource's icon and name, followed by one captioned icon per target
	 * resource.
	 */
	private class Exchange extends Item {
		public Exchange(Context context, int icon, int name, Collection<Map.Entry<Integer,Integer>> rates) {
			super(context);
			View image = new IconView(context, icon);
			super.setWrapFill(image);
			super.addView(image);
			
			TextView description = new TextView(context);
			super.setFillFill(description);
			description.setText(name);
			description.setGravity(Gravity.CENTER_VERTICAL);
			description.setTextAppearance(context, R.style.TextNormal);
			super.addView(description);
			
			for (Map.Entry<Integer, Integer> entry : rates) {
				ResourceType type = ResourceUtils.getType(entry.getKey());
				ResourceUtils.ResourceResources resource = ResourceUtils.getResources(type);
				// Each caption reads "1:" plus the stored rate. For example, a rate of 5 is shown
				// as 1:5.
				Captionimage rate = new Captionimage(context, resource.icon, "1:" + String.valueOf(entry.getValue()));
				super.setWrapFill(rate);
				super.addView(rate);
			}
		}
	}
	
	/**
	 * Static, so it carries everything ExchangeActivity needs in its own fields rather than
	 * reading the enclosing activity.
	 */
	public static class ExchangeListener implements View.OnClickListener {
		private ResourceType type;
		private BKServerHabitat habitat;
		private BKServerBuilding building;
		private BKGameUIActivity activity;
		private int backid;
		
		public ExchangeListener(final ResourceType type,
								final BKServerHabitat habitat,
								final BKServerBuilding building,
								final BKGameUIActivity activity,
								int backid) {
			super();
			this.type = type;
			this.habitat = habitat;
			this.building = building;
		    this.activity = activity;
		    this.backid = backid;
		}
		
		public void onClick(View v) {
			// Saves the scroll position before leaving, then opens ExchangeActivity for this
			// resource, habitat and building order, pushing the intent onto the stack before
			// showing it.
			activity.saveContextScrollPosition();
			final Bundle extras = new Bundle();
			extras.putInt("Resource", type.getValue());
			extras.putInt("habitatID", habitat.getId());
			extras.putInt("Building", building.getOrder());
			extras.putInt("backid", backid);
		
			final Intent myIntent = new Intent(activity, ExchangeActivity.class);
			myIntent.putExtras(extras);
			activity.getStack().pushStackEntry(myIntent);
			activity.showActivity(myIntent);
		}
	}
}
