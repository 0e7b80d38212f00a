/*
 * Shows the castle wall's defence modifier and three of its battle values. onResume starts a
 * thread that only posts afterLoading to the UI thread. There, initLayout builds a ModifierView
 * from the building's first modifier, translates and sorts the battle values, and wraps the first
 * three in BKCastleWallCombatAttribute rows. Everything is then added through addBuildingView
 * before scrolling.
 */
package com.dorrefen.lordsandknights.activities.buildingdetail;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.helper.CollectionUtils;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.BattleValue;
import com.dorrefen.lordsandknights.model.cached.BKServerModifier;
import com.dorrefen.lordsandknights.view.BKCastleWallCombatAttribute;
import com.dorrefen.lordsandknights.view.Item;

import java.util.Collection;
import java.util.Iterator;

public class WallActivity extends BuildingdetailActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		/** loading screen thread */
		Thread backgroundThread = new Thread(new Runnable() {
			public void run() {
				loadView();
			}
		});
		backgroundThread.start();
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

		/* get modifiers */
		Integer modifierId = this.building.getModifierArray().get(0);
		// Only the first modifier id of the building is used, and an empty modifier list makes
		// get(0) throw.
		BKServerModifier modifier = BKServerSession.modifiersDictionary.get(modifierId);
		ModifierView modifierView = new ModifierView(this, modifier);

		/* get battle values and translate their names */
		Collection<BattleValue> entries = this.building.battleValueDictionary.values();
		for (BattleValue entry : entries) {
			// Every battle value gets its translated name set, with this activity as context,
			// before any rows are built.
			entry.setTranslationName(this);
		}
		View view1;
		View view2;
		View view3;

		Iterator<BattleValue> entryIterator = CollectionUtils.sortBattleValues(entries).iterator();

		// The three next calls need at least three battle values; with fewer, the iterator throws.
		// Values past the third in sorted order are not shown.
		view1 = new BKCastleWallCombatAttribute(this, entryIterator.next());
		view2 = new BKCastleWallCombatAttribute(this, entryIterator.next());
		view3 = new BKCastleWallCombatAttribute(this, entryIterator.next());

		/* add the modifier and battle value views to the building view */
		addBuildingView(this.building, modifierView, view1, view2, view3);
		scroll();
	}

	/**
	 * A single row with the label on the left, which takes the spare width through weight 1, and
	 * the percentage on the right.
	 */
	private class ModifierView extends Item {

		public ModifierView(Context context, BKServerModifier modifier) {
			super(context);
			LinearLayout.LayoutParams lptt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			lptt.setMargins(this.margin, this.margin, this.margin, this.margin);
			this.setLayoutParams(lptt);

			// TextView head: name
			TextView name = new TextView(context);
			name.setText(R.string.Modifier);
			name.setTextAppearance(context, R.style.TextNormal);
			LinearLayout.LayoutParams ptt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			super.addView(name, ptt);

			// TextView value: percentage
			TextView value = new TextView(context);
			// The modifier is a multiplier that is turned into a change in percent: 1.25 gives
			// round(0.25 * 100) = 25, and 0.9 gives round(-0.1 * 100) = -10.
			value.setText(context.getResources().getString(R.string.pd_Unit_Defense,
					Math.round((modifier.getPercentage() - 1.0) * 100.0)));
			value.setTextAppearance(context, R.style.TextNormalGrey);
			super.addView(value, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

	}

}
