/*
 * Lists the alliances the player's alliance has diplomatic ties with, in three sections for
 * allies, non-aggression pacts and enemies, and hides any section that is empty. onCreate loads
 * the icons, the player's alliance and the title bar settings from the intent. Each onResume
 * starts a thread that only posts initLayout back to the UI thread, and initLayout rebuilds the
 * sections. onPause empties the lists and shows the parent's loading screen, which loadView
 * removes once the layout is built.
 */
package com.dorrefen.lordsandknights.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.model.BKServerAlliance;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.view.DiplomacyItem;
import com.dorrefen.lordsandknights.view.ItemList;

import java.util.ArrayList;
import java.util.List;

/**
 * Diplomacy main Activity <BR>
 * Shows the current Alliance Diplomacy Relationships <BR>
 * <BR>
 * <BR>
 */
public class BKAllianceDiplomacyActivity extends BKTabTitleBarActivity {
	/**
	 * Filled by getAllianceRelationships each time the layout is built, and emptied in onPause.
	 * Relationship code 1 goes here, 2 goes to alliedAlliances and -1 goes to enemyAlliances.
	 */
	private List<BKServerAlliance> napAlliances = new ArrayList<BKServerAlliance>();
	private List<BKServerAlliance> enemyAlliances = new ArrayList<BKServerAlliance>();
	private List<BKServerAlliance> alliedAlliances = new ArrayList<BKServerAlliance>();
	private ItemList diplomacyBlock;
	private BKGameUIActivity act;
	private BKServerAlliance playerAlliance;
	private static Drawable allyPicture, enemyPicture, napPicture;
	private Resources res;
	/**
	 * Holds a drawable id for the back icon or, when the intent has no "backid", a string resource
	 * id for the back button text.
	 */
	private int backImageId;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initializeView();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onStart() {
		super.onStart();

	}

