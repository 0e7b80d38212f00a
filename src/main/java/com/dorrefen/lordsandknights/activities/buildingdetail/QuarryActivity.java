/*
 * Detail screen for a producing building. It shows the building's generation rate for habitat
 * resource entry 2 and, unless the "boolVal" extra is false, the stock and capacity of the
 * building one step later in building order. onResume starts a thread that only posts afterLoading
 * to the UI thread, and afterLoading builds the layout and then removes the parent's loading
 * screen.
 */
package com.dorrefen.lordsandknights.activities.buildingdetail;

import android.os.Bundle;
import android.widget.ScrollView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.cached.BKServerBuilding;
import com.dorrefen.lordsandknights.view.Item;
import com.dorrefen.lordsandknights.view.Resourcerate;
import com.dorrefen.lordsandknights.view.Resourcestore;

public class QuarryActivity extends BuildingdetailActivity {
	
	/**
	 * Defaults to true, so the store row is shown unless the caller passes false.
	 */
	private boolean withStore;
	private BKServerBuilding storePrimaryKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		withStore = getIntent().getBooleanExtra("boolVal",true);
		// the store building directly follows the quarry in building order
		if (withStore) storePrimaryKey = GlobalHelper.currentHabitat.getBuildingByOrder(building.order+1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		scroller = (ScrollView) findViewById(R.id.scroller);
		Thread backgroundThread = new Thread(new Runnable() { public void run() { loadView(); } });
		backgroundThread.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	public void loadView() {
		runOnUiThread(new Runnable() { public void run() { afterLoading(); } });
	}
	
	public void afterLoading() {
		initLayout();
		act.destroyLoadingScreen();
	}
	
	private void initLayout() {
		setContentView(R.layout.building_detail_simple);
		scroller = (ScrollView) findViewById(R.id.scroller);
		// The rate is entry 2 of the habitat's resource dictionary, adjusted for this building
		// through getGenerateAmountWithModifier.
		Item resource = new Resourcerate(this
				, (habitat.getHabitatResourceDictionary().get(2)
				).getGenerateAmountWithModifier(building)
				, R.string.Stone
				, R.drawable.stone_icon );
		addBuildingView(building, resource
			);
		
		// storePrimaryKey is looked up only when withStore is set, so it is read only inside this
		// branch; the row pairs the current amount with that building's storeAmount.
		if (withStore) {
			Item lager = new Resourcestore(this
					, habitat.getHabitatResourceDictionary().get(2).getAmount()
					, storePrimaryKey.storeAmount
					, R.string.Stone
					, R.drawable.stone_icon );
			addStoreView(storePrimaryKey,
				building,
				lager
			);
		}
		scroll();
	}
}
