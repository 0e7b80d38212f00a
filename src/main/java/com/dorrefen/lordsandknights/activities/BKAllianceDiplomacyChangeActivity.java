/*
 * Lets the player set their alliance's relationship with one other alliance, which is passed in
 * the intent. The layout offers four rows (enemy, neutral, NAP and ally) and marks the current
 * relationship. onResume builds the layout through a worker thread that posts back to the UI
 * thread. Choosing a row sends the new code to the server on another thread, reports any failure,
 * and then returns to the previous view.
 */
package com.dorrefen.lordsandknights.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.model.BKServerAlliance;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.view.DiplomacyChangeItem;
import com.dorrefen.lordsandknights.view.ItemList;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Iterator;

import org.json.JSONException;

/**
 * Diplomacy Activity for changing the relationship with a foreign Alliance<BR>
 * <BR>
 * <BR>
 * see BKAllianceDiplomacyActivity.java
 */

public class BKAllianceDiplomacyChangeActivity extends BKTabTitleBarActivity {
	/**
	 * otherAlliance comes from the "alliance" Serializable extra, which must be present.
	 * playerAlliance is the session player's alliance.
	 */
	private BKServerAlliance otherAlliance, playerAlliance;
	private final String LOG = BKAllianceDiplomacyChangeActivity.class
			.getSimpleName();
	private BKGameUIActivity act;
	private Resources res;
	private Context context;
	/**
	 * Holds the server's reply; an empty string counts as success.
	 */
	private String rturn = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initializeView();
	}

	protected void onDestroy() {
		super.onDestroy();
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

	}

	/**
	 * The loading screen shown here covers the gap until loadView rebuilds the layout on resume
	 * and removes it.
	 */
	protected void onPause() {
		super.onPause();
		unbind(findViewById(R.id.titleBarLayout));
		act.showLoadingScreen(this);
	}

	protected void onStart() {
		super.onStart();

	}

	private void loadView() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				initLayout();
				act.destroyLoadingScreen();
			}
		});

	}

	private void initializeView() {
		context = this;
		res = getResources();
		Intent intent = getIntent();
		otherAlliance = (BKServerAlliance) intent.getExtras().getSerializable(
				"alliance");
		playerAlliance = BKServerSession.player.getAlliance();
		act = (BKGameUIActivity) this.getParentActivity();
		initTitleBar(otherAlliance.getName(), false);

	}

	public void initTitleBar(String headline, boolean showResources) {
		act.initTitleBar(headline, showResources);
		act.showTitleBarButtons(0);
		act.changeTitleBarLeftButtonText(res.getString(R.string.Cancel));
		act.getTitleBarLeftTextButton()
				.setOnClickListener(leftButtonClickHandler);
	}

	private OnClickListener leftButtonClickHandler = new OnClickListener() {

		@Override
		public void onClick(View v) {

			act.switchBackToLastView();

		}
	};

	/**
	 * Searches the player's diplomacy list in order for allyID and returns that entry's code: -1
	 * for enemy, 1 for NAP, 2 for ally. An absent id or a null list gives 0, which initLayout
	 * marks as neutral. For example, an entry with id 7 and relationship 2 makes hasDiplomacyTo(7)
	 * return 2, so the ally row is marked.
	 */
	private int hasDiplomacyTo(int allyID) {

		if (playerAlliance.getDiplomacyToArray() != null) {
			Iterator<BKServerAlliance> iterator = playerAlliance
					.getDiplomacyToArray().iterator();
			BKServerAlliance alliance;
			while (iterator.hasNext()) {
				alliance = iterator.next();
				if (alliance.getId() == allyID) {
					return alliance.getRelationship();
				}
			}
		}

		return 0;
	}

	private OnClickListener diplomacySelectionClickHandler = new OnClickListener() {

		public void onClick(View v) {
			// The tag is the relationship code set in initLayout, and it is sent to the server
			// unchanged.
			final int newRelation = ((Integer) v.getTag()).intValue();
			act.showLoadingScreen(context);
			act.setLoadFromServerText();
			new Thread(new Runnable() {
				public void run() {
					try {
						// The request runs on a worker thread so the click returns at once.
						rturn = ConnectionManager.changeDiplomacyRelation(
								otherAlliance.getId(), newRelation);
						// A non-empty reply is turned into a JSONException that carries its text.
						// Server refusals therefore reach the same showError path as network
						// failures.
						if (!rturn.equals("")) {
							throw new JSONException(rturn);
						}

					} catch (MalformedURLException e) {
						showError(LOG, e, act.getProgressDialog());
					} catch (IOException e) {
						showError(LOG, e, act.getProgressDialog());
					} catch (JSONException e) {
						showError(LOG, e, act.getProgressDialog());
					} catch (NoConnectionToServerException e) {
						showError(LOG, e, act.getProgressDialog());
					} catch (SessionTimeOutException e) {
						showError(LOG, e, act.getProgressDialog());
					} catch (InternalErrorException e) {
						showError(LOG, e, act.getProgressDialog());
					} catch (InvalidLoginException e) {
						showError(LOG, e, act.getProgressDialog());
					} catch (Exception e) {
						showError(LOG, e, act.getProgressDialog());
					} catch (Error e) {
						showError(LOG, e, act.getProgressDialog());
					}
					// Runs after success and after any caught error alike. The switch is posted
					// because view changes must happen on the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							act.switchBackToLastView();
						}
					});
				}
			}).start();
		}
	};

	private void initLayout() {
		this.setContentView(R.layout.bk_alliance_changediplomacy_view);
		// Read each time the layout is built, so the marked row follows the player alliance's
		// diplomacy list at that moment.
		int relation = hasDiplomacyTo(otherAlliance.getId());
		ItemList table = (ItemList) findViewById(R.id.diplomacy_list);

		// Rows are added in the order enemy, neutral, NAP, ally. The last argument marks the row
		// that matches the current relation, and the Integer tag is the code that
		// diplomacySelectionClickHandler sends.
		DiplomacyChangeItem enemyRow = new DiplomacyChangeItem(context, R.drawable.alliance_enemy
				,
				getResources().getString(R.string.Enemy), relation == -1);
		enemyRow.setTag(new Integer(-1));
		enemyRow.setOnClickListener(diplomacySelectionClickHandler);
		table.addItem(enemyRow);

		DiplomacyChangeItem neutralRow = new DiplomacyChangeItem(context,
				R.drawable.alliance_neutral, getResources().getString(
						R.string.Neutral), relation == 0);
		neutralRow.setTag(new Integer(0));
		neutralRow.setOnClickListener(diplomacySelectionClickHandler);
		table.addItem(neutralRow);

		DiplomacyChangeItem napRow = new DiplomacyChangeItem(context, R.drawable.alliance_nap
				,getResources()
				.getString(R.string.NAP), relation == 1);
		napRow.setTag(new Integer(1));
		napRow.setOnClickListener(diplomacySelectionClickHandler);
		table.addItem(napRow);

		DiplomacyChangeItem allyRow = new DiplomacyChangeItem(context,R.drawable.alliance_ally,
				getResources().getString(R.string.Ally), relation == 2);
		allyRow.setTag(new Integer(2));
		allyRow.setOnClickListener(diplomacySelectionClickHandler);
		table.addItem(allyRow);

	}

}
