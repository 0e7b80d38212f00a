/*
 * Shows a troop overview for the current habitat inside a parent game activity, rebuilding the
 * whole screen on every resume. initLinearLayout inflates the layout and hides every section. It
 * then adds up the habitat's own units and its external units into per-kind counter fields, split
 * by battle type, and shows only the sections that have entries. Missions and transits are sorted
 * and listed as running items with countdown timers, which stopTimers cancels on pause. Clicking a
 * troop section, mission or transit saves the scroll offset and pushes an intent for
 * BKUnitDetailViewActivity onto the parent's stack, with the clicked view's tag as "viewType".
 */
package com.dorrefen.lordsandknights.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class BKUnitViewActivity extends UnitCommons {

	/**
	 * Parent activity cast in onCreate; it owns the title bar, loading screen, navigation stack
	 * and saved scroll position, so every other method assumes onCreate has run first.
	 */
	private BKGameUIActivity act;
	/**
	 * Kept as a field, unlike the four troop lists, so stopTimers can reach the running transit
	 * items after the layout has been built.
	 */
	private ItemList items_transits;
	private ItemList items_missions;

	/**
	 * Both lists are replaced on each initLinearLayout run with whatever the habitat returns, then
	 * sorted in place before items are built from them.
	 */
	private List<BKServerMission> habitatmissions;
	private List<BKServerTransit> habitattransits;

	/**
	 * Counters for units present on the habitat with battle type 2; each is rebuilt from zero on
	 * every layout run and only turns into a UnitItem when positive.
	 */
	private int spearman_offending;
	private int swordsman_offending;
	private int archer_offending;
	private int crossbowman_offending;
	private int scorpionrider_offending;
	private int lancer_offending;
	private int pushcart_offending;
	private int oxcart_offending;
	/**
	 * Counters for units present on the habitat with battle type 0 or 1, filled by the same key
	 * switch as the offending counters.
	 */
	private int spearman_defending;
	private int swordsman_defending;
	private int archer_defending;
	private int crossbowman_defending;
	private int scorpionrider_defending;
	private int lancer_defending;
	private int pushcart_defending;
	private int oxcart_defending;
	/**
	 * These start at 0 like the other counters. They are reset to 0 at the start of each
	 * initLinearLayout run.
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
	 * Counters for units from the external unit array with battle type 0 or 1; like the others
	 * they are reset before every tally, so repeated resumes never add onto old totals.
	 */
	private int spearman_outbound_defending;
	private int swordsman_outbound_defending;
	private int archer_outbound_defending;
	private int crossbowman_outbound_defending;
	private int scorpionrider_outbound_defending;
	private int lancer_outbound_defending;
	private int pushcart_outbound_defending;
	private int oxcart_outbound_defending;

	/**
	 * Orders transits by ascending destination ETA, so the soonest arrival is listed first; every
	 * transit must have a non-null ETA, because compareTo is called on it.
	 */
	final Comparator<BKServerTransit> ORDER_BY_DATE = new Comparator<BKServerTransit>() {
		public int compare(BKServerTransit e1, BKServerTransit e2) {
			return e1.getDestinationETA().compareTo(e2.getDestinationETA());
		}
	};

	/**
	 * Orders missions by ascending getComplete value, earliest first; the receiver's value must be
	 * non-null for compareTo.
	 */
	final Comparator<BKServerMission> ORDER_BY_LENGTH = new Comparator<BKServerMission>() {
		public int compare(BKServerMission e1, BKServerMission e2) {
			return e1.getComplete().compareTo(e2.getComplete());
		}
	};

	/* Zurueck zur letzten Ansicht */
	private View.OnClickListener leftButtonClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			// Returns the parent to whichever view was shown before this one.
			act.switchBackToLastView();
		}
	};

	public void onCreate(Bundle instanceState) {
		super.onCreate(instanceState);

		// Must run before initTitleBar and before any listener fires, since all of them call into
		// act.
		act = (BKGameUIActivity) this.getParentActivity();
		// The offset passed by the caller is applied by scroll() once a scroller exists; without
		// the extra it is 0, the top of the list.
		yPosition = this.getIntent().getIntExtra("scrollY", 0);
		
		// Refreshes GlobalHelper.currentHabitat before the title bar and the layout read its name
		// and id.
		GlobalHelper.updateCurrentHabitat();	
		
		initTitleBar();	
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The thread's only work is loadView, which posts afterLoading back to the UI thread, so
		// the layout is still built on the UI thread, just after onResume returns.
		Thread backgroundThread = new Thread(new Runnable() {
			public void run() {
				loadView();
			}
		});
		backgroundThread.start();
		// Runs before the posted rebuild, so it acts on whatever scroller the previous layout left
		// behind (none on the first resume); initLinearLayout calls scroll() again once the new
		// ScrollView is in place.
		scroll();
		
	}

	private void scroll() {
		// Null until initLinearLayout has run at least once.
		if (this.scroller != null) {
			// Posted rather than called directly so the scroll happens after the ScrollView has
			// laid out its children; scrolling earlier could be clipped against a content height
			// that is not yet known.
			this.scroller.post(new Runnable() {
				public void run() {
					scroller.scrollTo(0, yPosition);
				}
			});
		}
	}

	@Override
	protected void onStart() {

		super.onStart();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Timers are cancelled before the views are unbound, while items_missions and
		// items_transits still hold the running items.
		stopTimers();

		// view vom Layout loesen
		unbind(this.findViewById(R.id.scroller));

		// The loading screen stays up until the next afterLoading removes it, so a resumed screen
		// is covered while it rebuilds.
		act.showLoadingScreen(this);
	}

	/**
	 * Builds nothing itself; it only hands afterLoading to the UI thread, which is needed because
	 * it is called from the background thread in onResume.
	 */
	public void loadView() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				afterLoading();
			}

		});

	}

	public void afterLoading() {
		// Order matters: the loading screen is removed only after the new layout is populated.
		initLinearLayout();

		act.destroyLoadingScreen();
	}

	private void stopTimers() {
		// Only children whose runtime simple class name matches exactly are cast; any other child
		// in these lists is skipped rather than cast.
		if (items_missions != null && items_missions.getChildCount() > 0) {
			for (int i = 0; i < items_missions.getChildCount(); i++) {
				if (items_missions.getChildAt(i).getClass().getSimpleName()
						.equals(
								UnitViewMissionRunningItem.class
										.getSimpleName())) {
					UnitViewMissionRunningItem order = (UnitViewMissionRunningItem) (items_missions
							.getChildAt(i));
					// A running item may have no timer, so the null check keeps cancel from being
					// called on nothing.
					if (order.getCountDownTimer() != null)
						order.getCountDownTimer().cancel();

				}
			}
		}
		// Same pass for transit items; both lists can be null if initLinearLayout never ran.
		if (items_transits != null && items_transits.getChildCount() > 0) {
			for (int i = 0; i < items_transits.getChildCount(); i++) {
				if (items_transits.getChildAt(i).getClass().getSimpleName()
						.equals(
								UnitViewTransitRunningItem.class
										.getSimpleName())) {
					UnitViewTransitRunningItem order = (UnitViewTransitRunningItem) (items_transits
							.getChildAt(i));
					if (order.getCountDownTimer() != null)
						order.getCountDownTimer().cancel();
				}
			}
		}
	}

	private void initTitleBar() {
		// Title text is the current habitat's name.
		act.initTitleBar(HabitatUtils.getHabitatName(
				GlobalHelper.currentHabitat, this), true);
		act.showTitleBarButtons(0);
		act.changeIcons(R.drawable.barcastle, 0);
		// Back navigation is wired here once per onCreate, not on each resume.
		act.getTitleBarLeftButton().setOnClickListener(leftButtonClickHandler);

		
	}

	private void initLinearLayout() {
		// ScrollView aus der XML Struktur einbinden
		setContentView(R.layout.bk_unit_view);
		// setContentView is called on every rebuild, so each run starts from freshly inflated,
		// empty ItemLists; items from the previous resume are never appended to again.
		scroller = (ScrollView) findViewById(R.id.scroller);

		/* Zugriff auf das aktuelle Habitat */
		BKServerHabitat habitat = (BKServerSession.player
				.getHabitatDictionary().get(
						GlobalHelper.currentHabitat.getId()));

		ItemList items_offending_troops = (ItemList) this
				.findViewById(R.id.offending_troops);
		ItemList items_defending_troops = (ItemList) this
				.findViewById(R.id.defending_troops);
		ItemList items_outbound_offending_troops = (ItemList) this
				.findViewById(R.id.outbound_attacking_troops);
		ItemList items_outbound_defending_troops = (ItemList) this
				.findViewById(R.id.outbound_defending_troops);
		items_transits = (ItemList) this.findViewById(R.id.transit);
		items_missions = (ItemList) this.findViewById(R.id.missions);
		
		// Every header and list starts hidden; the tally loops and the mission and transit blocks
		// below switch on only the sections that receive data.
		findViewById(R.id.tvoffending_troops).setVisibility(View.GONE);
		findViewById(R.id.tvdefense_troops).setVisibility(View.GONE);
		findViewById(R.id.tvoutbound_attacking_troops).setVisibility(View.GONE);
		findViewById(R.id.tvoutbound_defending_troops).setVisibility(View.GONE);
		findViewById(R.id.tvtransits).setVisibility(View.GONE);
		findViewById(R.id.tvmissions).setVisibility(View.GONE);
		
		findViewById(R.id.offending_troops).setVisibility(View.GONE);
		findViewById(R.id.defending_troops).setVisibility(View.GONE);
		findViewById(R.id.outbound_attacking_troops).setVisibility(View.GONE);
		findViewById(R.id.outbound_defending_troops).setVisibility(View.GONE);
		findViewById(R.id.transit).setVisibility(View.GONE);
		findViewById(R.id.missions).setVisibility(View.GONE);		

		// Die Tags bestimmen die Kategorie in der Detailansicht
		items_offending_troops.setTag(1);
		items_defending_troops.setTag(2);
		items_outbound_offending_troops
				.setTag(3);
		items_outbound_defending_troops
				.setTag(4);
		items_transits.setTag(5);
		items_missions.setTag(6);

		// Reset before tallying, because the counters are fields and would otherwise carry totals
		// over from the previous resume.
		spearman_offending = swordsman_offending = archer_offending = crossbowman_offending = 0;
		scorpionrider_offending = lancer_offending = pushcart_offending = oxcart_offending = 0;
		spearman_defending = swordsman_defending = archer_defending = crossbowman_defending = 0;
		scorpionrider_defending = lancer_defending = pushcart_defending = oxcart_defending = 0;
		spearman_outbound_offending = swordsman_outbound_offending = archer_outbound_offending = 0;
		crossbowman_outbound_offending = scorpionrider_outbound_offending = lancer_outbound_offending = 0;
		pushcart_outbound_offending = oxcart_outbound_offending = 0;
		spearman_outbound_defending = swordsman_outbound_defending = archer_outbound_defending = 0;
		crossbowman_outbound_defending = scorpionrider_outbound_defending = lancer_outbound_defending = 0;
		pushcart_outbound_defending = oxcart_outbound_defending = 0;

		/*
		 * Zusammenfassen der Truppen, die sich auf dem Habitate befinden nach
		 * Kategorien (offend/defend+species)
		 */
		for (BKServerHabitatUnit unit : habitat.getHabitatUnitArray()) {
			Map<Integer, Integer> habitatUnitDictionary = unit
					.getHabitatUnitDictionary();
			// Battle types 0 and 1 both count as defending and 2 as offending; units with any
			// other battle type add nothing and make no section visible.
			switch (unit.getBattleType()) {
			case 0:
			case 1:
				// The section is shown as soon as a unit of this battle type exists, before its
				// dictionary is checked, so a unit with an empty dictionary still reveals an empty
				// defending section.
				findViewById(R.id.tvdefense_troops).setVisibility(View.VISIBLE);
				findViewById(R.id.defending_troops).setVisibility(View.VISIBLE);
				if (!habitatUnitDictionary.isEmpty()) {
					for (Integer key : habitatUnitDictionary.keySet()) {
						// Dictionary keys are unit kinds and values are counts; the same kind from
						// several units is summed, and unrecognised keys are ignored. Example: two
						// units with battle type 1 holding key 1 with 5 and key 1 with 3 give
						// spearman_defending 8 and later one UnitItem of 8.
						switch (key) {
						case 1:
							this.spearman_defending += habitatUnitDictionary
									.get(key).intValue();
							break;
						case 2:
							this.swordsman_defending += habitatUnitDictionary
									.get(key).intValue();
							break;
						case 101:
							this.archer_defending += habitatUnitDictionary.get(
									key).intValue();
							break;
						case 102:
							this.crossbowman_defending += habitatUnitDictionary
									.get(key).intValue();
							break;
						case 201:
							this.scorpionrider_defending += habitatUnitDictionary
									.get(key).intValue();
							break;
						case 202:
							this.lancer_defending += habitatUnitDictionary.get(
									key).intValue();
							break;
						case 10001:
							this.pushcart_defending += habitatUnitDictionary
									.get(key).intValue();
							break;
						case 10002:
							this.oxcart_defending += habitatUnitDictionary.get(
									key).intValue();
							break;
						default:
							break;
						}
					}
				}
				break;

			case 2:
				// Shown for any battle type 2 unit, even one whose dictionary holds no recognised
				// key.
				findViewById(R.id.tvoffending_troops).setVisibility(View.VISIBLE);
				findViewById(R.id.offending_troops).setVisibility(View.VISIBLE);
				if (!habitatUnitDictionary.isEmpty()) {
					for (Integer key : habitatUnitDictionary.keySet()) {
						switch (key) {
						case 1:
							this.spearman_offending += habitatUnitDictionary
									.get(key).intValue();
							break;
						case 2:
							this.swordsman_offending += habitatUnitDictionary
									.get(key).intValue();
							break;
						case 101:
							this.archer_offending += habitatUnitDictionary.get(
									key).intValue();
							break;
						case 102:
							this.crossbowman_offending += habitatUnitDictionary
									.get(key).intValue();
							break;
						case 201:
							this.scorpionrider_offending += habitatUnitDictionary
									.get(key).intValue();
							break;
						case 202:
							this.lancer_offending += habitatUnitDictionary.get(
									key).intValue();
							break;
						case 10001:
							this.pushcart_offending += habitatUnitDictionary
									.get(key).intValue();
							break;
						case 10002:
							this.oxcart_offending += habitatUnitDictionary.get(
									key).intValue();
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

		/*
		 * Zusammenfassen der Truppen, die sich auSSerhalb des Habitate
		 * befinden nach Kategorien (offend/defend+species)
		 */
		for (BKServerHabitatUnit unit : habitat.getExternalHabitatUnitArray()) {
			Map<Integer, Integer> habitatUnitDictionary = unit
					.getHabitatUnitDictionary();
			switch (unit.getBattleType()) {
			case 0:
			case 1:
				findViewById(R.id.tvoutbound_defending_troops).setVisibility(View.VISIBLE);					
				findViewById(R.id.outbound_defending_troops).setVisibility(View.VISIBLE);

				if (!habitatUnitDictionary.isEmpty()) {
					for (Integer key : habitatUnitDictionary.keySet()) {
						switch (key) {
						case 1:
							this.spearman_outbound_defending += habitatUnitDictionary
									.get(key).intValue();
							break;
						case 2:
							this.swordsman_outbound_defending += habitatUnitDictionary
									.get(key).intValue();
							break;
						case 101:
							this.archer_outbound_defending += habitatUnitDictionary
									.get(key).intValue();
							break;
						case 102:
							this.crossbowman_outbound_defending += habitatUnitDictionary
									.get(key).intValue();
							break;
						case 201:
							this.scorpionrider_outbound_defending += habitatUnitDictionary
									.get(key).intValue();
							break;
						case 202:
							this.lancer_outbound_defending += habitatUnitDictionary
									.get(key).intValue();
							break;
						case 10001:
							this.pushcart_outbound_defending += habitatUnitDictionary
									.get(key).intValue();
							break;
						case 10002:
							this.oxcart_outbound_defending += habitatUnitDictionary
									.get(key).intValue();
							break;
						default:
							break;
						}
					}
				}
				break;

			case 2:
				findViewById(R.id.tvoutbound_attacking_troops).setVisibility(View.VISIBLE);
				findViewById(R.id.outbound_attacking_troops).setVisibility(View.VISIBLE);
				if (!habitatUnitDictionary.isEmpty()) {
					for (Integer key : habitatUnitDictionary.keySet()) {
						switch (key) {
						case 1:
							this.spearman_outbound_offending += habitatUnitDictionary
									.get(key).intValue();
							break;
						case 2:
							this.swordsman_outbound_offending += habitatUnitDictionary
									.get(key).intValue();
							break;
						case 101:
							this.archer_outbound_offending += habitatUnitDictionary
									.get(key).intValue();
							break;
						case 102:
							this.crossbowman_outbound_offending += habitatUnitDictionary
									.get(key).intValue();
							break;
						case 201:
							this.scorpionrider_outbound_offending += habitatUnitDictionary
									.get(key).intValue();
							break;
						case 202:
							this.lancer_outbound_offending += habitatUnitDictionary
									.get(key).intValue();
							break;
						case 10001:
							this.pushcart_outbound_offending += habitatUnitDictionary
									.get(key).intValue();
							break;
						case 10002:
							this.oxcart_outbound_offending += habitatUnitDictionary
									.get(key).intValue();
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

		// Read fresh from the habitat on each rebuild; a null or empty list leaves the missions
		// section hidden.
		habitatmissions = habitat.getHabitatMissionArray();

		/*
		 * Erstellen der XML-Struktur: Missions mit RunningView verwalten (Count
		 * Down Timer)
		 */
		if (habitatmissions != null && habitatmissions.size() > 0) {
			// Sorted in place, so the list returned by the habitat is reordered as well as the
			// items built from it.
			sortMissionsByArrival(habitatmissions);
			findViewById(R.id.tvmissions).setVisibility(View.VISIBLE);
			findViewById(R.id.missions).setVisibility(View.VISIBLE);
			ListIterator<BKServerMission> iter = habitatmissions.listIterator();
			while (iter.hasNext()) {
				BKServerMission bkservermtemp = iter.next();
				UnitViewMissionRunningItem uvrunningitem = new UnitViewMissionRunningItem(
						this, bkservermtemp, habitat, act);
				// Each running item carries the missions tag itself, because its click listener
				// reads the tag of the clicked item, not of the list.
				uvrunningitem.setTag(6);
				uvrunningitem
						.setOnClickListener(new MissionDetailListener(bkservermtemp));
				items_missions.addItem(uvrunningitem);
			}
		}
		/*
		 * Erstellen der XML-Struktur: Transits mit RunningView verwalten (Count
		 * Down Timer)
		 */
		habitattransits = habitat.getHabitatTransitArray();

		// Same pattern as missions: a null or empty list keeps the transit section hidden.
		if (habitattransits != null && habitattransits.size() > 0) {
			sortTransitsByArrival(habitattransits);
			findViewById(R.id.tvtransits).setVisibility(View.VISIBLE);
			findViewById(R.id.transit).setVisibility(View.VISIBLE);
			ListIterator<BKServerTransit> iter = habitattransits.listIterator();
			while (iter.hasNext()) {
				BKServerTransit bkservertransittemp = iter.next();
				UnitViewTransitRunningItem uvrunningitem = new UnitViewTransitRunningItem(
						this, bkservertransittemp, act);
				// Tag 5 on the item becomes the "viewType" the transit listener sends.
				uvrunningitem.setTag(5);
				uvrunningitem
						.setOnClickListener(new MovementsDetailListener(bkservertransittemp));
				items_transits.addItem(uvrunningitem);
			}
		}

		// Add defending troops.
		/* Defending Troops in XML Struktur einfuegen */
		if (this.spearman_defending > 0) {
			UnitItem item = new UnitItem(this,
					1, this.spearman_defending);
			items_defending_troops.addItem(item);
		}
		if (this.swordsman_defending > 0) {
			UnitItem item = new UnitItem(this,
					2,
					this.swordsman_defending);
			items_defending_troops.addItem(item);
		}
		if (this.archer_defending > 0) {
			UnitItem item = new UnitItem(this, 101,
					this.archer_defending);
			items_defending_troops.addItem(item);
		}
		if (this.crossbowman_defending > 0) {
			UnitItem item = new UnitItem(this,
					102,
					this.crossbowman_defending);
			items_defending_troops.addItem(item);
		}
		if (this.scorpionrider_defending > 0) {
			UnitItem item = new UnitItem(this,
					201,
					this.scorpionrider_defending);
			items_defending_troops.addItem(item);
		}
		if (this.lancer_defending > 0) {
			UnitItem item = new UnitItem(this, 202,
					this.lancer_defending);
			items_defending_troops.addItem(item);
		}
		if (this.pushcart_defending > 0) {
			UnitItem item = new UnitItem(this,
					10001, this.pushcart_defending);
			items_defending_troops.addItem(item);
		}
		if (this.oxcart_defending > 0) {
			UnitItem item = new UnitItem(this, 10002,
					this.oxcart_defending);
			items_defending_troops.addItem(item);
		}

		/*
		 * Wenn die Defending Troops in XML eingefuegt wurden, stehe sie zur
		 * Auswahl und koennen im Detail beobachtet und verwaltet werden
		 */
		if (this.spearman_defending > 0 || this.swordsman_defending > 0
				|| this.archer_defending > 0 || this.crossbowman_defending > 0
				|| this.scorpionrider_defending > 0 || this.lancer_defending > 0
				|| this.pushcart_defending > 0 || this.oxcart_defending > 0)
			items_defending_troops.setOnClickListener(new DetailListener());

		/* Aktivieren von Offending-Troops (siehe Erlaeuterung DefendingTroops) */
		if (this.spearman_offending > 0) {
			UnitItem item = new UnitItem(this,
					1, this.spearman_offending);
			items_offending_troops.addItem(item);
		}
		if (this.swordsman_offending > 0) {
			UnitItem item = new UnitItem(this,
					2,
					this.swordsman_offending);
			items_offending_troops.addItem(item);
		}
		if (this.archer_offending > 0) {
			UnitItem item = new UnitItem(this, 101,
					this.archer_offending);
			items_offending_troops.addItem(item);
		}
		if (this.crossbowman_offending > 0) {
			UnitItem item = new UnitItem(this,
					102,
					this.crossbowman_offending);
			items_offending_troops.addItem(item);
		}
		if (this.scorpionrider_offending > 0) {
			UnitItem item = new UnitItem(this,
					201,
					this.scorpionrider_offending);
			items_offending_troops.addItem(item);
		}
		if (this.lancer_offending > 0) {
			UnitItem item = new UnitItem(this, 202,
					this.lancer_offending);
			items_offending_troops.addItem(item);
		}
		if (this.pushcart_offending > 0) {
			UnitItem item = new UnitItem(this,
					10001, this.pushcart_offending);
			items_offending_troops.addItem(item);
		}
		if (this.oxcart_offending > 0) {
			UnitItem item = new UnitItem(this, 10002,
					this.oxcart_offending);
			items_offending_troops.addItem(item);
		}
		// Offending list gets its listener only when at least one offending total is positive; its
		// tag 1 is what the detail screen receives.
		if (this.spearman_offending > 0 || this.swordsman_offending > 0
				|| this.archer_offending > 0 || this.crossbowman_offending > 0
				|| this.scorpionrider_offending > 0 || this.lancer_offending > 0
				|| this.pushcart_offending > 0 || this.oxcart_offending > 0)
			items_offending_troops.setOnClickListener(new DetailListener());

		// Outbound defending totals fill list 4 in the same kind order.
		if (this.spearman_outbound_defending > 0) {
			UnitItem item = new UnitItem(this,
					1,
					this.spearman_outbound_defending);
			items_outbound_defending_troops.addItem(item);
		}
		if (this.swordsman_outbound_defending > 0) {
			UnitItem item = new UnitItem(this,
					2,
					this.swordsman_outbound_defending);
			items_outbound_defending_troops.addItem(item);
		}
		if (this.archer_outbound_defending > 0) {
			UnitItem item = new UnitItem(this,
					101,
					this.archer_outbound_defending);
			items_outbound_defending_troops.addItem(item);
		}
		if (this.crossbowman_outbound_defending > 0) {
			UnitItem item = new UnitItem(this,
					102,
					this.crossbowman_outbound_defending);
			items_outbound_defending_troops.addItem(item);
		}
		if (this.scorpionrider_outbound_defending > 0) {
			UnitItem item = new UnitItem(this,
					201,
					this.scorpionrider_outbound_defending);
			items_outbound_defending_troops.addItem(item);
		}
		if (this.lancer_outbound_defending > 0) {
			UnitItem item = new UnitItem(this,
					202,
					this.lancer_outbound_defending);
			items_outbound_defending_troops.addItem(item);
		}
		if (this.pushcart_outbound_defending > 0) {
			UnitItem item = new UnitItem(this,
					10001,
					this.pushcart_outbound_defending);
			items_outbound_defending_troops.addItem(item);
		}
		if (this.oxcart_outbound_defending > 0) {
			UnitItem item = new UnitItem(this,
					10002,
					this.oxcart_outbound_defending);
			items_outbound_defending_troops.addItem(item);
		}
		// Listener is added only when list 4 received at least one item.
		if (this.spearman_outbound_defending > 0
				|| this.swordsman_outbound_defending > 0
				|| this.archer_outbound_defending > 0
				|| this.crossbowman_outbound_defending > 0
				|| this.scorpionrider_outbound_defending > 0
				|| this.lancer_outbound_defending > 0
				|| this.pushcart_outbound_defending > 0
				|| this.oxcart_outbound_defending > 0)
			items_outbound_defending_troops
					.setOnClickListener(new DetailListener());

		// Outbound offending totals fill list 3 in the same kind order.
		if (this.spearman_outbound_offending > 0) {
			UnitItem item = new UnitItem(this,
					1,
					this.spearman_outbound_offending);
			items_outbound_offending_troops.addItem(item);
		}
		if (this.swordsman_outbound_offending > 0) {
			UnitItem item = new UnitItem(this,
					2,
					this.swordsman_outbound_offending);
			items_outbound_offending_troops.addItem(item);
		}
		if (this.archer_outbound_offending > 0) {
			UnitItem item = new UnitItem(this,
					101,
					this.archer_outbound_offending);
			items_outbound_offending_troops.addItem(item);
		}
		if (this.crossbowman_outbound_offending > 0) {
			UnitItem item = new UnitItem(this,
					102,
					this.crossbowman_outbound_offending);
			items_outbound_offending_troops.addItem(item);
		}
		if (this.scorpionrider_outbound_offending > 0) {
			UnitItem item = new UnitItem(this,
					201,
					this.scorpionrider_outbound_offending);
			items_outbound_offending_troops.addItem(item);
		}
		if (this.lancer_outbound_offending > 0) {
			UnitItem item = new UnitItem(this,
					202,
					this.lancer_outbound_offending);
			items_outbound_offending_troops.addItem(item);
		}
		if (this.pushcart_outbound_offending > 0) {
			UnitItem item = new UnitItem(this,
					10001,
					this.pushcart_outbound_offending);
			items_outbound_offending_troops.addItem(item);
		}
		if (this.oxcart_outbound_offending > 0) {
			UnitItem item = new UnitItem(this,
					10002,
					this.oxcart_outbound_offending);
			items_outbound_offending_troops.addItem(item);
		}
		// Listener is added only when list 3 received at least one item.
		if (this.spearman_outbound_offending > 0
				|| this.swordsman_outbound_offending > 0
				|| this.archer_outbound_offending > 0
				|| this.crossbowman_outbound_offending > 0
				|| this.scorpionrider_outbound_offending > 0
				|| this.lancer_outbound_offending > 0
				|| this.pushcart_outbound_offending > 0
				|| this.oxcart_outbound_offending > 0)
			items_outbound_offending_troops
					.setOnClickListener(new DetailListener());

		// Sets scroll position.
		scroll();
	}

	/**
	 * Uses ORDER_BY_DATE, so the caller's list is reordered by destination ETA, earliest first.
	 */
	public void sortTransitsByArrival(List<BKServerTransit> transitList) {
		Collections
				.sort(
						transitList,
						ORDER_BY_DATE);

	}

	/**
	 * Uses ORDER_BY_LENGTH, so the caller's list is reordered by getComplete, earliest first.
	 */
	public void sortMissionsByArrival(List<BKServerMission> missionList) {
		Collections
				.sort(
						missionList,
						ORDER_BY_LENGTH);
	}

	/**
	 * Stores the current vertical offset in the parent before navigating away; nothing is saved if
	 * the layout was never built.
	 */
	private void saveScrollPos() {
		if (scroller != null) {
			act.saveScrollPosition(scroller.getScrollY());
		}
	}

	
	/**
	 * One instance is attached to each troop ItemList that has items; the category comes from that
	 * list's tag (1 to 4), so one class serves all four sections.
	 */
	private class DetailListener implements View.OnClickListener {
		public DetailListener() {
		};

		public void onClick(View view) {
			// Saved first, so the offset is recorded while this screen is still showing.
			saveScrollPos();
			// id in action wird Kategorie des geclickten ItemLists
			// gespeichert
			int category = ((Integer) view.getTag()).intValue();
			Bundle extras = new Bundle();
			extras.putInt("viewType", category);
			Intent intent = new Intent(act, BKUnitDetailViewActivity.class);
			intent.putExtras(extras);
			// The intent is pushed onto the parent's stack before it is shown.
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);
		}
	}

	/**
	 * Opens the detail screen for one mission, adding the mission under "Mission" and the current
	 * habitat id under "id" next to the category.
	 */
	private class MissionDetailListener implements View.OnClickListener {

		BKServerMission mission;

		public MissionDetailListener(BKServerMission bkservermission) {
			this.mission = bkservermission;
		}

		public void onClick(View view) {
			saveScrollPos();
			// id in action wird Kategorie des geclickten ItemLists
			// gespeichert
			int category = ((Integer) view.getTag()).intValue();
			Bundle extras = new Bundle();
			extras.putInt("viewType", category);
			extras.putSerializable("Mission", mission);
			// The id is read when the item is clicked, not when the listener was created.
			extras.putInt("id", GlobalHelper.currentHabitat.getId());
			Intent intent = new Intent(act, BKUnitDetailViewActivity.class);
			intent.putExtras(extras);
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);
		}
	}

	/**
	 * Opens the detail screen for one transit, adding it under the key "transit" together with the
	 * category and the current habitat id.
	 */
	private class MovementsDetailListener implements View.OnClickListener {
		BKServerTransit transit;

		public MovementsDetailListener(BKServerTransit bkservertransit) {
			this.transit = bkservertransit;
		}

		public void onClick(View view) {
			saveScrollPos();
			// id in action wird Kategorie des geclickten ItemLists
			// gespeichert
			int category = ((Integer) view.getTag()).intValue();
			Bundle extras = new Bundle();
			extras.putInt("viewType", category);
			extras.putSerializable("transit", transit);
			extras.putInt("id", GlobalHelper.currentHabitat.getId());
			Intent intent = new Intent(act, BKUnitDetailViewActivity.class);
			intent.putExtras(extras);
			// Pushes the intent onto the parent's navigation stack and then shows the detail
			// activity, as the other two listeners do.
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);
		}
	}

}
