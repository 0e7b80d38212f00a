/*
 * Shows a library building's knowledges as one list, each row marked as researching, learned or
 * available, and lets the player open a knowledge's details or start researching it. onResume
 * starts a thread whose only work is to post afterLoading to the UI thread. There initLayout
 * rebuilds the list and the loading screen is removed. Row clicks go to KnowledgeDetailListener,
 * and the research button goes to ResearchListener, which sends the request through a NetworkTask.
 * onPause cancels the countdown timers held by researching rows.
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
import com.dorrefen.lordsandknights.model.cached.BKServerKnowledge;
import com.dorrefen.lordsandknights.model.cached.BKServerKnowledge.BKServerKnowledgeOrder;
import com.dorrefen.lordsandknights.view.Item;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.KnowledgeAvailableItem;
import com.dorrefen.lordsandknights.view.KnowledgeDoneItem;
import com.dorrefen.lordsandknights.view.KnowledgeResearchingItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class LibraryActivity extends BuildingdetailActivity {
	/**
	 * Log tag handed to the NetworkTask that ResearchListener starts.
	 */
	private final String LOG = LibraryActivity.class.getSimpleName();

	/**
	 * Holds the rows built by initLayout and stays null until the first layout is built, which is
	 * why stopTimers checks it before looping.
	 */
	private ItemList knowledgesView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This lookup finds the scroller in whatever content view is current, and initLayout looks
		// it up again after it replaces the layout.
		scroller = (ScrollView)this.findViewById(R.id.scroller);
		// The thread does no work of its own. It only calls loadView, which moves the layout work
		// onto the UI thread because views may only be touched there.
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
		// Researching rows run countdown timers, and they are cancelled here so they stop ticking
		// while the screen is hidden.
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
		// Setting the content view again gives a fresh, empty ItemList on every resume, so rows
		// from an earlier pass are never added twice.
		this.setContentView(R.layout.building_detail_library);
		scroller = (ScrollView)this.findViewById(R.id.scroller);
		
		super.mainView();
		
		// The building of the same type in the current habitat, used both to decide withAction and
		// to pick the icon passed to the detail listeners.
		BKServerBuilding curHabitatBuilding = BuildingUtils.getBuilding(habitat, BuildingUtils.getType(building));
		/**
		 * decide if player 'here' or 'no own habitat' link
		 */
		boolean withAction; 
		// True only when the building being shown is the current habitat's own building of that
		// type, and only then can research be started or running orders be shown as such.
		withAction = (building.primaryKey == curHabitatBuilding.primaryKey ? true : false);
		
		knowledgesView = (ItemList)findViewById(R.id.building_knowledge_list);

		List<Integer> habitatKnowledgeIds = building.knowledgeFactoryArray;		
		// Resolves the ids this building can teach into knowledge objects from the session-wide
		// dictionary.
		List<BKServerKnowledge> knowledges = CollectionUtils.collect(BKServerSession.knowledgesDictionary, habitatKnowledgeIds);		
		List<BKServerKnowledgeOrder> habitatKnowledgeOrders = habitat.getHabitatKnowledgeOrderArray();
				
		// Sorts the knowledges by their order property so the rows follow the game's fixed
		// sequence.
		CollectionUtils.sort(knowledges, "order");
		
		Map<Integer, BKServerKnowledgeOrder> orderMap = new HashMap<Integer, BKServerKnowledgeOrder>();
		
		// Indexes the habitat's running orders by primary key, which the loop below matches
		// against knowledge.primaryKey. A second order with the same key replaces the first.
		for (BKServerKnowledgeOrder order : habitatKnowledgeOrders) {
			orderMap.put(order.getPrimaryKey(), order);
		}
		
		for (BKServerKnowledge knowledge : knowledges) {
			//Researching knowledge 
			if (orderMap.containsKey(knowledge.primaryKey) && withAction) {
				// Reached only with withAction. On a foreign building, a knowledge that has an
				// open order drops through to the learned check or else shows as available.
				Item researchingItem = new KnowledgeResearchingItem(this, knowledge, orderMap.get(knowledge.primaryKey), habitat, act, withAction);
				// The icon of the building type is passed in the backid slot of the listener.
				researchingItem.setOnClickListener(new KnowledgeDetailListener(knowledge,act,BuildingUtils.getResources(BuildingUtils.getType(curHabitatBuilding)).icon));
				knowledgesView.addView(researchingItem);
			}	
			else if (habitat.getHabitatKnowledgeArray().contains(knowledge.primaryKey)) {	//Learned knowledge
				Item doneKnowledge = new KnowledgeDoneItem(this, knowledge);
				doneKnowledge.setOnClickListener(new KnowledgeDetailListener(knowledge,act,BuildingUtils.getResources(BuildingUtils.getType(curHabitatBuilding)).icon));				
				knowledgesView.addView(doneKnowledge);
			}
			else { //Available knowledge
				KnowledgeAvailableItem availableKnowledge = new KnowledgeAvailableItem(this, knowledge, withAction);
				// The research button gets a listener only when the habitat can pay for the
				// knowledge and withAction holds. Otherwise pressing it does nothing.
				if (ResourceUtils.hasResources(habitat, knowledge, 0) && withAction) {
					availableKnowledge.action.setOnClickListener(new ResearchListener(knowledge,backid));
				}
				availableKnowledge.setOnClickListener(new KnowledgeDetailListener(knowledge,act,BuildingUtils.getResources(BuildingUtils.getType(curHabitatBuilding)).icon));
				knowledgesView.addView(availableKnowledge);
			}
		}		
		// Restores the scroll position once every row is in place.
		scroll();
	}
	
	/**
	 * Starts research of one knowledge on the server for habitatId.
	 */
	private class ResearchListener implements View.OnClickListener {
		private BKServerKnowledge knowledge;
		private int id;
		public ResearchListener(final BKServerKnowledge knowledge, int backid) {
			super();
			this.knowledge = knowledge;
			this.id = backid;
		}

		public void onClick(View v) {
			final Bundle extras = new Bundle();
			extras.putInt("habitatID", habitatId);
			extras.putInt("Building", buildingOrder);
			// Stores the current scroll offset so the reloaded screen can return to the same
			// place.
			extras.putInt("scrollY", scroller.getScrollY());
			extras.putInt("backid", id);
			act.showLoadingScreen(v.getContext());
			act.setLoadFromServerText();
			// Shows the loading screen first, then hands the extras, this class and act's progress
			// dialog to the NetworkTask, which runs doNetwork.
			new BKTabTitleBarActivity.NetworkTask(extras, LibraryActivity.class,true,act.getProgressDialog(),LOG) {
				@Override
				protected void doNetwork() throws MalformedURLException,IOException, JSONException, NoConnectionToServerException, SessionTimeOutException, InternalErrorException, InvalidLoginException, LostAllHabitatException {				
					String success = ConnectionManager.researchKnowledgeAction(habitatId, knowledge.primaryKey);
					// Any non-empty reply from the server is treated as an error and rethrown as a
					// JSONException, so the NetworkTask's error handling deals with it.
					if(!success.equals("")){
						throw new JSONException(success);
					}
				}
			}.execute();
		}
	}
	
	/**
	 * Cancels the countdown timer of each researching row that has one. The null and zero-child
	 * checks cover a pause before the first layout.
	 */
	private void stopTimers() {
		if(knowledgesView != null && knowledgesView.getChildCount() > 0){
			for (int i=0; i<knowledgesView.getChildCount(); i++) {
			
				// Matches only views whose runtime class has exactly the simple name
				// KnowledgeResearchingItem, so the cast below cannot fail.
				if (knowledgesView.getChildAt(i).getClass().getSimpleName().equals(KnowledgeResearchingItem.class.getSimpleName())) {
					KnowledgeResearchingItem order = (KnowledgeResearchingItem)knowledgesView.getChildAt(i);
					if(order.getCountDownTimer() != null){
						order.getCountDownTimer().cancel();
					}
				}
			}
		}
	}
	
	/**
	 * Opens KnowledgeActivity for one knowledge. The backid it receives is passed on to that
	 * screen.
	 */
	public class KnowledgeDetailListener implements View.OnClickListener {		
		private BKServerKnowledge knowledge;
		private BKGameUIActivity activity;
		private int id;
		
		public KnowledgeDetailListener(final BKServerKnowledge knowledge,final BKGameUIActivity activity, int backid) {
			super();
			this.knowledge = knowledge;
		    this.activity = activity;
		    this.id = backid;
		}
		
		public void onClick(View v) {
			// Saves the scroll position before leaving so this list can be restored on return.
			saveScrollPos();
			final Bundle extras = new Bundle();
			extras.putInt("habitatID", habitatId);
			extras.putInt("Knowledge", knowledge.primaryKey);
			extras.putInt("backid", id);
		
			final Intent myIntent = new Intent(activity, KnowledgeActivity.class);
			myIntent.putExtras(extras);
			// The intent is pushed onto the activity's stack before it is shown, so back
			// navigation can return here.
			activity.getStack().pushStackEntry(myIntent);
			activity.showActivity(myIntent);
		}
	}
}
