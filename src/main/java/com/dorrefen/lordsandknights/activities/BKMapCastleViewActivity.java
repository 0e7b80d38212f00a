/*
 * Shows one map habitat as rows of castle, player and alliance info, plus the actions the session
 * player may take toward it, each opening another screen through the parent game activity's stack.
 * onCreate runs initTitleBar, which reads the intent extras, picks the habitat from the session
 * map and wires the back-to-map button. onResume starts a thread that only posts afterLoading back
 * to the UI thread; afterLoading rebuilds the layout and removes the loading screen that onPause
 * put up. Every handler except the back-to-map one saves the scroll offset before pushing its
 * intent.
 */
package com.dorrefen.lordsandknights.activities;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.enumerations.MapActionType;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.helper.ReportTitleHelper;
import com.dorrefen.lordsandknights.model.BKServerAlliance;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerPlayer;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.utils.DateConverter;
import com.dorrefen.lordsandknights.utils.HabitatUtils;
import com.dorrefen.lordsandknights.view.CastleInfoItem;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.LinkuriItem;
import com.dorrefen.lordsandknights.view.MapActionItem;
import com.dorrefen.lordsandknights.view.MapInfoItem;

import java.util.Locale;

/**
 * BKMapCastleViewActivity Managed castle information + actions
 * 
 */
public class BKMapCastleViewActivity extends BKTabTitleBarActivity {
	/* Stored Fields */
	private BKGameUIActivity act;
	/**
	 * Set in initTitleBar from the session map using the "id" extra, then read by initLayout and
	 * every click handler, so initTitleBar must run before any of them.
	 */
	private BKServerHabitat selectedHabitat;
	/**
	 * Non-null only when both centerX and centerY extras were positive; the back-to-map handler
	 * then forwards them.
	 */
	private android.graphics.Point center;
	/**
	 * Looked up again in initLayout on every rebuild, since each rebuild calls setContentView
	 * afresh.
	 */
	private LinearLayout topLayer;
	private TextView actionLabel;
	/**
	 * Hidden unless the owning player is under newbie protection; see setNewbieText.
	 */
	private TextView newbieLabel;

