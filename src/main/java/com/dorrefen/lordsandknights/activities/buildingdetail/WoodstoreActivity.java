/*
 * Shows the wood store: the habitat's current wood amount next to the building's storeAmount, in a
 * Resourcestore row. onResume starts a thread that only posts afterLoading to the UI thread.
 * There, initLayout inflates the simple layout, adds the row through addBuildingView, scrolls, and
 * then the loading screen is removed.
 */
package com.dorrefen.lordsandknights.activities.buildingdetail;

import android.os.Bundle;
import android.widget.ScrollView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.view.Item;
import com.dorrefen.lordsandknights.view.Resourcestore;

public class WoodstoreActivity extends BuildingdetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.scroller = ((ScrollView) findViewById(R.id.scroller));
		/** loading screen thread */
		Thread backgroundThread = new Thread(new Runnable() {
			public void run() {
				loadView();
			}
		});
		backgroundThread.start();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	/** loading screen thread: builds the layout on the UI thread */
	public void loadView() {
		runOnUiThread(new Runnable() {
			public void run() {
				afterLoading();
			}
		});
	}

	public void afterLoading() {
		initLayout();
		act.destroyLoadingScreen();
	}	

	private void initLayout() {
		setContentView(R.layout.building_detail_simple);
		// setContentView replaces the view hierarchy, so the scroller found in onResume belongs to
		// the old content and has to be looked up again.
		this.scroller = ((ScrollView) findViewById(R.id.scroller));
		
		// resource 1 is wood
		Item lager = new Resourcestore(this, this.habitat.getHabitatResourceDictionary().get(1).getAmount(), this.building.storeAmount, R.string.Wood, R.drawable.wood_icon);
		// The amount comes from the habitat's resource dictionary at key 1; a missing entry makes
		// getAmount fail before anything is added.
		addBuildingView(this.building, lager);
		scroll();
	}

}
