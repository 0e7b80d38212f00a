/*
 * Shows another player's profile, or the signed-in player's own, inside a tab of a parent
 * BKGameUIActivity. onResume starts a background thread that fetches the player from the server,
 * or takes the session player when the profile is one's own. That thread then posts afterLoading
 * to the UI thread, which sets the layout and builds three lists: info links, alliance actions and
 * habitats sorted by name. Invite, revoke and dismiss send a request through a NetworkTask,
 * passing the intent extras with the current scroll offset stored in them.
 */
package com.dorrefen.lordsandknights.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dorrefen.lordsandknights.model.BKServerAlliance;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerPlayer;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.utils.HabitatUtils;
import com.dorrefen.lordsandknights.view.CastleInfoItem;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.LinkItem;
import com.dorrefen.lordsandknights.view.LinkuriItem;
import com.dorrefen.lordsandknights.view.PictureButtonItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PlayerProfileActivity extends BKTabTitleBarActivity {

	private final String LOG = PlayerProfileActivity.class.getSimpleName();
	/**
	 * Parent tab activity that owns the title bar, loading screen, navigation stack and saved
	 * scroll position.
	 */
	private BKGameUIActivity act;
	private ItemList linkItems;
	private ItemList playerActions;
	private ItemList habitatItems;
	/**
	 * Starts as the serialized player from the intent extras; loadExternPlayer replaces it with
	 * the loaded or session player before any list is built.
	 */
	private BKServerPlayer externPlayer;
	/**
	 * The activity itself, kept as a Context for HabitatUtils name lookups, including those made
	 * in the comparator.
	 */
	private Context res;
	/**
	 * The intent's extras object; the network actions write "scrollY" into it and hand it to
	 * NetworkTask.
	 */
	private Bundle bundle;
	
	/**
	 * Drawable id from the "backid" extra, or the "backstring" string id when no icon was given.
	 */
	private int backImageId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = (BKGameUIActivity) getParentActivity();
		act.makeBottomBarVisible();
		res = this;
		bundle = getIntent().getExtras();
		// The "Player" extra must be present; a null bundle or entry would fail later where
		// externPlayer is read.
		externPlayer = ((BKServerPlayer) bundle.getSerializable("Player"));

		// scrollY is restored later by scroll(), once the ScrollView exists after loading.
		yPosition = getIntent().getIntExtra("scrollY", 0);
		initTitleBar();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the views under the scroller and covers the screen with the loading overlay
		// until the next load finishes.
		unbind(findViewById(R.id.scroller));
		act.showLoadingScreen(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading runs off the UI thread because it may block on a server request; the UI work is
		// posted back by loadExternPlayer.
		Thread backgroundThread = new Thread(new Runnable() {
			public void run() {
				loadExternPlayer();
			}
		});
		backgroundThread.start();
		// scroller may still be null here on first show, since initLayout assigns it; then this
		// call does nothing.
		scroll();
	}
	
    /**
     * Delay scrolling so that layout can take place
     */
	private void scroll() {
		if (scroller != null) {
			// Posting to the view queue defers the scroll until after the pending layout pass, so
			// the content height is known.
			scroller.post(new Runnable() {
				public void run() {
					scroller.scrollTo(0, yPosition);
				}
			});
		}
	}
	
	/**
	 * Must run on the UI thread: the layout has to be set before initLayout looks up views, and
	 * the overlay is removed only once the lists exist.
	 */
	public void afterLoading(){
		setContentView(R.layout.player_profile);
		initLayout();
		act.destroyLoadingScreen();
	}
	
	/**
	 * Order Habitats by name
	 */
	final Comparator<BKServerHabitat> ORDER_BY_NAME = new Comparator<BKServerHabitat>() {
		// Compares display names, not ids, with case-sensitive String.compareTo, so "Zed" sorts
		// before "apple" because 'Z' (90) is below 'a' (97).
		public int compare(BKServerHabitat habitat1, BKServerHabitat habitat2) {
			String name1 = HabitatUtils.getHabitatName(habitat1, res);
			String name2 = HabitatUtils.getHabitatName(habitat2, res);

			return name1.compareTo(name2);
		}
	};

	public void initTitleBar() {
		// The title shows the name of GlobalHelper.currentHabitat, not the viewed player.
		act.initTitleBar(HabitatUtils.getHabitatName(
				GlobalHelper.currentHabitat, this), true);
		backImageId = getIntent().getIntExtra("backid", -1);
			// Without an icon id, the back control is a text button labelled with the "backstring"
			// resource; otherwise it is an icon button.
			if (backImageId == -1) {
				backImageId = getIntent().getIntExtra("backstring", -1);
				act.showTitleBarButtons(0);
				act.changeTitleBarLeftButtonText(getString(backImageId));
				act.getTitleBarLeftTextButton().setOnClickListener(backClickHandler);
			} else {
				act.showTitleBarButtons(0);
				act.changeIcons(backImageId, 0);
				act.getTitleBarLeftButton().setOnClickListener(backClickHandler);
			}
	}
	
	private View.OnClickListener backClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			// Returning is handled by the parent's view stack rather than by finishing this
			// activity.
			act.switchBackToLastView();
		}
	};

	private View.OnClickListener showCastleOnMapClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			// The scroll offset is saved before every navigation so the profile reopens at the
			// same position.
			saveScrollPos();
			// The tag is the habitat key set in initHabitateList, used to look the habitat up
			// again in the player's habitat dictionary.
			GlobalHelper.selectedForeignHabitat = externPlayer.getHabitatDictionary().get((Integer) v.getTag());
			// A null center point leaves the map to position itself on the selected foreign
			// habitat.
			act.setMapCenterPoint(null);
			Intent intent = new Intent(act, BKMapViewActivity.class);
			act.switchToMapStack(intent);
		}
	};
	private View.OnClickListener sendMessageClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			saveScrollPos();
			Bundle bundle = new Bundle();
			bundle.putSerializable("Player", externPlayer);
			Intent intent = new Intent(act, BKSendMessageActivity.class);
			intent.putExtras(bundle);
			// The intent is pushed onto the parent's stack before it is shown, so the back button
			// can return here.
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);
		}
	};

	private View.OnClickListener changePermissionClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			saveScrollPos();
			Bundle bundle = new Bundle();
			// This target reads the player under the lower-case key "player", unlike the "Player"
			// key used for messages.
			bundle.putSerializable("player", externPlayer);
			// Passing a string id as "backstring" makes the next screen show a text back button
			// labelled Profile.
			bundle.putInt("backstring", R.string.Profile);
			Intent intent = new Intent(act, PlayerPermissionsActivity.class);
			intent.putExtras(bundle);
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);
		}
	};
	
	private View.OnClickListener allianceClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			saveScrollPos();
			Bundle bundle = new Bundle();
			bundle.putInt("id", externPlayer.getAlliance().getId());
			bundle.putInt("backstring", R.string.Profile);
			Intent intent = new Intent(act, BKAllianceProfileActivity.class);
			intent.putExtras(bundle);
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);
		}
	};

	private View.OnClickListener rangePositionClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			saveScrollPos();
			// The rank is sent together with the player id so the ranking screen can open at this
			// player's position.
			int currentPlayerRank = new Integer(externPlayer.getRank());
			Bundle b = new Bundle();
			b.putInt("rank", currentPlayerRank);
			b.putInt("id", externPlayer.getId());
			b.putInt("backstring", R.string.Profile);
			Intent intent = new Intent(act, BKRangePoitionViewActivity.class);
			intent.putExtras(b);
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);
		}
	};

	public void loadExternPlayer() {
		// Only other players are fetched; for the own profile the session player already holds
		// current data.
		if (BKServerSession.player.getId() != externPlayer.getId()) {
			act.setLoadFromServerText();
			try {
				BKServerPlayer loadedPlayer = ConnectionManager.playerInformation(externPlayer.getId());
				// A null result is turned into a JSONException carrying the processor's last error
				// text, so it takes the same error path as other failures.
				if(loadedPlayer == null)
				{
					// On any failure afterLoading is never posted, so no layout is built;
					// showError is given the parent's progress dialog.
					throw new JSONException(JsonProcessor.getLastErrorMessage());
				}
				externPlayer = loadedPlayer;
				runOnUiThread(new Runnable() {
			        public void run() {
			        	afterLoading();
			        }
			    });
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
			}catch (Exception e) {
				showError(LOG, e, act.getProgressDialog());
			}catch (Error e) {
				showError(LOG, e, act.getProgressDialog());
			}
		}else{
			externPlayer = BKServerSession.player;
			runOnUiThread(new Runnable() {
		        public void run() {
		        	afterLoading();
		        }
		    });
		}
	}

	public void initLayout() {
		// scroller is assigned here, so scroll() and saveScrollPos only act after the first load.
		scroller = (ScrollView)findViewById(R.id.scroller);
		initLinks();
		// The vacation notice is part of the layout and is hidden unless the player is on
		// vacation.
		if (!externPlayer.isOnVacation()) {
			findViewById(R.id.vacation_text).setVisibility(View.GONE);
		}
		initActions();
		initHabitateList();
	}

	private void initLinks() {
		linkItems = (ItemList) findViewById(R.id.link_list);
		
		//Player
		CastleInfoItem infoItem = new CastleInfoItem(this,
				R.drawable.buttonplayer, externPlayer.getNick(),
				Integer.toString(externPlayer.getPoints()), getDiplomacy());
		infoItem.setTag(externPlayer.getId());
		linkItems.addItem(infoItem);

		//Alliance is optional
		if (externPlayer.getAlliance() != null && !externPlayer.getAlliance().getName().equals("")) {
			CastleInfoItem infoItem1 = new CastleInfoItem(this,R.drawable.buttonalliance, 
					externPlayer.getAlliance().getName(),
					Integer.toString(externPlayer.getAlliance().getPoints()), -10);
			
			infoItem1.setTag(externPlayer.getAlliance().getId());
			infoItem1.setOnClickListener(allianceClickHandler);
			
			LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT, 0);
			descriptionParams.setMargins(0, 0, 0, 0);
	
			//Clickable icon
			ImageView clickIcon = new ImageView(this);
			clickIcon.setLayoutParams(descriptionParams);
			clickIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.clickable_arrow));
			infoItem1.addView(clickIcon);
			
			linkItems.addItem(infoItem1);
		}
		
		//Rank
		LinkItem lItem = new LinkItem(this,-1, -1, getResources().getString(
				R.string.Rank), externPlayer.getRank(), true, externPlayer.getId(),
				rangePositionClickHandler);
		linkItems.addItem(lItem);
	}

	private void initHabitateList() {
		TextView castlelistheading = (TextView) findViewById(R.id.bk_player_profile_castle_label);
		// The heading and list start hidden and are shown only when the player has at least one
		// habitat, so an empty or null dictionary leaves both hidden.
		castlelistheading.setVisibility(View.GONE);
		
		habitatItems = (ItemList) findViewById(R.id.castle_list);
		habitatItems.setVisibility(View.GONE);
		
		Map<Integer, BKServerHabitat> playerHabitats = externPlayer.getHabitatDictionary();
		if (playerHabitats != null && playerHabitats.size() > 0) {
			//Show labels
			castlelistheading.setVisibility(View.VISIBLE);
			habitatItems.setVisibility(View.VISIBLE);
			
			//Sort by name
			List<BKServerHabitat> pHabitats = new ArrayList<BKServerHabitat>(playerHabitats.values());
			Collections.sort(pHabitats, ORDER_BY_NAME);
			
			for (BKServerHabitat thisHabitat : pHabitats) {
				CastleInfoItem castleButton = new CastleInfoItem(this,R.drawable.centerhabitat, 
						HabitatUtils.getHabitatName(thisHabitat, res),
						Integer.toString(thisHabitat.getPoints()), -10);
				// The habitat key stored as tag is read back by showCastleOnMapClickHandler.
				castleButton.setTag(thisHabitat.getHabitatPK());
				castleButton.setOnClickListener(showCastleOnMapClickHandler);
				habitatItems.addItem(castleButton);
			}
		}
		//Restore the scroll position once the list is built
		scroll();
	}

	private void initActions() {

		// Bit flags in the signed-in player's alliance permission value; for example 33 (32 + 1)
		// grants invite and permission editing but not dismissal.
		int PERMISSION_INVITE = 1;
		int PERMISSION_DISMISS = 2;
		int PERMISSION_PERMISSIONS = 32;

		Boolean isMyself = false;
		Boolean couldBeInvited = false;
		Boolean isInvited = false;
		Boolean isInOwnAlliance = false;
		Boolean invitePermission = false;
		Boolean dismissPermission = false;
		Boolean permissionsPermission = false;

		isMyself = externPlayer.getId() == BKServerSession.player.getId();
		couldBeInvited = couldBeInvited();
		isInvited = isInvited();
		// Membership is checked by id against the own alliance's member list; with no own alliance
		// it is false.
		isInOwnAlliance = BKServerSession.player.getAlliance() != null?(contains(BKServerSession.player.getAlliance().getPlayerArray(), externPlayer)):false;
		invitePermission = (BKServerSession.player.getAlliancePermission() & PERMISSION_INVITE) > 0;
		dismissPermission = (BKServerSession.player.getAlliancePermission() & PERMISSION_DISMISS) > 0;
		permissionsPermission = (BKServerSession.player.getAlliancePermission() & PERMISSION_PERMISSIONS) > 0;
		
		playerActions = (ItemList) findViewById(R.id.action_list);
		PictureButtonItem pictureActionButton;
		
		// Every action except the copy link is withheld when viewing one's own profile.
		if (!isMyself) {
			pictureActionButton = new PictureButtonItem(this,R.drawable.buttonmessages, getResources().getString(
					R.string.Send_Message), sendMessageClickHandler);
			playerActions.addItem(pictureActionButton);
		}
		//Add permission and dismiss action for own alliance
		if (!isMyself && permissionsPermission && isInOwnAlliance) {
			pictureActionButton = new PictureButtonItem(this, R.drawable.permission32, getResources().getString(
					R.string.Permission), changePermissionClickHandler);
			playerActions.addItem(pictureActionButton);
		}
		// Invite and revoke exclude each other, since couldBeInvited requires the player to be
		// absent from the invited list and isInvited requires presence.
		if (!isMyself && invitePermission && couldBeInvited) {
			pictureActionButton = new PictureButtonItem(this, R.drawable.permission0, getResources().getString(
					R.string.Invite_Player), new InvitationHandler());
			playerActions.addItem(pictureActionButton);
		}
		if (!isMyself && invitePermission && isInvited) {
			pictureActionButton = new PictureButtonItem(this,R.drawable.permission0, getResources().getString(
					R.string.Revoke_Invitation), new CancelInvitationHandler());
			playerActions.addItem(pictureActionButton);
		}
		if (!isMyself && dismissPermission && isInOwnAlliance) {
			pictureActionButton = new PictureButtonItem(this, R.drawable.permission02, getResources().getString(
					R.string.Dismiss_member), new DismissPlayerHandler());
			playerActions.addItem(pictureActionButton);
		}
		playerActions.addItem(new LinkuriItem(this,R.string.Copy_player_link, "l+k://player?" + externPlayer.getId()));
	}
	
	private boolean couldBeInvited() {
		// The alliance-empty test runs first, so the member and invited lists are read only when
		// the own alliance is non-null with a non-empty name.
		return !isPlayerAllianceEmpty()&& 		// Own player has an alliance
		!(contains(BKServerSession.player.getAlliance().getPlayerArray(),externPlayer)) && 	// Player is not yet a member
		!(contains(BKServerSession.player.getAlliance().getInvitedPlayerArray(),externPlayer));// Player was not yet invited from own alliance
	}

	private boolean isInvited() {
		// True only when the own alliance exists and already lists this player among its
		// invitations.
		return !isPlayerAllianceEmpty() && 		// Own player has an alliance
		(contains(BKServerSession.player.getAlliance().getInvitedPlayerArray(),externPlayer));// Player was already invited from own alliance
	}

	/**
	 * Sends an invitation to the player
	 */
	public void invitePlayer() {
		// Same object as the activity's extras, not a copy, so the scrollY written below stays in
		// those extras.
		Bundle lambdaBundle = bundle;
		act.showLoadingScreen(this);
		act.setLoadFromServerText();
		if (scroller != null) {
			// Storing the offset lets the profile reopen at the same position when NetworkTask is
			// given this activity class.
			lambdaBundle.putInt("scrollY", scroller.getScrollY());
		}
		new NetworkTask(lambdaBundle, PlayerProfileActivity.class, true,
				act.getProgressDialog(), LOG) {
			String answer;
			@Override
			protected void doNetwork() throws MalformedURLException, IOException, 
			JSONException, NoConnectionToServerException, SessionTimeOutException, 
			InternalErrorException, InvalidLoginException, LostAllHabitatException {
				answer = ConnectionManager.sendInvitation(externPlayer.getId());
				// An empty answer means success; any other text is treated as the server's error
				// message.
				if (!answer.equals("")) {
					throw new JSONException(answer);
				}
			}
		}.execute();

	}

	/**
	 * Dismiss the player from the alliance
	 */
	public void dismissMember() {
		// Same flow as invitePlayer, but the request dismisses the player from the alliance.
		Bundle lambdaBundle = bundle;
		act.showLoadingScreen(this);
		act.setLoadFromServerText();
		if (scroller != null) {
			lambdaBundle.putInt("scrollY", scroller.getScrollY());
		}
		new NetworkTask(lambdaBundle, PlayerProfileActivity.class, true,
				act.getProgressDialog(), LOG) {
			String answer;
			@Override
			protected void doNetwork() throws MalformedURLException, IOException, JSONException,
					NoConnectionToServerException, SessionTimeOutException, InternalErrorException,
					InvalidLoginException, LostAllHabitatException {
				answer = ConnectionManager.dismissPlayer(externPlayer.getId());
				// As with invitations, a non-empty answer is raised as a JSONException carrying
				// that text.
				if (!answer.equals("")) {
					throw new JSONException(answer);
				}
			}
		}.execute();

	}

	/**
	 * Check if the collection contains the player
	 */
	private Boolean contains(Collection<BKServerPlayer> members,
			BKServerPlayer player) {
		// Matches on id rather than object identity, so separately loaded instances of the same
		// player match; an empty collection gives false.
		for (BKServerPlayer member : members) {
			if (member.getId() == player.getId()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Get image id from dipl. status 
	 */
	private int iconForDiplomaticState(int aState) {
		// Any state not listed below, including 0, keeps the neutral icon.
		int icon = R.drawable.alliance_neutral;
		switch (aState) {
		case -20:
			icon = R.drawable.player;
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
		case -1:
			icon = R.drawable.alliance_enemy;
			break;
		}
		return icon;
	}

	/**
	 * Check if the player own alliance is empty
	 */
	private Boolean isPlayerAllianceEmpty() {
		// True when the own alliance is null or has an empty name.
		return 	!(BKServerSession.player.getAlliance() != null && 
				!BKServerSession.player.getAlliance().getName().equals("")) ? true: false;
	}
	
	/**
	 * Check if the external player alliance is empty
	 */
	private Boolean isExernalPlayerAllianceEmpty() {
		// Same rule as isPlayerAllianceEmpty, applied to the viewed player's alliance.
		return (externPlayer.getAlliance() != null && 
				!externPlayer.getAlliance().getName().equals("")) ? false: true;
	}

	/**
	 * Get the diplomatic state between the player and extern player 
	 */
	private int getDiplomacy() {
		int relationship = 0;
		BKServerAlliance playerAliance = BKServerSession.player.getAlliance() ;
		
		// With no shared alliance context the state stays 0 (neutral) unless the override at the
		// end applies.
		if (isExernalPlayerAllianceEmpty() || playerAliance == null ) {
			relationship = 0;
		} else {
			if (isExernalPlayerAllianceEmpty()) {
				relationship = 0;
			} else if (externPlayer.getAlliance().getId() == playerAliance.getId()
					&& externPlayer.getId() != BKServerSession.player.getId()) {
				relationship = -10;
			} else if (externPlayer.getAlliance().getId() == playerAliance.getId()
					&& externPlayer.getId() == BKServerSession.player.getId()) {
				relationship = -20;
			} else {
				relationship = playerAliance
						.diplomaticRelationship(externPlayer.getAlliance().getId());
			}
		}
		
		// When the own alliance is empty, the earlier result is overridden: viewing oneself gives
		// -20 (player icon), anyone else 0 (neutral).
		if (isPlayerAllianceEmpty()) {
			if (BKServerSession.player.getId() == externPlayer.getId())
				relationship = -20;
			else
				relationship = 0;
		}
		return iconForDiplomaticState(relationship);
	}
	
	/**
	 * Save the scroll position of this activity
	 */
	private void saveScrollPos() {
		if (scroller != null) {
			// The offset is kept by the parent so it survives switching to another view.
			act.saveScrollPosition(scroller.getScrollY());
		}
	}
	
	/**
	 * Handler class for dismiss player
	 */
	private class DismissPlayerHandler implements View.OnClickListener {
		public void onClick(View v) {
			String message = getString(R.string.Do_you_really_want_to_dismiss_ps_from_the_alliance, externPlayer.getNick());
			// Dismissal runs only from the dialog's click listener, never directly from the
			// button.
			showDialog(
				getResources().getString(R.string.Dismiss_member), 
				message, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,	int which) {
							dismissMember();
						}
					});
		}
	}
	
	/**
	 * Handler class for cancel invitation action
	 */
	private class CancelInvitationHandler implements View.OnClickListener {
		public void onClick(View v) {
			// Unlike the other actions, the scroll offset is stored before the loading screen is
			// shown.
			Bundle lambdaBundle = bundle;
			if (scroller != null) {
				lambdaBundle.putInt("scrollY", scroller.getScrollY());
			}
			
			act.showLoadingScreen(v.getContext());
			act.setLoadFromServerText();
			
			new NetworkTask(lambdaBundle, PlayerProfileActivity.class, true,
					act.getProgressDialog(), LOG) {
				String answer;
				@Override
				protected void doNetwork() throws MalformedURLException, IOException, 
				JSONException, NoConnectionToServerException, SessionTimeOutException, 
				InternalErrorException, InvalidLoginException, LostAllHabitatException {
					
					// Any non-empty answer is raised as a JSONException, so NetworkTask handles it
					// as a failure.
					answer = ConnectionManager.cancelInvitation(externPlayer.getId());
					if (!answer.equals("")) {
						throw new JSONException(answer);
					}
				}
			}.execute();

		}
	}
	
	/**
	 * Handler class for invite player
	 */
	private class InvitationHandler implements View.OnClickListener {
		public void onClick(View v) {
			// Shows the loading screen with the clicked view's context before invitePlayer does
			// the request.
			act.showLoadingScreen(v.getContext());
			invitePlayer();
		}
	}
}
