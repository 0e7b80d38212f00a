/*
 * Shows the missions of a building for the current habitat, and marks which ones are running and
 * which can be started. onResume starts a thread that only posts afterLoading to the UI thread.
 * There, initLayout inflates the tavern layout, builds one row per mission of the building sorted
 * by "order", and the loading screen is then removed. Running missions get a MissionRunningItem;
 * the others get a MissionAvailableItem whose action button starts the mission through
 * ExecuteListener and a server call. Tapping any row opens MissionActivity through
 * MissionViewListener, and onPause cancels the countdown timers of the running rows.
 */
package com.dorrefen.lordsandknights.activities.buildingdetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.activities.BKGameUIActivity;
import com.dorrefen.lordsandknights.activities.BKTabTitleBarActivity;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.LostAllHabitatException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.helper.BuildingUtils;
import com.dorrefen.lordsandknights.helper.CollectionUtils;
import com.dorrefen.lordsandknights.helper.ResourceUtils;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.cached.BKServerBuilding;
import com.dorrefen.lordsandknights.model.cached.BKServerMission;
import com.dorrefen.lordsandknights.view.Item;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.MissionAvailableItem;
import com.dorrefen.lordsandknights.view.MissionRunningItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Displaying the missions
 */
public class TavernActivity extends BuildingdetailActivity {
	// debugging
	private final String LOG = LibraryActivity.class.getSimpleName();

