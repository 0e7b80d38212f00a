/*
 * Shows a building detail with one store line that compares the habitat's people with the
 * building's store amount. onResume starts a thread that only posts afterLoading back to the UI
 * thread. afterLoading builds the layout there and then removes the loading screen.
 */
package com.dorrefen.lordsandknights.activities.buildingdetail;

import android.os.Bundle;
import android.widget.ScrollView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.view.Item;
import com.dorrefen.lordsandknights.view.Resourcestore;

public class FarmActivity extends BuildingdetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		scroller = (ScrollView) findViewById(R.id.scroller);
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

	public void loadView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				afterLoading();
			}
		});
	}

	public void afterLoading() {
		initLayout();

		act.destroyLoadingScreen();
	}

	/**
	 * Initialize all Views and so forth needed to display the layout correctly.
	 */
	private void initLayout() {
		setContentView(R.layout.building_detail_simple);
		// Looked up again because setContentView replaced the hierarchy that onResume searched.
		scroller = (ScrollView) findViewById(R.id.scroller);

		// Takes the habitat resource entry under key 4 as the current amount and
		// building.storeAmount as the limit.
		Item resource	= new Resourcestore(this, (habitat
				.getHabitatResourceDictionary().get(4)).getAmount(), building.storeAmount, R.string.People,
				R.drawable.people_icon);
		addBuildingView(building, resource);

		scroll();
	}
}