	/* Used for the title bar button to go back to the map */
	private View.OnClickListener titleBarLeftButtonClickHandler = new View.OnClickListener() {
		// Flags GlobalHelper.backToClickedCastle and opens the map with this habitat's id and, if
		// known, the original centre; unlike the other handlers it does not save the scroll
		// offset.
		public void onClick(View v) {
			Bundle data = new Bundle();
			data.putInt("id", selectedHabitat.getHabitatPK());
			if (center != null) {
				data.putInt("centerX", center.x);
				data.putInt("centerY", center.y);
			}
			GlobalHelper.backToClickedCastle = true;
			Intent intent = new Intent(act, BKMapViewActivity.class);
			intent.putExtras(data);
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);
		}
	};
	
	private View.OnClickListener playerInfoButtonClickHandler = new View.OnClickListener() {

		public void onClick(View v) {
			// The tag is read as an Integer id; info rows built for renegades or missing alliances
			// pass -1 as their id, and any non-positive value ends the handler without navigating.
			int playerID = (Integer)v.getTag();
			if(playerID > 0) {
				saveScrollPos();
				// The profile shown is the habitat's player object, not one looked up by the tag
				// id.
				BKServerPlayer printedPlayer = selectedHabitat.getPlayer();
				Bundle data = new Bundle();
				data.putSerializable("Player", printedPlayer);
				data.putInt("backstring", R.string.back);
				Intent intent = new Intent(act, PlayerProfileActivity.class);
				intent.putExtras(data);
				act.getStack().pushStackEntry(intent);
				act.showActivity(intent);
			}
		}
		
	};

	private View.OnClickListener allianceInfoButtonClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			int allianceID = (Integer)v.getTag();
			if(allianceID > 0) {
				saveScrollPos();
				Bundle data = new Bundle();
				data.putInt("id", allianceID);
				data.putInt("backstring", R.string.back);
				Intent intent = new Intent(act, BKAllianceProfileActivity.class);
				intent.putExtras(data);
				act.getStack().pushStackEntry(intent);
				act.showActivity(intent);
			}
		}
	};

	private View.OnClickListener infoSupportClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			saveScrollPos();
			Bundle data = new Bundle();
			data.putString("helpFilePath", "file:///android_asset/" + Locale
					.getDefault().getLanguage().toLowerCase() + "/Transit-0.html");
			data.putInt("id", selectedHabitat.getHabitatPK());
			data.putString("backstring", "BKMapCastleView");
			data.putInt("backid", R.drawable.center_habitat_white);

			Intent intent = new Intent(act, BKHelpViewActivity.class);
			intent.putExtras(data);
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);
		}
	};

	private View.OnClickListener infoSendResourcesClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			saveScrollPos();

			Bundle data = new Bundle();
			data.putString("helpFilePath", "file:///android_asset/" + Locale
					.getDefault().getLanguage().toLowerCase() + "/Transit-4.html");
			data.putInt("id", selectedHabitat.getHabitatPK());
			data.putString("backstring", "BKMapCastleView");
			data.putInt("backid", R.drawable.center_habitat_white);

			Intent intent = new Intent(act, BKHelpViewActivity.class);
			intent.putExtras(data);
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);
		}
	};

	private View.OnClickListener infoAttackClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			saveScrollPos();

			Bundle data = new Bundle();
			data.putString("helpFilePath", "file:///android_asset/" + Locale
					.getDefault().getLanguage().toLowerCase() + "/Transit-2.html");
			data.putInt("id", selectedHabitat.getHabitatPK());
			data.putString("backstring", "BKMapCastleView");
			data.putInt("backid", R.drawable.center_habitat_white);

			Intent intent = new Intent(act, BKHelpViewActivity.class);
			intent.putExtras(data);
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);
		}
	};
	private View.OnClickListener infoSendSpyClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			saveScrollPos();

			Bundle data = new Bundle();
			data.putString("helpFilePath", "file:///android_asset/" + Locale
					.getDefault().getLanguage().toLowerCase() + "/Transit-6.html");
			data.putInt("id", selectedHabitat.getHabitatPK());
			data.putString("backstring", "BKMapCastleView");
			data.putInt("backid", R.drawable.center_habitat_white);

			Intent intent = new Intent(act, BKHelpViewActivity.class);
			intent.putExtras(data);
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);
		}
	};

	private View.OnClickListener sendSupportClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			saveScrollPos();
			Bundle data = new Bundle();
			data.putInt("id", selectedHabitat.getHabitatPK());
			data.putString("backstring", "BKMapCastleView");
			data.putInt("backid", R.drawable.center_habitat_white);
			// viewType tells BKMapActionActivity which form to open; the four action handlers
			// differ only in this MapActionType.
			data.putInt("viewType", MapActionType.SEND_UNITS.getValue());
			Intent intent = new Intent(act, BKMapActionActivity.class);
			intent.putExtras(data);
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);

		}
	};

	private View.OnClickListener sendResourcesClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			saveScrollPos();

			Bundle data = new Bundle();
			data.putInt("id", selectedHabitat.getHabitatPK());
			data.putString("backstring", "BKMapCastleView");
			data.putInt("backid", R.drawable.center_habitat_white);
			data.putInt("viewType", MapActionType.SEND_RESOURCES.getValue());
			Intent intent = new Intent(act, BKMapActionActivity.class);
			intent.putExtras(data);
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);
		}
	};

	private View.OnClickListener attackClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			saveScrollPos();

			Bundle data = new Bundle();
			data.putInt("id", selectedHabitat.getHabitatPK());
			data.putString("backstring", "BKMapCastleView");
			data.putInt("backid", R.drawable.center_habitat_white);
			data.putInt("viewType", MapActionType.SEND_FIGHTERS.getValue());
			Intent intent = new Intent(act, BKMapActionActivity.class);
			intent.putExtras(data);
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);
		}
	};
	private View.OnClickListener sendSpyClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			saveScrollPos();

			Bundle data = new Bundle();
			data.putInt("id", selectedHabitat.getHabitatPK());
			data.putString("backstring", "BKMapCastleView");
			data.putInt("backid", R.drawable.center_habitat_white);
			data.putInt("viewType", MapActionType.SEND_SPY.getValue());
			Intent intent = new Intent(act, BKMapActionActivity.class);
			intent.putExtras(data);
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parent must be a BKGameUIActivity, because every navigation and the title bar go
		// through it.
		act = (BKGameUIActivity) getParentActivity();
		initTitleBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The thread does no work of its own: loadView just posts afterLoading to the UI thread,
		// so the layout is built after onResume returns.
		Thread backgroundThread = new Thread(new Runnable() {
			public void run() {
				loadView();
			}
		});
		backgroundThread.start();
		// This may act on a stale or missing ScrollView; initLayout calls scroll again once the
		// new one exists.
		scroll();
	}
	
	private void scroll() {
		if (scroller != null) {
			// Posting defers scrollTo until the view has been laid out, so yPosition applies to
			// measured content.
			scroller.post(new Runnable() {
				public void run() {
					scroller.scrollTo(0, yPosition);
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The loading screen shown next is removed by afterLoading once the next resume has
		// rebuilt the layout.
		unbind(findViewById(R.id.scroller));
		act.showLoadingScreen(this);
	}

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

	public void initLayout() {
		// Inflating afresh discards the item lists from the last resume, so they are refilled from
		// scratch without duplicates.
		setContentView(R.layout.bk_map_castle_view);
		
		scroller = (ScrollView) findViewById(R.id.scroller);
		
		topLayer = (LinearLayout) findViewById(R.id.bk_mapinfo_linearLayout);
		actionLabel = (TextView) findViewById(R.id.bk_map_castle_actionLabel);
		newbieLabel = (TextView) findViewById(R.id.bk_newbie_Label);

		ItemList actions = (ItemList) topLayer.findViewById(R.id.action_list);
		ItemList infos = (ItemList) topLayer.findViewById(R.id.info_list);

		// Codes are 0 neutral (default), -10 fellow alliance member, or whatever
		// diplomaticRelationship returns; iconForDiplomaticState maps them to icons.
		int relationship = 0;
		// A player with a non-empty nick means an owned habitat; anything else takes the renegade
		// branch at the end.
		if ((selectedHabitat.getPlayer() != null && !selectedHabitat
				.getPlayer().getNick().equals(""))) {
			MapInfoItem playerInfoItem = new MapInfoItem(this,
					R.drawable.buttonplayer, selectedHabitat.getPlayer()
							.getNick(), new Integer(selectedHabitat.getPlayer()
							.getPoints()).toString(), true, selectedHabitat.getPlayer().getId(), playerInfoButtonClickHandler);
			MapInfoItem allianceInfoItem;

			if (selectedHabitat.getPlayer().getAlliance() != null
					&& !selectedHabitat.getPlayer().getAlliance().getName()
							.equals("")) {
				// The relationship is only worked out when both the owner's alliance and the
				// session player's alliance have names; otherwise it stays 0 and the icon is
				// neutral.
				BKServerAlliance playerAliance = BKServerSession.player
						.getAlliance();
				if (playerAliance != null
						&& !playerAliance.getName().equals("")) {
					if (selectedHabitat.getPlayer().getAlliance() == null) {
						relationship = 0;
					} else if (selectedHabitat.getPlayer().getAlliance()
							.getId() == playerAliance.getId()
							&& selectedHabitat.getPlayer().getId() != BKServerSession.player
									.getId()) {
						// A different player in the same alliance gets the member code; the
						// session player's own habitats skip this and fall through to
						// diplomaticRelationship.
						relationship = -10;
					} else {
						relationship = playerAliance
								.diplomaticRelationship(selectedHabitat
										.getPlayer().getAlliance().getId());
					}
				}
				allianceInfoItem = new MapInfoItem(this,
						R.drawable.buttonalliance, selectedHabitat.getPlayer()
								.getAlliance().getName(), new Integer(
								selectedHabitat.getPlayer().getAlliance()
										.getPoints()).toString(), true,  selectedHabitat.getPlayer()
										.getAlliance().getId(), allianceInfoButtonClickHandler);

			} else {
				// A placeholder row for a player with no alliance: its id is -1, so its click
				// handler does nothing.
				allianceInfoItem = new MapInfoItem(this,
						R.drawable.buttonalliance, getResources().getString(
								R.string.No_Alliance), "0", false, -1, allianceInfoButtonClickHandler);
			}
			

			if (selectedHabitat.getPlayer().equals(BKServerSession.player)) { // if
																		// your
																		// own
																		// habitat
				setNewbieText();
				// Own habitats show the player icon instead of a diplomatic icon.
				CastleInfoItem castleItem = new CastleInfoItem(this,
						R.drawable.centerhabitat, HabitatUtils.getHabitatName(selectedHabitat, this), Integer
								.toString(selectedHabitat.getPoints()),
						R.drawable.player);
				infos.addItem(castleItem);
				infos.addItem(playerInfoItem);
				infos.addItem(allianceInfoItem);

				// check which habitat is selected
				if (selectedHabitat.getHabitatPK() == GlobalHelper.currentHabitat
						.getHabitatPK()) {
					// no actions on the current habitat
					actions.setVisibility(View.GONE);
					// The label is hidden together with the list, so no empty action header is
					// shown for the habitat currently in use.
					actionLabel.setVisibility(View.GONE);

				} else {
					// Other habitats of the session player offer only defend and transport.
					MapActionItem defendItem = new MapActionItem(this,
							R.drawable.transit_defense, getResources()
									.getString(R.string.Defend_Habitat),
							sendSupportClickHandler, infoSupportClickHandler);
					actions.addItem(defendItem);

					MapActionItem transportItem = new MapActionItem(this,
							R.drawable.transit_transport, getResources()
									.getString(R.string.Send_Resources),
							sendResourcesClickHandler,
							infoSendResourcesClickHandler);
					actions.addItem(transportItem);
				}
			} else { // the selected habitat is an enemy or friendly
				// Called for foreign owners as well, because its result decides whether attack and
				// spy are offered.
				boolean isNewbie = setNewbieText();
				infos.addItem(new CastleInfoItem(this, R.drawable.centerhabitat, HabitatUtils.getHabitatName(selectedHabitat, this), Integer
						.toString(selectedHabitat.getPoints()), iconForDiplomaticState(relationship)));
				infos.addItem(playerInfoItem);
				infos.addItem(allianceInfoItem);

				actions.addItem(new MapActionItem(this,
						R.drawable.transit_defense, getResources().getString(
								R.string.Defend_Habitat), sendSupportClickHandler, infoSupportClickHandler));
				actions.addItem(new MapActionItem(this,
						R.drawable.transit_transport, getResources().getString(
								R.string.Send_Resources),
						sendResourcesClickHandler, infoSendResourcesClickHandler));
				
				// Attack and spy are only offered when the owner is neither under newbie
				// protection nor on vacation.
				if (!isNewbie && !selectedHabitat.getPlayer().isOnVacation()) {
					actions.addItem(new MapActionItem(this,
							R.drawable.transit_attack, getResources()
									.getString(R.string.Attack_Habitat),
							attackClickHandler, infoAttackClickHandler));
					actions.addItem(new MapActionItem(this,
							R.drawable.transit_spy, getResources().getString(
									R.string.Send_Spy), sendSpyClickHandler, infoSendSpyClickHandler));
				}

			}
		} else {
			// Renegade habitats are named "Renegade"/"Outlaw" plus the habitat key, show a neutral
			// icon and offer only attack and spy.
			newbieLabel.setVisibility(View.GONE);
			CastleInfoItem castleItem = new CastleInfoItem(this,
					R.drawable.centerhabitat, getResources().getString(
							R.string.Renegade)
							+ " " + selectedHabitat.getHabitatPK(), Integer
							.toString(selectedHabitat.getPoints()),
					R.drawable.alliance_neutral);
			infos.addItem(castleItem);

			MapInfoItem playerInfoItem = new MapInfoItem(this,
					R.drawable.buttonplayer, getResources().getString(
							R.string.Outlaw)
							+ " " + selectedHabitat.getHabitatPK(), "0",
					false, -1, playerInfoButtonClickHandler);
			infos.addItem(playerInfoItem);

			MapInfoItem allianceInfoItem = new MapInfoItem(this,
					R.drawable.buttonalliance, getResources().getString(
							R.string.No_Alliance), "0", false, -1, allianceInfoButtonClickHandler);
			infos.addItem(allianceInfoItem);

			MapActionItem attackItem = new MapActionItem(this,
					R.drawable.transit_attack, getResources().getString(
							R.string.Attack_Habitat), attackClickHandler, infoAttackClickHandler);
			actions.addItem(attackItem);

			MapActionItem spyItem = new MapActionItem(this,
					R.drawable.transit_spy, getResources().getString(
							R.string.Send_Spy), sendSpyClickHandler, infoSendSpyClickHandler);
			actions.addItem(spyItem);
		}
		actions.addItem(new LinkuriItem(this, R.string.Copy_castle_link, "l+k://coordinates?" + selectedHabitat.getMapX() + "," + selectedHabitat.getMapY()));
		// The vacation notice stays visible only when there is an owner who is on vacation.
		if (selectedHabitat.getPlayer() == null || !selectedHabitat.getPlayer().isOnVacation()) {
			findViewById(R.id.vacation_text).setVisibility(View.GONE);
		}
		// Restores the saved offset now that the new ScrollView exists.
		scroll();
	}

	/**
	 * Requires the habitat to have a player; initLayout only calls it from the owned-habitat
	 * branch. Returns the protection state so callers can gate actions.
	 */
	public boolean setNewbieText() {
		BKServerPlayer pl = selectedHabitat.getPlayer();
		boolean isNewbie = pl.isNewbie(selectedHabitat.getCreationDate());
		if (!isNewbie) {
			newbieLabel.setVisibility(View.GONE);
		} else {
			// The protection end date, based on the habitat's creation date, is formatted and
			// placed into the string's single placeholder.
			String modifiedString = DateConverter.convertDateToString(pl.getNewbieEndDate(selectedHabitat.getCreationDate()));
			String newbieText = ReportTitleHelper.convertString(
					getResources().getString(
							R.string.Castle_is_protected_by_newbie_protection_until_ps),
							new String[] { modifiedString });
			newbieLabel.setText(newbieText);
		}
		return isNewbie;
	}

	/**
	 * Unlisted codes, including 0, keep the neutral icon; e.g. -1 gives the enemy icon and 2 the
	 * ally icon.
	 */
	public int iconForDiplomaticState(int aState) {
		int icon = R.drawable.alliance_neutral;
		switch (aState) {
		case -1:
			icon = R.drawable.alliance_enemy;
			break;
		case -10:
			icon = R.drawable.alliance_member;
			break;
		case 1:
			icon = R.drawable.alliance_nap;
			break;
		case 2:
			icon = R.drawable.alliance_ally;
			break;
		}
		return icon;
	}

	/**
	 * Header init --> for back button
	 */
	public void initTitleBar() {
		// With no extras, habitatID stays 0 and yPosition is left unchanged.
		Bundle data = getIntent().getExtras();
		int habitatID = 0;
		if (data != null) {
			// Read from the intent directly, defaulting to 0, so the list reopens at the offset
			// the caller passed.
			yPosition = getIntent().getIntExtra("scrollY", 0);
			habitatID = data.getInt("id");
			int x = data.getInt("centerX");
			int y = data.getInt("centerY");
			// center stays null unless both coordinates are positive; the map-back handler then
			// passes no centre.
			if(x > 0 && y > 0) {
				center = new Point(x, y);
			}
		}
		// The session map supplies the habitat object that all later code reads and, below, may
		// rename.
		selectedHabitat = BKServerSession.map
				.getHabitatDictionaryForKey(habitatID);
		// For the session player's own habitats, the name from the player's own dictionary
		// replaces the map copy's name.
		if(BKServerSession.player.getHabitatDictionary().containsKey(selectedHabitat.getId())) {
			selectedHabitat.setName(BKServerSession.player.getHabitatDictionary().get(selectedHabitat.getId()).getName());
		}
		
		act.setCastleSelected(true);
		// The title names the habitat currently in use, not the one being viewed.
		act.initTitleBarWithLeftButton(HabitatUtils.getHabitatName(GlobalHelper.currentHabitat, this),
				true, R.drawable.barmap);
		act.getTitleBarLeftButton().setOnClickListener(titleBarLeftButtonClickHandler);
	}
	
	/**
	 * Stores the current offset in the parent before navigating away; this does nothing if the
	 * layout has not been built yet.
	 */
	private void saveScrollPos() {
		if(scroller != null) {
			act.saveScrollPosition(scroller.getScrollY());
		}
	}
}