	/** for displaying the missions */
	private ItemList missionsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This lookup runs before the layout is rebuilt; initLayout looks the scroller up again
		// after setContentView and replaces this value.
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
	protected void onPause() {
		super.onPause();
		// Running rows own countdown timers, and cancelling them here stops them ticking while the
		// activity is not in front.
		stopTimers();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/** loading screen thread: builds the layout on the UI thread */
	public void loadView() {
		// Layout work has to run on the UI thread, so the background thread only hands
		// afterLoading over to it.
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
		setContentView(R.layout.building_detail_tavern);

		// define parent scroll view
		this.scroller = (ScrollView) findViewById(R.id.scroller);

		// define the title and infoview at the top
		super.mainView();

		// The habitat's own building of the same type supplies the icon resource that both row
		// listeners pass on as the back id for MissionActivity.
		BKServerBuilding curHabitatBuilding = BuildingUtils.getBuilding(habitat, BuildingUtils.getType(building));

		// get all views and potentially actions
		boolean withAction = true;

		/***** Missions *****/
		// find list for missions
		this.missionsView = (ItemList) findViewById(R.id.building_missions);

		// get all possible missions out of the building
		List<Integer> missionIds = this.building.missionFactoryArray;
		// missionFactoryArray lists mission ids, and collect looks each of them up in the
		// session-wide mission dictionary.
		List<BKServerMission> missions = CollectionUtils.collect(BKServerSession.missionsDictionary, missionIds);

		// find current running missions for this town
		List<BKServerMission> runnings = habitat.getHabitatMissionArray();

		// sort missions
		CollectionUtils.sort(missions, "order");
		
		// create a map of all currently running missions
		Map<Integer, BKServerMission> runningMap = new HashMap<Integer, BKServerMission>();
		for (BKServerMission running : runnings) {
			// The map is keyed by the mission id of each running entry, so the loop below can find
			// an entry by the mission's primary key. If two running entries share an id, only the
			// last one stays in the map.
			runningMap.put(running.getMissionId(), running);
		}
		
		// This is true only when the habitat's building dictionary holds this building's primary
		// key. It gates the row actions, so for a building the habitat lacks, the missions are
		// listed but cannot be started.
		boolean isAvailableBuilding = CollectionUtils.containsKey(habitat.getHabitatBuildingDictionary().keySet(), this.building.primaryKey);
		
		// run through with possible and create views for each mission
		for (BKServerMission mission : missions) {
			// check if in running set
			if (runningMap.containsKey(mission.getPrimaryKey()) && withAction) {
				// z becomes the action flag of the running row; it is false when the habitat does
				// not have the building.
				boolean z = withAction && isAvailableBuilding;
				// add running view element
				Item view = new MissionRunningItem(this, mission, runningMap.get(mission.primaryKey), this.habitat, this.act, z);
				// add listener for onClick
				view.setOnClickListener(new MissionViewListener(mission, this.act, BuildingUtils.getResources(
                    BuildingUtils.getType(curHabitatBuilding)).icon));
				// add view to list
				this.missionsView.addView(view);
			} else {
				boolean z = withAction && isAvailableBuilding;
				// create possible view element
				MissionAvailableItem view =  new MissionAvailableItem(this, mission, z);
				// add listener for action button if it has units and enough resources
				if (ResourceUtils.hasUnits(habitat, mission) && ResourceUtils.hasEnoughResources(habitat, mission) && withAction && isAvailableBuilding) {
					// The button is wired only when the habitat has the units and resources the
					// mission needs and owns the building; otherwise a tap on it does nothing
					// here.
					view.action.setOnClickListener(new ExecuteListener(mission, this.backid));
				}
				// add listener for onClick
				view.setOnClickListener(new MissionViewListener(mission, this.act, BuildingUtils.getResources(
                    BuildingUtils.getType(curHabitatBuilding)).icon));
				// add view to list
				this.missionsView.addView(view);
			}
		}
		// start scrolling
		scroll();
	}

	/**
	 * Starts one mission on the server, and hands the saved habitat id, building order, scroll
	 * offset and back id to the network task together with TavernActivity.class.
	 */
	private class ExecuteListener implements View.OnClickListener {
		private BKServerMission mission;
		private int id;

		public ExecuteListener(BKServerMission m, int backid) {
			this.mission = m;
			this.id = backid;
		}

		public void onClick(View v) {
			// save data to bundle
			Bundle save = new Bundle();
			save.putInt("habitatID", habitatId);
			save.putInt("Building", buildingOrder);
			// The current scroll offset goes into the same bundle as the ids, so it is available
			// with them after the network call.
			save.putInt("scrollY", scroller.getScrollY());
			save.putInt("backid", this.id);
			
			act.showLoadingScreen(v.getContext());
			act.setLoadFromServerText();

			//start the connection
			new BKTabTitleBarActivity.NetworkTask(save, TavernActivity.class, true, act.getProgressDialog(), LOG) {
				@Override
				protected void doNetwork() throws MalformedURLException, SocketException, IOException, JSONException,
						NoConnectionToServerException, SessionTimeOutException, InternalErrorException,
						InvalidLoginException, LostAllHabitatException {
					String success = ConnectionManager.executeMissionAction(habitatId, ExecuteListener.this.mission.primaryKey);
					// Any non-empty reply from the server is thrown as a JSONException carrying
					// that text, so a failed mission start leaves doNetwork with an exception
					// instead of returning normally.
					if (!success.equals(""))
						throw new JSONException(success);
				}
			}.execute();
		}
	}

	/**
	 * Opens the detail screen of one mission; resid is the icon resource id, which is passed to
	 * that screen as its back id.
	 */
	public class MissionViewListener implements View.OnClickListener {
		private BKServerMission pMission;
		private BKGameUIActivity act;
		private int resid;

		public MissionViewListener(BKServerMission mission, BKGameUIActivity act, int id) {
			this.pMission = mission;
			this.act = act;
			this.resid = id;
		}

		public void onClick(View v) {
			// The scroll position is saved before the new screen is pushed onto the activity stack
			// and shown.
			act.saveContextScrollPosition();
			Bundle extras = new Bundle();
			extras.putInt("Mission", pMission.primaryKey);
			extras.putInt("backid", resid);

			Intent intent = new Intent(act, MissionActivity.class);
			intent.putExtras(extras);
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);
		}
	}

	private void stopTimers() {
		// loop through missions to look for running missions
		if (this.missionsView != null && this.missionsView.getChildCount() > 0) {
			for (int i = 0; i < this.missionsView.getChildCount(); i++) {
				// Rows are matched by simple class name, so only rows whose class is named exactly
				// MissionRunningItem are cast. Available rows, and any subclass with another name,
				// are skipped.
				if (this.missionsView.getChildAt(i).getClass().getSimpleName().equals(
						MissionRunningItem.class.getSimpleName())) {
					MissionRunningItem order = (MissionRunningItem) missionsView.getChildAt(i);
					if (order.getCountDownTimer() != null) {
						order.getCountDownTimer().cancel();
					}
				}
			}
		}
	}
}