	/**
	 * Called from the worker thread started in onResume. Building the views and removing the
	 * loading screen must happen on the UI thread, so both are posted there together.
	 */
	private void loadView() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				initLayout();
				act.destroyLoadingScreen();
			}
		});

	}

	protected void onPause() {
		super.onPause();
		// initLayout appends to these lists on every resume, so they are emptied here; without
		// this, each pause and resume would add every entry again.
		unbind(findViewById(R.id.scroller));		
		napAlliances.clear();
		enemyAlliances.clear();
		alliedAlliances.clear();
		act.showLoadingScreen(this);
	}

	protected void onResume() {
		super.onResume();
		Thread backgroundThread = new Thread(new Runnable() {

			@Override
			public void run() {
				loadView();

			}
		});
		backgroundThread.start();
		// On the first resume scroller is still null because only initLayout sets it, so this call
		// does nothing; the scroll() call at the end of initLayout restores the offset instead.
		scroll();

	}

	private OnClickListener leftButtonClickHandler = new OnClickListener() {

		@Override
		public void onClick(View v) {
			act.switchBackToLastView();
		}
	};

	/**
	 * Posting to the ScrollView waits until layout has run and the content height is known, so the
	 * yPosition taken from the intent can actually be reached.
	 */
	private void scroll() {
		if (scroller != null) {
			scroller.post(new Runnable() {

				@Override
				public void run() {
					scroller.scrollTo(0, yPosition);

				}
			});
		}
	}

	private void initializeView() {

		res = getResources();
		act = (BKGameUIActivity) this.getParentActivity();
		allyPicture = res.getDrawable(R.drawable.alliance_ally);
		enemyPicture = res.getDrawable(R.drawable.alliance_enemy);
		napPicture = res.getDrawable(R.drawable.alliance_nap);
		playerAlliance = BKServerSession.player.getAlliance();
		initTitleBar(res.getString(R.string.Diplomacy), false);

	}

	/**
	 * With no "backid" extra the value defaults to -1, and the left text button shows the string
	 * named by "backstring". Otherwise the icon button shows that drawable. Both buttons lead back
	 * through switchBackToLastView.
	 */
	public void initTitleBar(String headline, boolean showResources) {
		act.initTitleBar(headline, showResources);
		backImageId = getIntent().getIntExtra("backid", -1);
		yPosition = this.getIntent().getIntExtra("scrollY", 0);
		if (backImageId == -1) {
			backImageId = getIntent().getIntExtra("backstring", -1);
			act.showTitleBarButtons(0);
			act.changeTitleBarLeftButtonText(this.getString(backImageId));
			act.getTitleBarLeftTextButton().setOnClickListener(
					leftButtonClickHandler);
		} else {
			act.showTitleBarButtons(0);
			act.changeIcons(backImageId, 0);

			act.getTitleBarLeftButton().setOnClickListener(
					leftButtonClickHandler);
		}
	}

	/**
	 * Each row's tag holds its BKServerAlliance. The intent is pushed onto the parent's stack
	 * before it is shown, so going back from the profile returns here.
	 */
	private OnClickListener memberSelectionClickHandler = new OnClickListener() {
		public void onClick(View v) {
			saveScrollPos();
			BKServerAlliance ally = (BKServerAlliance) v.getTag();
			Intent intent = new Intent(act, BKAllianceProfileActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("id", ally.getId());
			bundle.putInt("backstring", R.string.Diplomacy);
			intent.putExtras(bundle);
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);
		}
	};

	private void initLayout() {
		this.setContentView(R.layout.bk_alliance_diplomacy);
		LinearLayout ll_view = (LinearLayout) this
				.findViewById(R.id.ll_bk_alliancemembers);
		scroller = (ScrollView) findViewById(R.id.scroller);
		getAllianceRelationships();

		// The same field is reused for each section in turn. An empty section has its headline and
		// list removed from the container instead of being left blank.
		diplomacyBlock = (ItemList) findViewById(R.id.allianceallies_list);
		if (!alliedAlliances.isEmpty()) {
			for (int i = 0; i < alliedAlliances.size(); i++) {
				BKServerAlliance ally = alliedAlliances.get(i);
				DiplomacyItem dipl = new DiplomacyItem(this, allyPicture, ally.getName());
				dipl.setTag(ally);
				dipl.setOnClickListener(this.memberSelectionClickHandler);
				diplomacyBlock.addItem(dipl);

			}
		} else {
			TextView header = (TextView) this
					.findViewById(R.id.bk_allianceally_headline);
			ll_view.removeView(header);
			ll_view.removeView(diplomacyBlock);

		}

		diplomacyBlock = (ItemList) findViewById(R.id.alliancenap_list);
		if (!napAlliances.isEmpty()) {
			for (int i = 0; i < napAlliances.size(); i++) {
				BKServerAlliance ally = napAlliances.get(i);
				DiplomacyItem dipl = new DiplomacyItem(this, napPicture,  ally.getName());
				dipl.setTag(ally);
				dipl.setOnClickListener(this.memberSelectionClickHandler);
				diplomacyBlock.addItem(dipl);		
			}
		} else {
			TextView header = (TextView) this
					.findViewById(R.id.bk_alliancenap_headline);
			ll_view.removeView(header);
			ll_view.removeView(diplomacyBlock);

		}

		diplomacyBlock = (ItemList) findViewById(R.id.allianceenemies_list);
		if (!enemyAlliances.isEmpty()) {
			for (int i = 0; i < enemyAlliances.size(); i++) {
				BKServerAlliance ally = enemyAlliances.get(i);
				DiplomacyItem dipl = new DiplomacyItem(this, enemyPicture, ally.getName());
				dipl.setTag(ally);
				dipl.setOnClickListener(this.memberSelectionClickHandler);
				diplomacyBlock.addItem(dipl);				
			}
		} else {
			TextView header = (TextView) this
					.findViewById(R.id.bk_allianceenemy_headline);
			ll_view.removeView(header);
			ll_view.removeView(diplomacyBlock);

		}
		scroll();
	}

	/**
	 * Any relationship code other than 1, 2 or -1, for example 0 for neutral, is left out. A null
	 * diplomacy list leaves all three lists empty.
	 */
	private void getAllianceRelationships() {
		List<BKServerAlliance> otherAlliances = playerAlliance
				.getDiplomacyToArray();

		if (otherAlliances != null) {
			for (int i = 0; i < otherAlliances.size(); i++) {
				BKServerAlliance ally = otherAlliances.get(i);
				if (ally.getRelationship() == 1) {
					napAlliances.add(ally);
				} else if (ally.getRelationship() == 2) {
					alliedAlliances.add(ally);
				} else if (ally.getRelationship() == -1) {
					enemyAlliances.add(ally);
				}
			}
		}
	}

	private void saveScrollPos() {
		if (scroller != null) {
			act.saveScrollPosition(scroller.getScrollY());
		}
	}

}
