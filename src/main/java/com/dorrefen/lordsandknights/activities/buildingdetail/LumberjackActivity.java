/*
 * Shows a lumberjack building's wood production rate. Unless the launching intent's boolVal extra
 * is false, it also shows the current stock and capacity of the store building whose order follows
 * the lumberjack's. onCreate resolves that store building, and onResume posts afterLoading to the
 * UI thread, which builds the layout and removes the loading screen.
 */
package com.dorrefen.lordsandknights.activities.buildingdetail;

import android.os.Bundle;
import android.widget.ScrollView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.cached.BKServerBuilding;
import com.dorrefen.lordsandknights.view.Resourcerate;
import com.dorrefen.lordsandknights.view.Resourcestore;

public class LumberjackActivity extends BuildingdetailActivity {
	/**
	 * Read from the boolVal extra, which defaults to true when the extra is absent.
	 */
	private boolean withStore;
	/**
	 * Holds the whole store building object, not a key. It stays null when withStore is false.
	 */
	private BKServerBuilding storePrimaryKey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		withStore = this.getIntent().getBooleanExtra("boolVal", true);
		if (withStore) {
			// The store is taken to be the next building by order in the current habitat. For
			// example, a lumberjack with order 3 pairs with the building of order 4.
			storePrimaryKey = GlobalHelper.currentHabitat.getBuildingByOrder(building.getOrder()+1);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		scroller = (ScrollView)this.findViewById(R.id.scroller);
		Thread backgroundThread = new Thread(new Runnable() {
			@Override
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
		this.setContentView(R.layout.building_detail_simple);
				
		scroller = (ScrollView)this.findViewById(R.id.scroller);
		// The resource entry under key 1 gives the rate, with this building's modifiers applied,
		// shown under the wood label and icon.
		Resourcerate wood = new Resourcerate(this,habitat.getHabitatResourceDictionary().get(1).getGenerateAmountWithModifier(building), R.string.Wood, R.drawable.wood_icon);
		addBuildingView(building,wood);
		if (withStore) {
			// Pairs the habitat's current amount of that resource with the store building's
			// storeAmount capacity.
			Resourcestore lager = new Resourcestore(this,habitat.getHabitatResourceDictionary().get(1).getAmount(),
					storePrimaryKey.storeAmount, R.string.Wood, R.drawable.wood_icon);
			addStoreView(storePrimaryKey,building,lager);
		}
		scroll();
	}
}
