/*
 * Builds a screen for the current habitat that totals its units by type and lists its running
 * missions and transits, inside a parent BKGameUIActivity that owns the title bar, loading screen
 * and view stack. onCreate sets up the title bar and reads the saved scroll offset. Each onResume
 * starts a thread that only posts afterLoading back to the UI thread, where the layout is
 * inflated, filled by initLinearLayout and the loading screen removed. onPause reverses this by
 * cancelling item countdowns, unbinding the views and showing the loading screen again. Clicks
 * save the scroll offset and then push an intent for BKUnitDetailViewActivity onto the parent's
 * stack, with the clicked view's tag sent as "viewType".
 */
package com.dorrefen.lordsandknights.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ScrollView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.helper.UnitCommons;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerHabitatUnit;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.BKServerTransit;
import com.dorrefen.lordsandknights.model.cached.BKServerMission;
import com.dorrefen.lordsandknights.utils.HabitatUtils;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.UnitItem;
import com.dorrefen.lordsandknights.view.UnitViewMissionRunningItem;
import com.dorrefen.lordsandknights.view.UnitViewTransitRunningItem;

import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class BKDefendingTroopsActivity extends UnitCommons {
	private BKGameUIActivity act;

	/**
	 * Per-type totals for the habitat's own units of battle type 0 or 1; this group and the three
	 * below are zeroed at the start of every initLinearLayout, so repeated resumes do not add onto
	 * earlier totals.
	 */
	private int spearman_defending = 0;
	private int swordsman_defending = 0;
	private int archer_defending = 0;
	private int crossbowman_defending = 0;
	private int scorpionrider_defending = 0;
	private int lancer_defending = 0;
	private int pushcart_defending = 0;
	private int oxcart_defending = 0;

	/**
	 * Per-type totals that feed the offending list; the unit loops in initLinearLayout add nothing
	 * to them, so they stay at the zero set there.
	 */
	private int spearman_offending = 0;
	private int swordsman_offending = 0;
	private int archer_offending = 0;
	private int crossbowman_offending = 0;
	private int scorpionrider_offending = 0;
	private int lancer_offending = 0;
	private int pushcart_offending = 0;
	private int oxcart_offending = 0;

	/**
	 * Per-type totals for external units of battle type 0 or 1.
	 */
	private int spearman_outbound_defending = 0;
	private int swordsman_outbound_defending = 0;
	private int archer_outbound_defending = 0;
	private int crossbowman_outbound_defending = 0;
	private int scorpionrider_outbound_defending = 0;
	private int lancer_outbound_defending = 0;
	private int pushcart_outbound_defending = 0;
	private int oxcart_outbound_defending = 0;

	/**
	 * Per-type totals for external units of battle type 2.
	 */
	private int spearman_outbound_offending = 0;
	private int swordsman_outbound_offending = 0;
	private int archer_outbound_offending = 0;
	private int crossbowman_outbound_offending = 0;
	private int scorpionrider_outbound_offending = 0;
	private int lancer_outbound_offending = 0;
	private int pushcart_outbound_offending = 0;
	private int oxcart_outbound_offending = 0;

	/**
	 * The title bar's left button returns the parent to its previous view.
	 */
	private OnClickListener leftButtonClickHandler = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			act.switchBackToLastView();
		}
	};

	/**
	 * Kept as fields, unlike the other lists, so that stopTimers can reach their running items
	 * after the layout is built; both stay null until the first afterLoading.
	 */
	private ItemList items_missions;
	private ItemList items_transits;

	@Override
	public void onCreate(final Bundle state) {
		super.onCreate(state);
		// The cast requires the hosting parent to be a BKGameUIActivity; any other parent throws
		// ClassCastException here.
		act = (BKGameUIActivity) getParentActivity();
		// Refreshes GlobalHelper.currentHabitat before initTitleBar reads its name.
		GlobalHelper.updateCurrentHabitat();
		// The inherited yPosition is the offset to restore; without a "scrollY" extra it is 0, the
		// top.
		yPosition = getIntent().getIntExtra("scrollY", 0);
		initTitleBar();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Countdowns are cancelled while the list fields still point at the current items, before
		// the view tree under the scroller is unbound.
		stopTimers();
		unbind(this.findViewById(R.id.scroller));
		// This loading screen stays up until afterLoading removes it on the next resume.
		act.showLoadingScreen(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The thread does no loading of its own: loadView immediately posts afterLoading to the UI
		// thread, so inflation and list building run there.
		final Thread backgroundThread = new Thread(new Runnable() {
			@Override
			public void run() {
				loadView();
			}
		});
		backgroundThread.start();
		// afterLoading cannot have run yet for this resume, since it is queued on the UI thread
		// that is still inside onResume; this call therefore uses the scroller left from the
		// previous layout, if there is one.
		scroll();
	}

	private void scroll() {
		// Posting queues the scroll behind work already waiting on the UI thread, so it runs after
		// that work rather than in the middle of building the views.
		if (scroller != null) {
			scroller.post(new Runnable() {
				@Override
				public void run() {
					scroller.scrollTo(0, yPosition);
				}
			});
		}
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
		// Inflating the layout again replaces the whole view tree on every resume, so every
		// ItemList starts empty and the scroller must be fetched again.
		this.setContentView(R.layout.bk_unit_view);
		scroller = (ScrollView) findViewById(R.id.scroller);
		initLinearLayout();
		// Removes the loading screen shown by onPause.
		act.destroyLoadingScreen();
	}

	private void stopTimers() {

		// Only children whose class simple name equals UnitViewMissionRunningItem are cast and
		// cancelled; other children are skipped, and a subclass would not match because its simple
		// name differs.
		if (items_missions != null && items_missions.getChildCount() > 0) {
			for (int i = 0; i < items_missions.getChildCount(); i++) {
				if (items_missions.getChildAt(i).getClass().getSimpleName()
						.equals(UnitViewMissionRunningItem.class.getSimpleName())) {
					final UnitViewMissionRunningItem order = (UnitViewMissionRunningItem) items_missions
							.getChildAt(i);
					// Items may have no timer, so null is skipped instead of cancelled.
					if (order.getCountDownTimer() != null) {
						order.getCountDownTimer().cancel();
					}
				}
			}
		}

		// Same pass over the transit list, matching UnitViewTransitRunningItem.
		if (items_transits != null && items_transits.getChildCount() > 0) {
			for (int i = 0; i < items_transits.getChildCount(); i++) {
				if (items_transits.getChildAt(i).getClass().getSimpleName()
						.equals(UnitViewTransitRunningItem.class.getSimpleName())) {
					final UnitViewTransitRunningItem order = (UnitViewTransitRunningItem) items_transits
							.getChildAt(i);
					if (order.getCountDownTimer() != null) {
						order.getCountDownTimer().cancel();
					}
				}
			}
		}
	}

	private void initTitleBar() {
		// The title is the current habitat's name as produced by HabitatUtils.
		act.initTitleBar(HabitatUtils.getHabitatName(GlobalHelper.currentHabitat, this), true);
		act.showTitleBarButtons(0);
		// Registers the handler that sends the parent back to its last view.
		act.getTitleBarLeftButton().setOnClickListener(leftButtonClickHandler);
	}

	private void initLinearLayout() {

		// The habitat is taken from the session player's habitat dictionary using the id of
		// GlobalHelper.currentHabitat.
		final BKServerHabitat habitat = BKServerSession.player.getHabitatDictionary()
				.get(GlobalHelper.currentHabitat.getId());

		final ItemList items_offending_troops = (ItemList) this
				.findViewById(R.id.offending_troops);
		final ItemList items_defending_troops = (ItemList) this.findViewById(R.id.defending_troops);
		final ItemList items_outbound_offending_troops = (ItemList) this
				.findViewById(R.id.outbound_attacking_troops);
		final ItemList items_outbound_defending_troops = (ItemList) this
				.findViewById(R.id.outbound_defending_troops);
		items_transits = (ItemList) this.findViewById(R.id.transit);
		items_missions = (ItemList) this.findViewById(R.id.missions);

		// Every header and list starts hidden; each one is made visible only when data for it is
		// found below.
		this.findViewById(R.id.tvoffending_troops).setVisibility(View.GONE);
		this.findViewById(R.id.tvdefense_troops).setVisibility(View.GONE);
		this.findViewById(R.id.tvoutbound_attacking_troops).setVisibility(View.GONE);
		this.findViewById(R.id.tvoutbound_defending_troops).setVisibility(View.GONE);
		this.findViewById(R.id.tvtransits).setVisibility(View.GONE);
		this.findViewById(R.id.tvmissions).setVisibility(View.GONE);

		this.findViewById(R.id.offending_troops).setVisibility(View.GONE);
		this.findViewById(R.id.defending_troops).setVisibility(View.GONE);
		this.findViewById(R.id.outbound_attacking_troops).setVisibility(View.GONE);
		this.findViewById(R.id.outbound_defending_troops).setVisibility(View.GONE);
		this.findViewById(R.id.transit).setVisibility(View.GONE);
		this.findViewById(R.id.missions).setVisibility(View.GONE);

		// the tag is passed on as "viewType" to the detail view
		items_offending_troops.setTag(1);
		items_defending_troops.setTag(2);
		items_outbound_offending_troops.setTag(3);
		items_outbound_defending_troops.setTag(4);
		items_transits.setTag(5);
		items_missions.setTag(6);

		// Zeroes all per-type totals before the loops add to them again.
		spearman_defending = swordsman_defending = archer_defending = crossbowman_defending = 0;
		scorpionrider_defending = lancer_defending = pushcart_defending = oxcart_defending = 0;
		spearman_offending = swordsman_offending = archer_offending = crossbowman_offending = 0;
		scorpionrider_offending = lancer_offending = pushcart_offending = oxcart_offending = 0;
		spearman_outbound_defending = swordsman_outbound_defending = archer_outbound_defending = 0;
		crossbowman_outbound_defending = scorpionrider_outbound_defending = 0;
		lancer_outbound_defending = pushcart_outbound_defending = oxcart_outbound_defending = 0;
		spearman_outbound_offending = swordsman_outbound_offending = archer_outbound_offending = 0;
		crossbowman_outbound_offending = scorpionrider_outbound_offending = 0;
		lancer_outbound_offending = pushcart_outbound_offending = oxcart_outbound_offending = 0;
		// Only units with battle type 0 or 1 count here; they reveal the defending section even
		// when their dictionary is empty, and other battle types are ignored. Example: one unit of
		// type 0 holding {1: 5} and one of type 1 holding {1: 3, 2: 4} give spearman_defending 8
		// and swordsman_defending 4.
		for (final BKServerHabitatUnit unit : habitat.getHabitatUnitArray()) {
			final Map<Integer, Integer> habitatUnitDictionary = unit.getHabitatUnitDictionary();
			switch (unit.getBattleType()) {
				case 0:
				case 1:
					this.findViewById(R.id.tvdefense_troops).setVisibility(View.VISIBLE);
					this.findViewById(R.id.defending_troops).setVisibility(View.VISIBLE);
					if (!habitatUnitDictionary.isEmpty()) {
						for (final Integer key : habitatUnitDictionary.keySet()) {
							// Keys are unit type ids; a key outside the eight listed is dropped by
							// the default branch.
							switch (key) {
								case 1:
									spearman_defending += habitatUnitDictionary.get(key);
									break;
								case 2:
									swordsman_defending += habitatUnitDictionary.get(key);
									break;
								case 101:
									archer_defending += habitatUnitDictionary.get(key);
									break;
								case 102:
									crossbowman_defending += habitatUnitDictionary.get(key);
									break;
								case 201:
									scorpionrider_defending += habitatUnitDictionary.get(key);
									break;
								case 202:
									lancer_defending += habitatUnitDictionary.get(key);
									break;
								case 10001:
									pushcart_defending += habitatUnitDictionary.get(key);
									break;
								case 10002:
									oxcart_defending += habitatUnitDictionary.get(key);
									break;
								default:
									break;
							}
						}
					}
					break;
				default:
					break;
			}
		}
		// External units are split by battle type: 0 or 1 add to the outbound defending totals, 2
		// to the outbound offending totals, and each reveals its own header and list; any other
		// type is ignored.
		for (final BKServerHabitatUnit unit : habitat.getExternalHabitatUnitArray()) {
			final Map<Integer, Integer> habitatUnitDictionary = unit.getHabitatUnitDictionary();
			switch (unit.getBattleType()) {
				case 0:
				case 1:
					this.findViewById(R.id.tvoutbound_defending_troops).setVisibility(View.VISIBLE);
					this.findViewById(R.id.outbound_defending_troops).setVisibility(View.VISIBLE);
					if (!habitatUnitDictionary.isEmpty()) {
						for (final Integer key : habitatUnitDictionary.keySet()) {
							switch (key) {
								case 1:
									spearman_outbound_defending += habitatUnitDictionary.get(key);
									break;
								case 2:
									swordsman_outbound_defending += habitatUnitDictionary.get(key);
									break;
								case 101:
									archer_outbound_defending += habitatUnitDictionary.get(key);
									break;
								case 102:
									crossbowman_outbound_defending += habitatUnitDictionary
											.get(key);
									break;
								case 201:
									scorpionrider_outbound_defending += habitatUnitDictionary
											.get(key);
									break;
								case 202:
									lancer_outbound_defending += habitatUnitDictionary.get(key);
									break;
								case 10001:
									pushcart_outbound_defending += habitatUnitDictionary.get(key);
									break;
								case 10002:
									oxcart_outbound_defending += habitatUnitDictionary.get(key);
									break;
								default:
									break;
							}
						}
					}
					break;
				case 2:
					this.findViewById(R.id.tvoutbound_attacking_troops).setVisibility(View.VISIBLE);
					this.findViewById(R.id.outbound_attacking_troops).setVisibility(View.VISIBLE);
					if (!habitatUnitDictionary.isEmpty()) {
						for (final Integer key : habitatUnitDictionary.keySet()) {
							switch (key) {
								case 1:
									spearman_outbound_offending += habitatUnitDictionary.get(key);
									break;
								case 2:
									swordsman_outbound_offending += habitatUnitDictionary.get(key);
									break;
								case 101:
									archer_outbound_offending += habitatUnitDictionary.get(key);
									break;
								case 102:
									crossbowman_outbound_offending += habitatUnitDictionary
											.get(key);
									break;
								case 201:
									scorpionrider_outbound_offending += habitatUnitDictionary
											.get(key);
									break;
								case 202:
									lancer_outbound_offending += habitatUnitDictionary.get(key);
									break;
								case 10001:
									pushcart_outbound_offending += habitatUnitDictionary.get(key);
									break;
								case 10002:
									oxcart_outbound_offending += habitatUnitDictionary.get(key);
									break;
								default:
									break;
							}
						}
					}
					break;
				default:
					break;
			}
		}

		// Adds one running item per mission, in list order; a null or empty list leaves the
		// missions section hidden.
		final List<BKServerMission> habitatmissions = habitat.getHabitatMissionArray();
		if (habitatmissions != null && habitatmissions.size() > 0) {
			this.findViewById(R.id.tvmissions).setVisibility(View.VISIBLE);
			this.findViewById(R.id.missions).setVisibility(View.VISIBLE);
			final ListIterator<BKServerMission> iter = habitatmissions.listIterator();
			while (iter.hasNext()) {
				final BKServerMission bkservermtemp = iter.next();
				final UnitViewMissionRunningItem uvrunningitem = new UnitViewMissionRunningItem(
						this, bkservermtemp, habitat, act);
				items_missions.addItem(uvrunningitem);
				// The tag matches the missions list's tag, 6, and is what MissionDetailListener
				// reads as "viewType".
				uvrunningitem.setTag(6);
				// Each listener holds the mission it was built for, so a click opens that
				// mission's details.
				uvrunningitem.setOnClickListener(new MissionDetailListener(bkservermtemp));
			}
		}
		// Transits follow the same pattern as missions, with tag 5 and MovementsDetailListener.
		final List<BKServerTransit> habitattransits = habitat.getHabitatTransitArray();
		if (habitattransits != null && habitattransits.size() > 0) {
			this.findViewById(R.id.tvtransits).setVisibility(View.VISIBLE);
			this.findViewById(R.id.transit).setVisibility(View.VISIBLE);
			final ListIterator<BKServerTransit> iter = habitattransits.listIterator();
			while (iter.hasNext()) {
				final BKServerTransit bkservertransittemp = iter.next();
				final UnitViewTransitRunningItem uvrunningitem = new UnitViewTransitRunningItem(
						this, bkservertransittemp, act);
				items_transits.addItem(uvrunningitem);
				uvrunningitem.setTag(5);
				uvrunningitem.setOnClickListener(new MovementsDetailListener(bkservertransittemp));
			}
		}
		// Totals become UnitItems in a fixed type order of 1, 2, 101, 102, 201, 202, 10001, 10002;
		// a zero total adds no row. The id passed to UnitItem is the same key that was summed.
		if (spearman_defending > 0) {
			final UnitItem item = new UnitItem(this, 1, spearman_defending);
			items_defending_troops.addItem(item);
		}

		if (swordsman_defending > 0) {
			final UnitItem item = new UnitItem(this, 2, swordsman_defending);
			items_defending_troops.addItem(item);
		}
		if (archer_defending > 0) {
			final UnitItem item = new UnitItem(this, 101, archer_defending);
			items_defending_troops.addItem(item);
		}
		if (crossbowman_defending > 0) {
			final UnitItem item = new UnitItem(this, 102, crossbowman_defending);
			items_defending_troops.addItem(item);
		}
		if (scorpionrider_defending > 0) {
			final UnitItem item = new UnitItem(this, 201, scorpionrider_defending);
			items_defending_troops.addItem(item);
		}
		if (lancer_defending > 0) {
			final UnitItem item = new UnitItem(this, 202, lancer_defending);
			items_defending_troops.addItem(item);
		}
		if (pushcart_defending > 0) {
			final UnitItem item = new UnitItem(this, 10001, pushcart_defending);
			items_defending_troops.addItem(item);
		}
		if (oxcart_defending > 0) {
			final UnitItem item = new UnitItem(this, 10002, oxcart_defending);
			items_defending_troops.addItem(item);
		}
		// The click handler goes on the list, not its rows, so a click sends the list's tag 2 as
		// "viewType".
		items_defending_troops.setOnClickListener(new DetailListener());

		// Offending rows follow the same order and zero rule as the defending rows.
		if (spearman_offending > 0) {
			final UnitItem item = new UnitItem(this, 1, spearman_offending);
			items_offending_troops.addItem(item);
		}
		if (swordsman_offending > 0) {
			final UnitItem item = new UnitItem(this, 2, swordsman_offending);
			items_offending_troops.addItem(item);
		}
		if (archer_offending > 0) {
			final UnitItem item = new UnitItem(this, 101, archer_offending);
			items_offending_troops.addItem(item);
		}
		if (crossbowman_offending > 0) {
			final UnitItem item = new UnitItem(this, 102, crossbowman_offending);
			items_offending_troops.addItem(item);
		}
		if (scorpionrider_offending > 0) {
			final UnitItem item = new UnitItem(this, 201, scorpionrider_offending);
			items_offending_troops.addItem(item);
		}
		if (lancer_offending > 0) {
			final UnitItem item = new UnitItem(this, 202, lancer_offending);
			items_offending_troops.addItem(item);
		}
		if (pushcart_offending > 0) {
			final UnitItem item = new UnitItem(this, 10001, pushcart_offending);
			items_offending_troops.addItem(item);
		}
		if (oxcart_offending > 0) {
			final UnitItem item = new UnitItem(this, 10002, oxcart_offending);
			items_offending_troops.addItem(item);
		}
		// Outbound defending rows follow the same order and zero rule.
		if (spearman_outbound_defending > 0) {
			final UnitItem item = new UnitItem(this, 1,
					spearman_outbound_defending);
			items_outbound_defending_troops.addItem(item);
		}

		if (swordsman_outbound_defending > 0) {
			final UnitItem item = new UnitItem(this, 2,
					swordsman_outbound_defending);
			items_outbound_defending_troops.addItem(item);
		}
		if (archer_outbound_defending > 0) {
			final UnitItem item = new UnitItem(this, 101,
					archer_outbound_defending);
			items_outbound_defending_troops.addItem(item);
		}
		if (crossbowman_outbound_defending > 0) {
			final UnitItem item = new UnitItem(this, 102,
					crossbowman_outbound_defending);
			items_outbound_defending_troops.addItem(item);
		}
		if (scorpionrider_outbound_defending > 0) {
			final UnitItem item = new UnitItem(this, 201,
					scorpionrider_outbound_defending);
			items_outbound_defending_troops.addItem(item);
		}
		if (lancer_outbound_defending > 0) {
			final UnitItem item = new UnitItem(this, 202,
					lancer_outbound_defending);
			items_outbound_defending_troops.addItem(item);
		}
		if (pushcart_outbound_defending > 0) {
			final UnitItem item = new UnitItem(this, 10001,
					pushcart_outbound_defending);
			items_outbound_defending_troops.addItem(item);
		}
		if (oxcart_outbound_defending > 0) {
			final UnitItem item = new UnitItem(this, 10002, oxcart_outbound_defending);
			items_outbound_defending_troops.addItem(item);
		}

		// Outbound offending rows follow the same order and zero rule.
		if (spearman_outbound_offending > 0) {
			final UnitItem item = new UnitItem(this, 1,
					spearman_outbound_offending);
			items_outbound_offending_troops.addItem(item);
		}
		if (swordsman_outbound_offending > 0) {
			final UnitItem item = new UnitItem(this, 2,
					swordsman_outbound_offending);
			items_outbound_offending_troops.addItem(item);
		}
		if (archer_outbound_offending > 0) {
			final UnitItem item = new UnitItem(this, 101,
					archer_outbound_offending);
			items_outbound_offending_troops.addItem(item);
		}
		if (crossbowman_outbound_offending > 0) {
			final UnitItem item = new UnitItem(this, 102,
					crossbowman_outbound_offending);
			items_outbound_offending_troops.addItem(item);
		}
		if (scorpionrider_outbound_offending > 0) {
			final UnitItem item = new UnitItem(this, 201,
					scorpionrider_outbound_offending);
			items_outbound_offending_troops.addItem(item);
		}
		if (lancer_outbound_offending > 0) {
			final UnitItem item = new UnitItem(this, 202,
					lancer_outbound_offending);
			items_outbound_offending_troops.addItem(item);
		}
		if (pushcart_outbound_offending > 0) {
			final UnitItem item = new UnitItem(this, 10001,
					pushcart_outbound_offending);
			items_outbound_offending_troops.addItem(item);
		}
		if (oxcart_outbound_offending > 0) {
			final UnitItem item = new UnitItem(this, 10002,
					oxcart_outbound_offending);
			items_outbound_offending_troops.addItem(item);
		}

		// Scrolling again once all lists are filled applies the saved offset to the full content,
		// which the scroll in onResume could not reach.
		scroll();
	}

	/**
	 * Stores the current offset in the parent before a detail view opens; with no scroller yet,
	 * nothing is stored.
	 */
	private void saveScrollPos() {
		if (scroller != null) {
			act.saveScrollPosition(scroller.getScrollY());
		}
	}

	/**
	 * Opens the unit detail view for a whole list, passing only "viewType".
	 */
	private class DetailListener implements OnClickListener {
		public DetailListener() {
		}

		@Override
		public void onClick(final View view) {
			saveScrollPos();
			// The tag must be an Integer, as the setTag calls in initLinearLayout provide; any
			// other tag makes this cast throw.
			final int category = (Integer) view.getTag();
			final Bundle extras = new Bundle();
			extras.putInt("viewType", category);
			final Intent intent = new Intent(act, BKUnitDetailViewActivity.class);
			intent.putExtras(extras);
			// The intent is pushed onto the parent's stack before being shown, so it becomes the
			// newest stack entry.
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);
		}
	}

	/**
	 * Opens the detail view for one mission, adding the mission as a serializable under "Mission"
	 * and the current habitat's id under "id".
	 */
	private class MissionDetailListener implements OnClickListener {
		BKServerMission m;

		public MissionDetailListener(final BKServerMission m) {
			this.m = m;
		}

		@Override
		public void onClick(final View view) {
			saveScrollPos();
			final int category = (Integer) view.getTag();
			final Bundle extras = new Bundle();
			extras.putInt("viewType", category);
			extras.putSerializable("Mission", m);
			extras.putInt("id", GlobalHelper.currentHabitat.getId());
			final Intent intent = new Intent(act, BKUnitDetailViewActivity.class);
			intent.putExtras(extras);
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);
		}
	}

	/**
	 * Opens the detail view for one transit; the serializable key here is "transit", in lower
	 * case, unlike the "Mission" key used for missions.
	 */
	private class MovementsDetailListener implements OnClickListener {
		BKServerTransit t;

		public MovementsDetailListener(final BKServerTransit t) {
			this.t = t;
		}

		@Override
		public void onClick(final View view) {
			saveScrollPos();
			final int category = (Integer) view.getTag();
			final Bundle extras = new Bundle();
			extras.putInt("viewType", category);
			extras.putSerializable("transit", t);
			extras.putInt("id", GlobalHelper.currentHabitat.getId());
			final Intent intent = new Intent(act, BKUnitDetailViewActivity.class);
			intent.putExtras(extras);
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);
		}
	}

}
