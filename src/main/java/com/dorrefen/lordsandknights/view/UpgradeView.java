/*
 * Builds a row for one building level: the level number, its wood, stone and ore costs, a people
 * cost when the level adds volume, and the build duration. A build button appears only when this
 * level is the habitat's next upgrade, and it gets a click listener only when the habitat can pay
 * for it. The nested listener checks the habitat's upgrade queue. If the queue is below the
 * session's boundary, it sends the upgrade request at once. If the queue is full, it offers a paid
 * extra slot. That offer leads to a paid upgrade when the player has enough gold, or to a shop
 * prompt when not.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.JsonProcessor;
import com.dorrefen.lordsandknights.activities.BKGameUIActivity;
import com.dorrefen.lordsandknights.activities.BKTabTitleBarActivity;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.LostAllHabitatException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.helper.BuildingUtils;
import com.dorrefen.lordsandknights.helper.ResourceUtils;
import com.dorrefen.lordsandknights.helper.StringUtils;
import com.dorrefen.lordsandknights.market.ShopActivity;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.cached.BKServerBuilding;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class UpgradeView extends Item{
	
	/**
	 * Log tag handed to the NetworkTask in upgradeNow.
	 */
	private static String LOG = UpgradeView.class.getSimpleName();
	/**
	 * Static, so every UpgradeView shares one value: the icon of the most recently built view,
	 * which buyGold later sends to the shop as "backid".
	 */
	static int imageResId;
	
	/**
	 * Keys into a building's buildResourceDictionary; the constructor reads entries 1 to 3 for the
	 * cost captions.
	 */
	public static int WOOD   =  1;
	public static int STONE  =  2;
	public static int ORE    =  3;
	public static int PEOPLE =  4;
	public static int COPPER =  5;
	public static int SILVER =  6;

	private ImageView action;

	private UpgradeBuildingListener listen;

	public UpgradeView(	Context context, 
			BKServerBuilding curbuilding, 
			BKServerBuilding building,
			BKServerHabitat habitat,
			final BKGameUIActivity act) {
		super(context);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		params.setMargins(margin, margin, margin, margin);
		setLayoutParams(params);

		LinearLayout topBottom = new LinearLayout(context);
		topBottom.setOrientation(LinearLayout.VERTICAL);
		setFillWrap(topBottom);

		TextView head = new TextView(context);
		head.setText(context.getString(R.string.level)+" "+building.level);
		head.setTextAppearance(context, R.style.TextNormal);
		topBottom.addView(head);
		
		LinearLayout costs = new LinearLayout(context);
		// Fixed view id for the costs row.
		costs.setId(2);
		costs.setOrientation(LinearLayout.HORIZONTAL);
		costs.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		
		
		// icon
		BKServerBuilding.Type type = BuildingUtils.getType(building);
		imageResId = BuildingUtils.getResources(type).icon;
		
		List<View> l = new ArrayList<View>();
		// Keys WOOD, STONE and ORE must be present in buildResourceDictionary, or toString on the
		// missing value throws.
		l.add(new Captionimage(context, R.drawable.wood_icon, building.buildResourceDictionary.get(WOOD).toString()));
		l.add(new Captionimage(context, R.drawable.stone_icon, building.buildResourceDictionary.get(STONE).toString()));
		l.add(new Captionimage(context, R.drawable.ore_icon, building.buildResourceDictionary.get(ORE).toString()));
		
		// The people cost caption is added only for levels with a positive volumeAmount.
		if(building.volumeAmount>0){
			Integer people = BuildingUtils.getPeopleAmount(building); 
				l.add(new Captionimage(context, R.drawable.people_icon, String.valueOf(people)));
		}

		l.add(new CaptionimageSmalltext(context, R.drawable.duration, StringUtils.formatSecs(building.buildDuration)));

		for(View view : l){
			// Weight 1 on every caption gives each cost an equal share of the row's width, whether
			// there are four captions or five.
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			costs.addView(view);
		}
		
		topBottom.addView(costs);
		super.addView(topBottom);
		
	
	       // Primary key of the level the habitat would build next; comparing it with this level's
	       // key decides whether the button is shown.
	       int nextBuildingID = BuildingUtils.nextUpgradePk(habitat, building);
		
			// build button only when this level is the next upgrade
			if(nextBuildingID == building.primaryKey){
				action = new ActionView(context);
				action.setImageResource(R.drawable.build);				
				// Without enough resources the button is still added but has no listener, so
				// tapping it does nothing.
				if(ResourceUtils.hasResources(habitat, BKServerSession.buildingsDictionary.get(building.primaryKey), curbuilding.volumeAmount)){
					listen = new UpgradeBuildingListener(habitat, false, building.primaryKey, building.order, act);
					action.setOnClickListener(listen);
				}
				super.addView(action);
			}
		}
	
	/**
	 * Upgrade Listener, so an upgrade can be done 
	 *
	 */
	public static class UpgradeBuildingListener implements View.OnClickListener{
		
		BKServerHabitat habitat;
		Integer upgradePk;
		private Integer order;
		BKGameUIActivity act;
		private Boolean paymentGranted;
		
		private BKServerBuilding dependentFactory;

		/**
		 * paymentGranted2 only fills the paymentGranted field; the upgrade calls take their
		 * payment flag as a separate argument.
		 */
		public UpgradeBuildingListener(BKServerHabitat habitat, Boolean paymentGranted2, Integer upgradePk, Integer BuildingOrder, BKGameUIActivity act){
			super();
			this.habitat = habitat; 
			this.setPaymentGranted(paymentGranted2);
			this.upgradePk = upgradePk;
			this.order = BuildingOrder;
			this.act = act;
			this.dependentFactory = null;
		}

		@Override
		public void onClick(View v) {
			
			// The clicked view's context must be a BKTabTitleBarActivity.
			BKTabTitleBarActivity activity = (BKTabTitleBarActivity)v.getContext();
			
			int maxListLength = BKServerSession.defaultValues.getHabitatBuildingUpgradeListBoundary();
			BKServerBuilding bd = BKServerSession.buildingsDictionary.get(upgradePk);
			
			// With a boundary of 2 and two queued upgrades, size 2 >= 2, so the player is asked to
			// pay for an extra slot instead of upgrading directly.
			if(habitat.habitatBuildingUpgradeArray.size() >= maxListLength){
				upgradeUpgradeList(activity, bd);
			} else {
				upgradeNow(false, activity);
			}
			
		}

		/**
		 * Ties the listener to another building and replaces the order sent in the request bundle
		 * with that building's order.
		 */
		public void setFactory(BKServerBuilding factory) {
			this.dependentFactory = factory;
			this.order = dependentFactory.order;
		}
		
		public void upgradeNow(boolean paymentGranted2, final BKTabTitleBarActivity activity){
		
			// Habitat id, building order and, when a scroller exists, its scroll position go into
			// the bundle given to the NetworkTask.
			final Bundle bundle = new Bundle();
			bundle.putInt("habitatID", habitat.getId());
			bundle.putInt("Building", order);

			if(activity.scroller != null){
				bundle.putInt("scrollY", activity.scroller.getScrollY());
			}
		
			// Here the parent of the calling activity is used as the game activity; this local act
			// hides the act field within this method.
			final BKGameUIActivity act = (BKGameUIActivity)activity.getParent();

			act.showLoadingScreen(activity);
			act.setLoadFromServerText();
			
			activity.new NetworkTask(bundle, activity.getClass(), true, act.getProgressDialog(), LOG) {
				@Override
				protected void doNetwork() throws MalformedURLException, IOException, JSONException, NoConnectionToServerException, SessionTimeOutException, InternalErrorException, InvalidLoginException, LostAllHabitatException {
					
					// The payment flag is the method argument, so a direct upgrade sends false and
					// a confirmed extra slot sends true.
					int ret = ConnectionManager.upgradeBuilding(UpgradeBuildingListener.this.habitat.getId(), paymentGranted2, UpgradeBuildingListener.this.upgradePk);
					
					// A return value of -1 is turned into a JSONException that carries the
					// server's last error message, so the NetworkTask sees the failure.
					if (ret == -1)
						throw new JSONException(JsonProcessor.getLastErrorMessage());
				
				}
			}.execute();
		}
		
		/**
		 * Shows the cost next to the player's current gold; confirming opens the shop.
		 */
		public void buyGold(BKTabTitleBarActivity activity, BKServerBuilding bd){
			final BKServerBuilding fBd = bd;
			Integer gold = BKServerSession.player.getGold();
	
			String message = activity.getString(R.string.You_need_pd_but_have_only_pd_Do_you_want_to_buy_more_ps, fBd.buildSpeedupCost, gold);
			String title = activity.getString(R.string.Not_enough_gold);
			
			activity.showDialog(title, message, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Uses the act field set in the constructor, so the listener must have been
					// built with a non-null activity.
					act.setLastScrollY();
					Intent intent = new Intent(act, ShopActivity.class);
					Bundle bni = new Bundle();
					bni.putInt("backid", imageResId);
					intent.putExtras(bni);

					// The shop intent is pushed onto the activity stack before being shown, so it
					// becomes the current entry.
					act.getStack().pushStackEntry(intent);
					act.showActivity(intent);
				}
			});
			
		}
		
		public void upgradeUpgradeList(final BKTabTitleBarActivity activity, final BKServerBuilding bd){
			
		 	final String title = activity.getString(R.string.Additional_upgrade_slot);
		 	Integer gold = BKServerSession.player.getGold();
		 	
		 	String message = activity.getString(R.string.Your_building_upgrade_queue_is_full_An_additional_slot_costs_pd_ps_You_have_pd_ps, bd.buildSpeedupCost, activity.getString(R.string.Gold), gold, activity.getString(R.string.Gold));
		 	
		 	activity.showDialog(title, message, new DialogInterface.OnClickListener() {
	 			@Override
	 			public void onClick(DialogInterface dialog, int which) {
	 				// Gold is read again when the dialog is confirmed. For example, 50 gold
	 				// against a cost of 100 leads to the shop prompt, while 150 leads to a paid
	 				// upgrade.
	 				if(BKServerSession.player.getGold() < bd.buildSpeedupCost){
 						UpgradeBuildingListener.this.buyGold(activity, bd);
	 				} else {
	 					UpgradeBuildingListener.this.upgradeNow(true, activity);
	 				}
	 			}	
	 		});
		} 		

		/**
		 * @return the paymentGranted
		 */
		public Boolean getPaymentGranted() {
			return paymentGranted;
		}

		/**
		 * @param paymentGranted the paymentGranted to set
		 */
		public void setPaymentGranted(Boolean paymentGranted) {
			this.paymentGranted = paymentGranted;
		}
 	}

	/**
	 * @return the listener
	 */
	public UpgradeBuildingListener getBuildListener() {
		return listen;
	}
}
