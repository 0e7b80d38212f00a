/*
 * Detail screen for a store building: it shows the habitat's current amount of resource entry 2
 * against this building's storeAmount as the capacity. onResume hands afterLoading to the UI
 * thread, which sets the layout, adds the building view and removes the parent's loading screen.
 */
package com.dorrefen.lordsandknights.activities.buildingdetail;

import android.os.Bundle;
import android.widget.ScrollView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.view.Item;
import com.dorrefen.lordsandknights.view.Resourcestore;

public class StonestoreActivity extends BuildingdetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		// The scroll view is looked up again after setContentView because the old tree has been
		// replaced, so scroll at the end acts on the new view.
		scroller = (ScrollView) findViewById(R.id.scroller);
		Item lager = new Resourcestore(this
				, habitat.getHabitatResourceDictionary().get(2).getAmount()
				, building.storeAmount
				, R.string.Stone
				, R.drawable.stone_icon );
		addBuildingView(building, lager
		);
		scroll();
	}
}
