/*
 * Shows the current habitat's buildings as a list and a section of running upgrades with the time
 * the last one completes. Each building gets an upgrade action only when it can be upgraded and
 * afforded. onResume starts a thread that only posts afterLoading to the UI thread; afterLoading
 * rebuilds the layout in initLayout and then removes the parent's loading screen. onPause cancels
 * the upgrade countdowns, unbinds the views and shows the loading screen again. An upgrade click
 * either sends the request at once or, when the queue is full, offers a paid extra slot, and goes
 * to the shop when gold is short.
 */
package com.dorrefen.lordsandknights.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.JsonProcessor;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.LostAllHabitatException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.helper.BuildingUtils;
import com.dorrefen.lordsandknights.helper.CollectionUtils;
import com.dorrefen.lordsandknights.helper.ResourceUtils;
import com.dorrefen.lordsandknights.market.ShopActivity;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.BuildingUpgrade;
import com.dorrefen.lordsandknights.model.cached.BKServerBuilding;
import com.dorrefen.lordsandknights.model.cached.BKServerThing;
import com.dorrefen.lordsandknights.utils.HabitatUtils;
import com.dorrefen.lordsandknights.view.BuildingItem;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.UpgradingBuildingItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class BuildingsOverview extends BKTabTitleBarActivity {
	
	/**
	 * Parent that owns the title bar, loading screen and activity stack; onCreate casts
	 * getParentActivity to it, so this activity must run inside a BKGameUIActivity.
	 */
	private BKGameUIActivity act;
	private final String LOG = BuildingsOverview.class.getSimpleName();
	/**
	 * Holds the running-upgrade items; it is assigned only when the habitat had upgrades, so
	 * stopTimers treats null as nothing to cancel.
	 */
	private ItemList upgradesView;
	
	private BKServerHabitat habitat;
	/**
	 * Touch listeners keyed by building order, filled while the building list is built so each
	 * running-upgrade item can reuse the listener of its target building.
	 */
	private HashMap<Integer, BuildingItem.ViewBuildingListener> buildingListeners;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		act = (BKGameUIActivity)this.getParentActivity();
		act.makeBottomBarVisible();
		closeKeyboardForParent();
		
		buildingListeners = new HashMap<Integer, BuildingItem.ViewBuildingListener>();
		
		// Retrieve the Y-Position of the current Scroll view
		this.yPosition = getIntent().getIntExtra("scrollY", 0);
		
		// get the current habitat
		habitat = GlobalHelper.currentHabitat;
	
		// Init title bar with the buildings and troops buttons
		act.initTitleBar(HabitatUtils.getHabitatName(habitat, this), true);
		act.showTitleBarButtons(2);
		act.changeIcons(R.drawable.buttonbuidings, R.drawable.buttontroops);
		// The left button returns to the previous view.
		act.getTitleBarLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.switchBackToLastView();
			}
		});

		act.getTitleBarRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save the scroll offset before leaving, then push the unit view onto the stack
				// before showing it, so coming back can restore both.
				act.setLastScrollY();;
				Intent intent = new Intent(act, BKUnitViewActivity.class);
				act.getStack().pushStackEntry(intent);
				act.showActivity(intent);
			}
		});

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Thread to load the view
		Thread backgroundThread = new Thread(new Runnable() {
		  public void run() {			
			  loadView();
		  }
		});
		// This scroll() call may run before initLayout sets the new scroll view; it does nothing
		// while scroller is null, and initLayout calls scroll() again at its end.
		backgroundThread.start();
		
		// Scroll to the last position
		this.scroll();
	}
	
	/** 
	 * Scrolls to the last saved position.
	 */
	public void scroll() {
		// Posting defers the scroll until the view's queued work, including pending layout, has
		// run.
		if(scroller != null)
			scroller.post(new Runnable() {
				public void run() {
					scroller.scrollTo(0, yPosition);
				}
			});
	}

	@Override
	protected void onStart(){
		super.onStart();
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Cancel the countdowns first, then release the scroll view's contents, and show the
		// loading screen that afterLoading removes on the next resume.
		stopTimers();
		unbind(findViewById(R.id.scroller));
		act.showLoadingScreen(this);
	}

	/**
	 * Posts the view initialisation to the UI thread.
	 */
	public void loadView() {
		runOnUiThread(new Runnable() { 
			  public void run() { 
				  afterLoading();
			  }
		});
	}
	
	/**
	 * Init view in main thread. 
	 */
	public void afterLoading() {
		initLayout();	
		act.destroyLoadingScreen();
	}
	
	/**
	 * Inits content.
	 */
	private void initLayout() {
		// Each call replaces the whole content view, so both item lists start empty on every
		// resume.
		setContentView(R.layout.buildings_overview);

		scroller = (ScrollView) findViewById(R.id.scroller);
		
		ItemList items = (ItemList)findViewById(R.id.building_list);
		
		// sort the buildings by order
		List<BKServerBuilding> buildings = CollectionUtils.collect(BKServerSession.buildingsDictionary, (habitat.getHabitatBuildingDictionary().keySet()));
		// The buildings are looked up in the session dictionary by the keys of the habitat's own
		// building dictionary, then sorted in place by order, which is also the key of
		// buildingListeners.
		CollectionUtils.<BKServerBuilding>sort(buildings, "order");
		
		// iterate over all buildings on this habitat and display them
		for(BKServerBuilding b : buildings) {
			// The next-level key selects thing from buildingsDictionary; thing is null when no
			// further level exists, and then the action button is removed.
			Integer nextUpgradePk = BuildingUtils.nextUpgradePk(habitat, b); 
			// A null entry in the list is replaced by the dictionary entry just below the
			// next-level key; for example, next key 12 gives entry 11.
			BKServerBuilding building = b != null ? b
					: BKServerSession.buildingsDictionary.get(nextUpgradePk.intValue() - 1);
			
			// the next building type or null, if upgrades are exhausted
			BuildingItem item = new BuildingItem(this, building, habitat);
			BKServerThing thing = BKServerSession.buildingsDictionary.get(nextUpgradePk);
			
			// The click listener is attached only when the building is upgradeable and a next
			// level exists. The habitat must also hold the resources for both the current entry
			// and the next level, each checked with volumeAmount.
			if (BuildingUtils.isUpgradeable(building)  &&
					ResourceUtils.hasResources(habitat, BKServerSession.buildingsDictionary.get(building.primaryKey), building.volumeAmount) &&
					thing != null &&
					ResourceUtils.hasResources(habitat, thing, building.volumeAmount)) {
				item.action.setOnClickListener(createUpgradeListener(habitat.getId(), nextUpgradePk));
			}
			if(thing == null){
				item.removeButton();
			}
			
			BuildingItem.ViewBuildingListener listen = new BuildingItem.ViewBuildingListener(building,
					habitat, 
					act,
					true, 
					R.drawable.buttonbuidings);
			// Keyed by order, so a later building with the same order replaces the earlier
			// listener.
			buildingListeners.put(building.getOrder(), listen);
			
			item.setOnTouchListener(listen);
			items.addView(item);
		}
		
		// display the running upgrades, if there are any
		if (!habitat.habitatBuildingUpgradeArray.isEmpty()){
			upgradesView = (ItemList)findViewById(R.id.upgrade_list);
			// The habitat's own list is reordered in place, earliest completion first, so the
			// items appear in finishing order.
			sortUpgrades(habitat.habitatBuildingUpgradeArray);
			for(BuildingUpgrade upgrade : habitat.habitatBuildingUpgradeArray) {
				UpgradingBuildingItem item = new UpgradingBuildingItem(this,
						upgrade,
						habitat,
						habitat.couldFinishUpgrade(upgrade), 
						act);

				Integer buildingId = upgrade.buildingTargetID;
				
				BKServerBuilding building = BKServerSession.buildingsDictionary.get(buildingId);
				
				// If no listed building has this target's order, the map returns null and the item
				// gets no touch listener.
				item.setOnTouchListener(buildingListeners.get(building.getOrder()));
				
				upgradesView.addView(item);
			}
			
			// Get the upgrade that completes last
			BuildingUpgrade lastUpgrade = Collections.max(habitat.habitatBuildingUpgradeArray, new Comparator<BuildingUpgrade>() {
				@Override
				public int compare(final BuildingUpgrade upgrade1,
						final BuildingUpgrade upgrade2) {
					return upgrade1.complete.compareTo(upgrade2.complete);
				}
			});
			
			// Display the completion time of the last upgrade
			TextView lastUpgradeView = (TextView) findViewById(R.id.last_upgrade_done);
			
			// Format the date of last upgrade
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
			
			// The pattern gives a two-digit day, month and year, then 24-hour time, and the result
			// is inserted into the localized string.
			lastUpgradeView.setText(getString(R.string.Last_upgrade_done_ps,dateFormat.format(lastUpgrade.complete)));
				
		}
		// no running upgrades: hide the upgrade section
		else {
			findViewById(R.id.upgrade_list).setVisibility(View.GONE);
			findViewById(R.id.upgrade_list_title).setVisibility(View.GONE);
			findViewById(R.id.last_upgrade_done).setVisibility(View.GONE);
		}
		
		// Restore the saved offset now that scroller refers to the new layout.
		scroll();
		
	}
	
	/**
	 * Cancels the countdown timer of each running-upgrade item; does nothing when upgradesView was
	 * never assigned or has no children.
	 */
	private void stopTimers(){
		if(upgradesView!=null && upgradesView.getChildCount()>0){
			// Cancel the countdown timers of the upgrade items
			for(int i = 0;i<upgradesView.getChildCount();i++){
				// The match is by simple class name, so only children whose runtime class is named
				// UpgradingBuildingItem are cast.
				if(upgradesView.getChildAt(i).getClass().getSimpleName().equals(UpgradingBuildingItem.class.getSimpleName())){
					UpgradingBuildingItem upgradingItem = (UpgradingBuildingItem)upgradesView.getChildAt(i);
					// if not null finish decrementations
					if(upgradingItem.getCountDownTimer() != null){
						upgradingItem.getCountDownTimer().cancel();
					}
				}
			}
		}
	}
	
	/**
	 * Orders upgrades by completion time in milliseconds, earliest first; completions at 1000 and
	 * 500 sort as 500, 1000.
	 */
	final Comparator<BuildingUpgrade> ORDER_FIFO_UPGRADELIST = new Comparator<BuildingUpgrade>() {

		@Override
		public int compare(final BuildingUpgrade e1, final BuildingUpgrade e2) {
			Long ob1 = new Long(e1.complete.getTime());
			Long ob2 = new Long(e2.complete.getTime());
			return ob1.compareTo(ob2);
		}
	};
	
	/**
	 * Sorts in place, so the habitat's upgrade list itself is reordered.
	 */
	private void sortUpgrades(List<BuildingUpgrade> list) {
		Collections.sort(list, ORDER_FIFO_UPGRADELIST);
	}
	
	/**
	 * Builds the click handler for one upgrade. The habitat id and next-level key are captured,
	 * and the habitat is looked up again from the player's dictionary at click time.
	 */
	private View.OnClickListener createUpgradeListener(final Integer habitatId, final Integer upgradePk) {
		return new View.OnClickListener() {
			// Set on each click and read by upgradeNow for the loading screen, so an upgrade
			// confirmed from a dialog uses the context of the click that opened it.
			private Context context;

			@Override
			public void onClick(View view) {
				context = view.getContext();
				final BKTabTitleBarActivity activity = (BKTabTitleBarActivity)view.getContext();
				final int maxListLength = BKServerSession.defaultValues.getHabitatBuildingUpgradeListBoundary();
				final BKServerHabitat habitat = BKServerSession.player.getHabitatDictionary().get(habitatId);
				final BKServerBuilding building = BKServerSession.buildingsDictionary.get(upgradePk);
				// A queue at or above the boundary, e.g. 2 of 2, asks for a paid extra slot; 1 of
				// 2 sends the upgrade at once without payment.
				if (habitat.habitatBuildingUpgradeArray.size() >= maxListLength) {
					upgradeUpgradeList(activity, building);
				} else {
					upgradeNow(false);
				}
			}
			public void upgradeNow(final boolean paymentGranted) {
				Bundle savedBundle = new Bundle();
				savedBundle.putInt("habitatID", habitatId);
				// The bundle handed to NetworkTask carries the habitat id and the current scroll
				// offset, together with BuildingsOverview as the target class.
				savedBundle.putInt("scrollY", scroller.getScrollY());
				
				// Show loading screen.
				act.showLoadingScreen(context);
				
				// Set the text for the loading screen.
				act.setLoadFromServerText();

				
				new NetworkTask(savedBundle,BuildingsOverview.class, true, act.getProgressDialog(), LOG) {								
					@Override
					protected void doNetwork() throws MalformedURLException, IOException, JSONException, NoConnectionToServerException, SessionTimeOutException,
							InternalErrorException, InvalidLoginException, LostAllHabitatException {
							int result = ConnectionManager
									.upgradeBuilding(habitatId, paymentGranted, upgradePk);
							// A result of -1 becomes a JSONException with the last message from
							// JsonProcessor, so it leaves doNetwork as one of the declared
							// failures.
							if (result == -1) throw new JSONException(JsonProcessor.getLastErrorMessage());
					}

				}.execute();					
			}
			
			public void buyGold(final BKTabTitleBarActivity activity, final BKServerBuilding building) {
				// The message sets the building's buildSpeedupCost against the player's current
				// gold.
				String message = activity.getString(R.string.You_need_pd_but_have_only_pd_Do_you_want_to_buy_more_ps,building.buildSpeedupCost, BKServerSession.player.getGold());
				String title = getResources().getString(R.string.Not_enough_gold);
				activity.showDialog(title, message, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Save the scroll position first
						saveScrollPos();
						// Switch to store activity
						Intent intent = new Intent(act, ShopActivity.class);
						Bundle bundle = new Bundle();
						// backid is the icon of the resources for this building's type.
						bundle.putInt("backid", BuildingUtils.getResources(BuildingUtils.getType(building)).icon);
						intent.putExtras(bundle);
						// Push the shop onto the stack before showing it, as the title bar buttons
						// do.
						act.getStack().pushStackEntry(intent);
						act.showActivity(intent);
					}					
				});
			}
			
			public void upgradeUpgradeList(final BKTabTitleBarActivity activity, final BKServerBuilding building) {
				// The extra slot is priced at the building's buildSpeedupCost.
				String message = activity.getString(R.string.Your_building_upgrade_queue_is_full_An_additional_slot_costs_pd_ps_You_have_pd_ps,
						building.buildSpeedupCost, activity.getString(R.string.Gold), BKServerSession.player.getGold(),
						activity.getString(R.string.Gold));
				activity.showDialog(getResources().getString(R.string.Additional_upgrade_slot), message, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Too little gold leads to buyGold, e.g. cost 30 with 20 gold; with 30
						// gold or more the upgrade is sent with paymentGranted true.
						if (BKServerSession.player.getGold() < building.buildSpeedupCost) {
							buyGold(activity, building);
						} else {
							upgradeNow(true);
						}
					}

			    });
			}

		};
	}
	
	public void saveScrollPos() {
		// Hands the current offset to the parent; skipped while no layout has set scroller.
		if (scroller != null) act.saveScrollPosition(scroller.getScrollY());
	}
}
