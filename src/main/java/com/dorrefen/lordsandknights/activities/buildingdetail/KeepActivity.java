/*
 * Builds the detail screen for a keep. It shows copper and silver stores with the market distance,
 * trade rows for copper and silver that open the exchange listener, the player's gold (which links
 * to the shop), and an editable habitat name. onResume starts a thread whose only job is to post
 * afterLoading back to the UI thread. afterLoading builds the layout and then removes the parent's
 * loading screen. onCreate clears the parent activity's edit-text fields, and onPause hides the
 * name field's keyboard and shows the bottom bar again.
 */
package com.dorrefen.lordsandknights.activities.buildingdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.enumerations.ResourceType;
import com.dorrefen.lordsandknights.helper.BuildingUtils;
import com.dorrefen.lordsandknights.market.ShopActivity;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.utils.HabitatUtils;
import com.dorrefen.lordsandknights.view.Captionimage;
import com.dorrefen.lordsandknights.view.EditBuildingname;
import com.dorrefen.lordsandknights.view.GoldAmount;
import com.dorrefen.lordsandknights.view.IconView;
import com.dorrefen.lordsandknights.view.Item;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.Marketdistance;
import com.dorrefen.lordsandknights.view.Resourcestore;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class KeepActivity extends BuildingdetailActivity {

	private EditBuildingname name;
	private CharSequence messageText;

	/* Life Cycle */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both edit-text fields held on the parent activity are cleared each time this screen is
		// created.
		act.editedText = "";
		act.additionaliEditedText = "";
	}

	@Override
	protected void onPause() {
		super.onPause();
		// name is only assigned once initLayout has run, so a pause before loading finishes must
		// skip the keyboard call.
		if (name != null) {
			closeKeyboardForItem(name.habitatEdit);
		}
		act.makeBottomBarVisible();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// initLayout repeats this lookup, because its setContentView replaces the view tree this
		// scroller came from.
		scroller = (ScrollView) findViewById(R.id.scroller);

		Thread backgroundThread = new Thread(new Runnable() {
			public void run() {
				KeepActivity.this.loadView();
			}
		});
		backgroundThread.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/* Loading */

	public void loadView() {
		// loadView runs on the background thread started in onResume, and Android views may only
		// be touched on the UI thread, so the layout work is posted here.
		runOnUiThread(new Runnable() {

			public void run() {
				KeepActivity.this.afterLoading();
			}
		});
	}

	public void afterLoading() {
		initLayout();
		act.destroyLoadingScreen();
	}

	/* Init */

	private void initLayout() {
		// The name field gets the "editedText" extra when present and otherwise the habitat's
		// name. With no extras, or extras lacking that key, getCharSequence yields null and the
		// habitat name is used, so messageText is never null below.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			messageText = bundle.getCharSequence("editedText");
			if (messageText == null) {
				messageText = HabitatUtils.getHabitatName(habitat, this);
			}

		} else {
			messageText = HabitatUtils.getHabitatName(habitat, this);
		}

		// setContentView must come before every findViewById call that follows.
		setContentView(R.layout.building_detail_keep);
		scroller = (ScrollView) findViewById(R.id.scroller);

		// The code pairs key 5 of the habitat resource dictionary with the Copper label and key 6
		// with Silver. Each amount is shown against building.storeAmount.
		Item copperstore = new Resourcestore(
				this,
				(habitat.getHabitatResourceDictionary().get(
						5)).getAmount(),
				building.storeAmount, R.string.Copper, R.drawable.copper_icon);
		Item silverstore = new Resourcestore(
				this,
				(habitat.getHabitatResourceDictionary().get(
						6)).getAmount(),
				building.storeAmount, R.string.Silver, R.drawable.silver_icon);
		Item distance = new Marketdistance(this, building);
		// Main Item
		super.mainView(copperstore, silverstore, distance);

		// Keeps tradeable goods
		ItemList goods = (ItemList) findViewById(R.id.building_tradeable_goods);
		// Each market rate entry is itself a map, which Trade reads at keys 1, 2 and 3.
		Item copper = new Trade(this, R.drawable.copper_icon, R.string.Copper,
				building.marketRateDictionary.get(5));
		Item silver = new Trade(this, R.drawable.silver_icon, R.string.Silver,
				building.marketRateDictionary.get(6));

		// Both trade rows pass this building's own icon resource to the exchange listener.
		copper.setOnClickListener(new MarketActivity.ExchangeListener(
				ResourceType.COPPER, habitat, building, act,
				BuildingUtils.getResources(BuildingUtils.getType(building)).icon));

		silver.setOnClickListener(new MarketActivity.ExchangeListener(
				ResourceType.SILVER, habitat, building, act,
				BuildingUtils.getResources(BuildingUtils.getType(building)).icon));

		goods.addView(copper);
		goods.addView(silver);

		// Gold & Name
		ItemList goldname = (ItemList) findViewById(R.id.building_gold_and_name);

		Item gold = new GoldAmount(this, BKServerSession.player.getGold());
		gold.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scroll position is saved before leaving this screen.
				KeepActivity.this.saveScrollPos();
				Intent intent = new Intent(KeepActivity.this.act, ShopActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("backid", BuildingUtils.getResources(BuildingUtils.getType(building)).icon);
				intent.putExtras(bundle);
				// The intent goes onto the parent's navigation stack before it is shown.
				KeepActivity.this.act.getStack().pushStackEntry(intent);
				KeepActivity.this.act.showActivity(intent);
			}
		});

		goldname.addView(gold);

		name = new EditBuildingname(this, habitat, buildingOrder, backid, act, messageText.toString());
		goldname.addView(name);

		// scroll() runs after all rows are added, so the scroller already has content to move
		// within.
		scroll();
	}

	/* Classes */

	private class Trade extends Item {

		/**
		 * Builds a row with an icon, a label and three captions of the form "1:n", where n comes
		 * from rates at keys 1, 2 and 3. For example, rates {1=4, 2=5, 3=6} gives "1:4", "1:5" and
		 * "1:6". A missing key gives "1:null", because String.valueOf(Object) renders null that
		 * way.
		 */
		public Trade(Context context, int iconResId, int textResId, Map<Integer, Integer> rates) {
			super(context);

			// Main icon
			ImageView picture = new IconView(context, iconResId);
			super.addView(picture);

			// Description
			TextView description = new TextView(context);
			setFillFill(description);
			description.setText(textResId);
			description.setGravity(Gravity.CENTER_VERTICAL);
			description.setTextAppearance(context, R.style.TextNormal);
			super.addView(description);

			// Prices
			View ci1 = new Captionimage(context, R.drawable.wood_icon, "1:" + String.valueOf(rates.get(1)));
			View ci2 = new Captionimage(context, R.drawable.stone_icon, "1:" + String.valueOf(rates.get(2)));
			View ci3 = new Captionimage(context, R.drawable.ore_icon, "1:" + String.valueOf(rates.get(3)));

			List<View> captions = Arrays.asList(ci1, ci2, ci3);

			for (View caption : captions) {
				setWrapWrap(caption);
				super.addView(caption);
			}
		}
	}
}
