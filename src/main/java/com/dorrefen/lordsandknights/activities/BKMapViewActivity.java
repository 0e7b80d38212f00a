/*
 * Shows the game map and decides which habitat to select and where to centre it, using intent
 * extras, the parent activity's saved centre point and flags shared through GlobalHelper. onStart,
 * and then onResume, call setHabitat and initMap in that order. setHabitat picks the selection and
 * centre and builds the single BKMap from every player habitat's transits and external units.
 * initMap then positions the map. onPause stores the map's bounds centre in GlobalHelper and in
 * the parent, stops the map thread and unbinds the view, so the next resume reopens at that point.
 */
package com.dorrefen.lordsandknights.activities;

import android.app.ProgressDialog;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.map.BKMap;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerHabitatUnit;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.BKServerTransit;
import com.dorrefen.lordsandknights.utils.HabitatUtils;

import java.util.ArrayList;
import java.util.List;

public class BKMapViewActivity extends BKTabTitleBarActivity {

	private BKMap _map;
	private BKGameUIActivity act;
	/**
	 * Set by onResume and onRestart and cleared in onPause; onStart builds the title bar and map
	 * only while it is false.
	 */
	private boolean isInitialized;

	private Point center = null;
	/**
	 * Kept across pause and resume, so a selection survives leaving the map unless setHabitat
	 * replaces it.
	 */
	private BKServerHabitat selectedHabitat;

	ProgressDialog dialog;

	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isInitialized = false;
		// The parent must be a BKGameUIActivity, or this cast throws ClassCastException.
		act = (BKGameUIActivity) getParentActivity();

	}

	@Override
	protected void onResume() {
		super.onResume();
		isInitialized = true;
		// setHabitat must run before initMap, because it creates _map when it is null and sets
		// selectedHabitat, and initMap reads both.
		setHabitat();
		initMap();
		setContentView(_map);
		act.destroyLoadingScreen();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		isInitialized = true;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Coming back from stopped, onRestart has already set the flag, so setup is skipped here
		// and left to onResume.
		if (!isInitialized) {
			initTitleBar();

			setHabitat();

			initMap();

			setContentView(_map);
		}
		act.destroyLoadingScreen();
	}

	@Override
	protected void onPause() {
		super.onPause();

		System.gc();
		isInitialized = false;
		// The centre is read before the thread stops; setHabitat and initMap read the parent's
		// copy back to restore the position.
		GlobalHelper.lastMapPoint = _map.getBoundsCenter();
		act.setMapCenterPoint(_map.getBoundsCenter());
		// Cleared so that the next setHabitat takes the first branch unless a castle view sets the
		// flag again.
		GlobalHelper.backToClickedCastle = false;

		act.showLoadingScreen(this);
		_map.stopMapThread();
		unbind(_map);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void initTitleBar() {
		act.initMapTitleBar(HabitatUtils.getHabitatName(GlobalHelper.currentHabitat, this));
		act.getTitleBarLeftButton().setOnClickListener(mapButtonClickHandler);
		act.makeBottomBarVisible();
	}

	private View.OnClickListener mapButtonClickHandler = new View.OnClickListener() {

		public void onClick(View v) {
			GlobalHelper.backToClickedCastle = false;
			act.setCastleSelected(true);
			selectedHabitat = GlobalHelper.currentHabitat;
			_map.setSelectedHabitat(selectedHabitat);
			_map.centerOnHabitat(new Point(selectedHabitat.getMapX(), selectedHabitat.getMapY()));
		}
	};

	// set current habitat
	private void setHabitat() {

		// Bundle.getInt returns 0 for a missing key, so no extras and absent keys both leave key,
		// x and y at 0.
		Bundle extras = getIntent().getExtras();
		Integer habitatKey = 0;

		Integer x = 0;
		Integer y = 0;

		if (extras != null) {
			habitatKey = extras.getInt("id");
			x = extras.getInt("centerX");
			y = extras.getInt("centerY");

		}

		if (!GlobalHelper.backToClickedCastle) {

			if (act.getMapCenterPoint() != null) {
				center = act.getMapCenterPoint();
				if (GlobalHelper.selectedForeignHabitat != null) {
					selectedHabitat = GlobalHelper.selectedForeignHabitat;
				}
			}
			else if (selectedHabitat == null) {
				if (GlobalHelper.currentHabitat != null) {
					if (GlobalHelper.selectedForeignHabitat != null) {
						selectedHabitat = GlobalHelper.selectedForeignHabitat;
					}
					else {
						selectedHabitat = GlobalHelper.currentHabitat;
					}
				}
			}

		}
		else {
			if (act.getMapCenterPoint() != null) {
				center = act.getMapCenterPoint();
				// The centre is in pixels; back from a castle, the map returns to that castle.
				if (habitatKey != 0) {
					selectedHabitat = BKServerSession.map.getHabitatDictionaryForKey(habitatKey);
				}
			}
			else {
				// With no saved centre, the habitat comes from the extras key and the map centres
				// on centerX/centerY.
				selectedHabitat = BKServerSession.map.getHabitatDictionaryForKey(habitatKey);

				act.setCastleSelected(true);
				center = new Point(x, y);
			}
		}

		// The map is built once per activity instance; later calls only update its selection.
		if (_map == null) {

			List<BKServerTransit> transitsToRender = new ArrayList<BKServerTransit>();

			for (BKServerHabitat habitat : BKServerSession.player.getHabitatDictionary().values()) {
				transitsToRender.addAll(habitat.getHabitatTransitArray());
			}
			List<BKServerHabitatUnit> externalHabitatUnit = new ArrayList<BKServerHabitatUnit>();

			for (BKServerHabitat habitat : BKServerSession.player.getHabitatDictionary().values()) {
				externalHabitatUnit.addAll(habitat.getExternalHabitatUnitArray());
			}

			// For example, centerX=12 and centerY=7 with no habitat found give a blank habitat at
			// (12, 7), so that point is selected.
			if (x != 0 && selectedHabitat == null) {

				center = new Point(x, y);
				selectedHabitat = new BKServerHabitat();
				selectedHabitat.mapX = x;
				selectedHabitat.mapY = y;
			}

			_map = new BKMap(act, center, selectedHabitat, transitsToRender, externalHabitatUnit);

		}
		if (selectedHabitat != null) {
			_map.setSelectedHabitat(selectedHabitat);
			act.setMap(_map);
		}
	}

	public void initMap() {
		// A saved centre from the parent overrides any centre that setHabitat chose.
		if (act.getMapCenterPoint() != null) {
				center = act.getMapCenterPoint();
		}
		
		 if (center != null && selectedHabitat == null) {

		 _map.setBoundsCenter(center);
		 }
		 else if (selectedHabitat != null) {

		 // While the current habitat is unchanged, the map centres on the selection; after a
		 // change it keeps the known centre or the map's own bounds and then clears the flag.
		 if (!GlobalHelper.currentHabitatChanged) {

		 _map.setSelectedHabitat(selectedHabitat);
		 _map.centerOnHabitat(new Point(selectedHabitat.getMapX(), selectedHabitat
		 .getMapY()));
		 }
		 else {
		 if (center != null) {
		 _map.setBoundsCenter(center);

		 }
		 else if (_map.getBoundsCenter() == null) {
		 _map.setSelectedHabitat(selectedHabitat);
		 _map.centerOnHabitat(new Point(selectedHabitat.getMapX(), selectedHabitat
		 .getMapY()));
		 }
		 GlobalHelper.currentHabitatChanged = false;
		 }
		 }
		
		 else if (!GlobalHelper.currentHabitatChanged) {
				
					// Neither a selection nor a centre, so the map falls back to the player's own
					// habitat.
					_map.centerOnPlayerHabitat();
				
		
		 }

	}

}
