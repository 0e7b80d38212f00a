/*
 * Shows an alliance profile inside a tabbed parent activity, choosing between the player's own
 * alliance and any other alliance by the "id" intent extra. On resume a background thread compares
 * that id with the session player's alliance: a match is rendered straight from session data, with
 * name and description editing gated by the disband permission, while any other id is fetched from
 * the server and rendered with diplomacy and invitation actions. Both render paths run on the UI
 * thread, inflate the same layout, restore the saved scroll offset and dismiss the parent's
 * loading screen. The fields allianceID, playerAlliance and externAlliance are filled before
 * rendering and read later by the click handlers, which either push intents onto the parent's
 * stack or run server calls as NetworkTask subclasses.
 */
package com.dorrefen.lordsandknights.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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
import com.dorrefen.lordsandknights.enumerations.AlliancePermissionType;
import com.dorrefen.lordsandknights.model.BKServerAlliance;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.view.AllianceDescriptionItem;
import com.dorrefen.lordsandknights.view.AllianceNameEditor;
import com.dorrefen.lordsandknights.view.AllianceValueItem;
import com.dorrefen.lordsandknights.view.ButtonItem;
import com.dorrefen.lordsandknights.view.CastleInfoItem;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.LinkuriItem;
import com.dorrefen.lordsandknights.view.PictureButtonItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.json.JSONException;

public class BKAllianceProfileActivity extends BKTabTitleBarActivity {

	/**
	 * Log tag passed to showError and to every NetworkTask so failures are reported under this
	 * class name.
	 */
	private final String LOG = BKAllianceProfileActivity.class.getSimpleName();
	/**
	 * Parent tab activity that owns the title bar, bottom bar, loading screen and the intent stack
	 * used for all navigation from this screen.
	 */
	private BKGameUIActivity act;
	
	/**
	 * Alliance currently displayed; for the own alliance it is set to playerAlliance, so the
	 * ranking, member and diplomacy handlers can read it on both paths.
	 */
	private BKServerAlliance externAlliance;
	private BKServerAlliance playerAlliance;
	private Resources res;
	/**
	 * Name shown in the name editor, taken from the "editedText" extra when present, otherwise the
	 * alliance's stored name.
	 */
	private CharSequence messageText;
	private int allianceID;
	
	private AllianceNameEditor editoritem;
	private AllianceDescriptionItem descriptionEditor;
	private ItemList actionInfoList, descriptionAction;
	/**
	 * Holds either a drawable id from "backid" or, when that is absent, a string resource id from
	 * "backstring".
	 */
	private int backImageId;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);		
		
		// Only reads intent data and sets up the title bar here; the content itself is built on
		// each resume.
		initializeView();		
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The server fetch in initLayout would block the UI thread, so it runs on a separate
		// thread that posts the rendering back with runOnUiThread.
		Thread backgroundThread = new Thread(new Runnable() {
			public void run() {
				initLayout();
			}
		});
		
		backgroundThread.start();
		// On the first resume scroller may still be null because no layout is inflated yet; the
		// render methods call scroll again once the views exist.
		scroll();
	}

	private void scroll() {
		if (scroller != null) {
			// Posting defers the scroll until the view has been laid out, otherwise scrollTo on an
			// unmeasured ScrollView would have no visible effect.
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
		
		// Closes the name editor's keyboard, brings the bottom bar back, releases the scroller's
		// views and shows the loading screen, so the next resume starts behind a loading screen
		// while the content is rebuilt.
		if (editoritem != null) closeKeyboardForItem(editoritem.getEditor());
		act.makeBottomBarVisible();
		unbind(findViewById(R.id.scroller));
		act.showLoadingScreen(this);
	}
	
	private void initializeView(){
		// Assumes the parent is a BKGameUIActivity; the cast fails if this activity is hosted
		// elsewhere. Resetting the parent's edited texts clears leftovers from an earlier editor
		// screen.
		act = (BKGameUIActivity) getParentActivity();
		act.editedText = "";
		act.additionaliEditedText = "";	
		
		//Load Text Ressources
		res = getResources();
		//Get Intent data - pass data to current Activity
		Intent intent = this.getIntent();
		// getExtras() must not be null here, because every way of opening this screen is expected
		// to carry an "id" extra.
		allianceID = intent.getExtras().getInt("id");
		//load player alliance!!!
		playerAlliance = BKServerSession.player.getAlliance();
		initTitleBar(res.getString(R.string.Alliance_Profile), false);
	}
	
	public void initTitleBar(String headline, boolean showResources) {
		act.initTitleBar(headline, showResources);

		// A missing "backid" (-1) switches to a text back button labelled from the "backstring"
		// string resource; otherwise the drawable id becomes the icon button. Both variants share
		// leftButtonClickHandler. yPosition defaults to 0, the top of the page.
		backImageId = this.getIntent().getIntExtra("backid", -1);
		yPosition = this.getIntent().getIntExtra("scrollY", 0);
		if (backImageId == -1) {
			//Set Custom Text
			backImageId = this.getIntent().getIntExtra("backstring", -1);
			
			act.showTitleBarButtons(View.VISIBLE);
			act.changeTitleBarLeftButtonText(getString(backImageId));
			act.getTitleBarLeftTextButton().setOnClickListener(leftButtonClickHandler);
		}else{
			//Set icon
			act.showTitleBarButtons(View.VISIBLE);
			act.changeIcons(backImageId, 0);
			act.getTitleBarLeftButton().setOnClickListener(leftButtonClickHandler);
		}
	}

	public String getNickname() {
		return editoritem.getEditor().getText().toString();
	}
	
	public String getDescription() {
		// When the own alliance has no description, the editor shows the No_Description
		// placeholder; returning "" in that case keeps the placeholder from being sent to the
		// server as the real description.
		String text = descriptionEditor.getEditor().getText().toString();
		if (playerAlliance.getDescriptionText().length() == 0 && text.equals(res.getString(R.string.No_Description))) {
			return "";
		}
		return text;
	}
	
	private void initLayout() {
		// Runs on the background thread. The own alliance needs no request because its data is
		// already in the session, so only the rendering is posted to the UI thread.
		if (playerAlliance != null && playerAlliance.getId() == allianceID) {
			runOnUiThread(new Runnable() {
				public void run() {
					setViewContent();
				}
			});
		}
		else {
			try {
				act.setLoadFromServerText();
				externAlliance = ConnectionManager.getAllianceInformation(allianceID);
				// A null result means the response could not be used; turning it into a
				// JSONException with the last parser message sends it through the same showError
				// path as the other failures.
				if (externAlliance == null) {
					throw new JSONException(JsonProcessor.getLastErrorMessage());
				}
				
				runOnUiThread(new Runnable() {
					public void run() {
						setViewContentExtern();
					}
				});
			} 
			catch (MalformedURLException e) { showError(LOG, e, act.getProgressDialog()); }
			catch (IOException e) { showError(LOG, e, act.getProgressDialog()); }
			catch (JSONException e) { showError(LOG, e, act.getProgressDialog()); }
	        catch (NoConnectionToServerException e) { showError(LOG, e, act.getProgressDialog()); }
	        catch (SessionTimeOutException e) { showError(LOG, e, act.getProgressDialog());}
	        catch (InternalErrorException e) { showError(LOG, e, act.getProgressDialog());}
			catch (InvalidLoginException e) { showError(LOG, e, act.getProgressDialog()); }
			catch (Exception e) { showError(LOG, e, act.getProgressDialog()); }
			catch (Error e) { showError(LOG, e, act.getProgressDialog()); }
		}
	}
	
	private void setViewContent() {
		// get the parameter
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			// "editedText" keeps an unsaved name across a reload; without it the stored alliance
			// name is shown.
			messageText = bundle.getCharSequence("editedText");
			if (messageText == null) {
				messageText = playerAlliance.getName();
			}

		} else {
			messageText = playerAlliance.getName();
		}

		setContentView(R.layout.bk_allianceprofile);
		scroller = (ScrollView) findViewById(R.id.scroller);
		// Aliasing keeps the ranking and member handlers, which read externAlliance, working for
		// the own alliance too.
		externAlliance = playerAlliance;
		
		
		AlliancePermissionType perm = AlliancePermissionType.ALLIANCE_PERMISSION_DISBAND_ALLIANCE;
		int allianceRights = BKServerSession.player.getAlliancePermission();

		LinearLayout ll_view = (LinearLayout) findViewById(R.id.ll_bk_allianceProfile);
		actionInfoList = (ItemList) ll_view.findViewById(R.id.allianceinfoactions);
		descriptionAction = (ItemList) ll_view.findViewById(R.id.descriptionaction);

		// Editing is allowed when the rights are -1 or contain every bit of the disband
		// permission. Because -1 has all bits set, (type & -1) == type holds for any type, so -1
		// would also pass the mask test alone. Without that permission the name is shown read-only
		// and the description button is hidden.
		if (!(allianceRights == -1 || (perm.getType() & allianceRights) == perm
				.getType())) {
			// Name of alliance
			CastleInfoItem nameItem = new CastleInfoItem(this, R.drawable.buttonalliance, playerAlliance.getName(), new Integer(playerAlliance.getPoints()).toString(), R.drawable.alliance_member);
			
			actionInfoList.addItem(nameItem);

			descriptionAction.setVisibility(View.GONE);

			
		} else {
		
			// Html.fromHtml interprets markup in the name, and the Enter key on this editor
			// triggers changeNameHandler.
			editoritem = new AllianceNameEditor(this,
					Html.fromHtml(messageText.toString()), changeNameHandler, act);
			editoritem.getEditor().setOnTouchListener(editorItemTouchListener);
			actionInfoList.addItem(editoritem);
		
			AllianceValueItem pointsitem = new AllianceValueItem(this, getResources().getString(R.string.Points), new Integer(playerAlliance.getPoints()).toString(), false, null);
			actionInfoList.addItem(pointsitem);
			
			ButtonItem changeAction = new ButtonItem(this, res.getString(R.string.Edit_Description));
			changeAction.setOnClickListener(changeDescriptionHandler);
			descriptionAction.addItem(changeAction);
		}
		
		AllianceValueItem item = new AllianceValueItem(this, getResources().getString(R.string.Rank), new Integer(playerAlliance.getRank()).toString(), true, positionClickHandler);
		actionInfoList.addItem(item);
	
		AllianceValueItem item1 = new AllianceValueItem(this, getResources().getString(R.string.Members), new Integer(playerAlliance.getMemberCount()).toString(), true, memberListClickHandler);
		actionInfoList.addItem(item1);
		
		LinkuriItem item2 = new LinkuriItem(this, R.string.Copy_alliance_link, "l+k://alliance?" + playerAlliance.getId());
		actionInfoList.addItem(item2);
		
		ItemList editorTextView = ((ItemList) findViewById(R.id.desc_editor));
		//Description
		if (playerAlliance.getDescriptionText().length() > 0) {
			SpannableString builder = new SpannableString(playerAlliance.getDescriptionText());
			descriptionEditor = new AllianceDescriptionItem(this, builder);
			editorTextView.addItem(descriptionEditor);
		} else {
			if (!(allianceRights == -1 || (perm.getType() & allianceRights) == perm.getType())) {
				// hide description edit field
				editorTextView.setVisibility(View.GONE);
				TextView descriptionheader = (TextView) findViewById(R.id.tv_alliance_discriptionheadline);
				descriptionheader.setVisibility(View.GONE);
			} else {
				SpannableString builder = new SpannableString(res.getString(R.string.No_Description));
				descriptionEditor = new AllianceDescriptionItem(this, builder);
				editorTextView.addItem(descriptionEditor);
			}
		}
		
		// remove unnneeded actions		
		((ItemList) findViewById(R.id.diplomacy)).setVisibility(View.GONE);
		ItemList invitationAction = (ItemList) findViewById(R.id.invitation_actions);
		invitationAction.setVisibility(View.GONE);
		
		scroll();
		act.destroyLoadingScreen();

	}
	
	private void setViewContentExtern() {
		setContentView(R.layout.bk_allianceprofile);
		scroller = (ScrollView) findViewById(R.id.scroller);
	
		// Foreign profiles check the diplomatic-relations permission instead of the disband
		// permission used on the own profile.
		AlliancePermissionType perm = AlliancePermissionType.ALLIANCE_PERMISSION_DIPLOMATIC_RELATIONS;
		int allianceRights = BKServerSession.player.getAlliancePermission();

		LinearLayout ll_view = (LinearLayout) findViewById(R.id.ll_bk_allianceProfile);

		// hasDiplomacy first holds a relationship code and then, reused, a drawable id. An unknown
		// relationship (-10) is shown with the neutral image, e.g. an alliance missing from the
		// player's diplomacy list gets alliance_neutral.
		int hasDiplomacy =  hasDiplomacyTo(externAlliance.getId());
		
		// -10 means no relationship is known, 0 is neutral
		if (hasDiplomacy != -10 ) {
			hasDiplomacy = this.getRelationshipImage(hasDiplomacy);
		}else  {
			hasDiplomacy = this.getRelationshipImage(0);
		} 
		
		actionInfoList = (ItemList) ll_view.findViewById(R.id.allianceinfoactions);
		SpannableString builder = new SpannableString(externAlliance.getDescriptionText());
		descriptionAction = (ItemList) ll_view.findViewById(R.id.descriptionaction);		
		descriptionAction.setVisibility(View.GONE);
		CastleInfoItem nameItem = new CastleInfoItem(this, R.drawable.buttonalliance, externAlliance.getName(), new Integer(externAlliance.getPoints()).toString(), hasDiplomacy);
		actionInfoList.addItem(nameItem);
		
		AllianceValueItem item = new AllianceValueItem(this, getResources().getString(R.string.Rank), new Integer(externAlliance.getRank()).toString(), true, positionClickHandler);		
		actionInfoList.addItem(item);
		AllianceValueItem item1 = new AllianceValueItem(this, getResources().getString(R.string.Members), new Integer(externAlliance.getMemberCount()).toString(), true, memberListClickHandler);
		actionInfoList.addItem(item1);
		
		ItemList editorTextView = ((ItemList) findViewById(R.id.desc_editor));
		//Description
		if (builder.length() > 0 ) {
			descriptionEditor = new AllianceDescriptionItem(this, builder);
			editorTextView.addItem(descriptionEditor);
		} else {
			editorTextView.setVisibility(View.GONE);
			TextView descriptionheader = (TextView) findViewById(R.id.tv_alliance_discriptionheadline);
			descriptionheader.setVisibility(View.GONE);
		}
	
		//Diplomacy
		ItemList diplomacyAction = (ItemList) findViewById(R.id.diplomacy);
		if (allianceRights == -1 || (perm.getType() & allianceRights) == perm.getType()) {
			// The diplomacy button reuses the relationship image shown next to the alliance name.
			PictureButtonItem pictureActionButton = new PictureButtonItem(this, hasDiplomacy, getResources().getString(R.string.Diplomacy_Relationship), showDiplomacyHandler);
			diplomacyAction.addItem(pictureActionButton);
		} else {
			diplomacyAction.setVisibility(View.GONE);
		}
		
		//Invitation
		ItemList invitationAction = (ItemList) findViewById(R.id.invitation_actions);
		// Accept and decline buttons appear only if the player holds an invitation from this
		// alliance; otherwise the whole list is hidden.
		Boolean inv = hasAllianceInvitation();
		if (inv) {
			PictureButtonItem pictureActionButton = new PictureButtonItem(this, R.drawable.permission0, getResources().getString(R.string.Accept_invitation),acceptInvitationHandler);
			invitationAction.addItem(pictureActionButton);
			PictureButtonItem pictureActionButton1 = new PictureButtonItem(this, R.drawable.buttonalliance, getResources().getString(R.string.Decline_invitation), declineInvitationHandler);
			invitationAction.addItem(pictureActionButton1);
		}else	{
			invitationAction.setVisibility(View.GONE);
		}
			
		scroll();
		act.destroyLoadingScreen();
	}
	
	private int hasDiplomacyTo(int allyID) {
		// Linear search of the own alliance's diplomacy list; the first match wins. Players
		// without an alliance or without a list get -10, the "no known relationship" marker.
		if ((playerAlliance != null) && (playerAlliance.getDiplomacyToArray() != null)) {
			for (BKServerAlliance item : playerAlliance.getDiplomacyToArray()) {
				if (item.getId() == allyID){
					return item.getRelationship();
				}
			}
		}
		
		return -10;
	}
		
	/**
	 * Maps codes 2, 1, 0 and -1 to the ally, non-aggression, neutral and enemy images. Any other
	 * code yields -1, which is not a drawable id, so callers turn -10 into 0 before calling.
	 */
	private int getRelationshipImage(int relationship) {
		int imageResourcePath = -1;
		
		if (relationship == 2) {
			imageResourcePath = R.drawable.alliance_ally;
		} else if (relationship == 1) {
			imageResourcePath = R.drawable.alliance_nap;
		} else if(relationship == 0) {
			imageResourcePath = R.drawable.alliance_neutral;
		} else if(relationship == -1) {
			imageResourcePath = R.drawable.alliance_enemy;
		}
		
		return imageResourcePath;
	}
	
	/**
	 * Linear scan of the session player's invitations that stops at the first entry whose id
	 * equals allianceID. The list from the session must not be null.
	 */
	private boolean hasAllianceInvitation() {
		boolean answer = false;

		List<BKServerAlliance> invitationArray = BKServerSession.player.getAllianceInvitationArray();
		
		for (int i = 0; i < invitationArray.size(); i++) {
			
			if (invitationArray.get(i).getId() == allianceID) {
				answer = true;				
				break;
			}
		}
		return answer;
	}
	
	
	private void openRankingList() {
		// Saves the scroll offset in the parent before leaving, so returning to this profile can
		// restore the position.
		saveScrollPos();
		
		Intent intent = new Intent(act, BKAllianceRangePositionViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("rank", externAlliance.getRank());
		bundle.putInt("id", externAlliance.getId());
		// Passing the Profile string as "backstring" gives the next screen the text to put on its
		// back button.
		bundle.putInt("backstring", R.string.Profile);
		
		intent.putExtras(bundle);
		
		
		// The intent goes onto the parent's stack before it is shown, so switchBackToLastView can
		// later return to this profile.
		act.getStack().pushStackEntry(intent);
		act.showActivity(intent);		
	}

	private void openMemberList() {		
		saveScrollPos();
		
		Intent intent = new Intent(act, BKAllianceMembersActivity.class);
		Bundle bundle = new Bundle();
		
		// The whole alliance object is serialized into the extras, so the member screen gets this
		// profile's data without another lookup.
		bundle.putSerializable("alliance", externAlliance);
		bundle.putInt("backstring", R.string.Profile);
		
		intent.putExtras(bundle);
		
		act.getStack().pushStackEntry(intent);	
		act.showActivity(intent);
	}
	
	public void changeAllianceData(final String name, final String description) {
	
		final Bundle extras = new Bundle();
		// These extras match what initializeView and initTitleBar read: the alliance id, an icon
		// back button and the current scroll offset, so the profile reopened after the request
		// keeps its place.
		extras.putInt("id", playerAlliance.getId());
		extras.putInt("backid", R.drawable.baralliance);
		
		if (scroller != null) {
			extras.putInt("scrollY", scroller.getScrollY());
		}
		act.showLoadingScreen(this);

		act.setLoadFromServerText();
		NetworkTask t = new NetworkTask(extras, BKAllianceProfileActivity.class, true, act.getProgressDialog(), LOG) {
			private int success;
			@Override
			protected void doNetwork() throws MalformedURLException, IOException, JSONException , NoConnectionToServerException, SessionTimeOutException, InternalErrorException, InvalidLoginException, LostAllHabitatException {
				success = ConnectionManager.changeAllianceData(name, description);
				
				// A -1 result is turned into a JSONException with the last parser message, so
				// NetworkTask reports it like any other failure.
				if(success == -1) {
					throw new JSONException(JsonProcessor.getLastErrorMessage());
				}
			}
		};
		
		t.execute();
	}
	
	
	private View.OnClickListener leftButtonClickHandler = new View.OnClickListener() {

		public void onClick(View v) {
			// The keyboard is closed before navigating back, so it does not stay open over the
			// previous view.
			if (editoritem != null) closeKeyboardForItem(editoritem.getEditor());
			
			act.switchBackToLastView();
		}
	};
	
	private View.OnTouchListener editorItemTouchListener = new View.OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			
			act.makeBottomBarInvisible();
			// Returning false leaves the touch unconsumed, so the editor still gets focus and the
			// cursor while the bottom bar is hidden.
			return false;
		}
	};
	
	private View.OnClickListener positionClickHandler = new View.OnClickListener(){
		public void onClick(View v) {
			openRankingList();
		}
	};
	
	private View.OnClickListener memberListClickHandler = new View.OnClickListener(){
		public void onClick(View v) {
			openMemberList();
		}
	};
	
	private View.OnClickListener showDiplomacyHandler = new View.OnClickListener(){
		public void onClick(View v) {
			saveScrollPos();
		
			Intent intent = new Intent(act, BKAllianceDiplomacyChangeActivity.class);
			
			// set the parameter for the intent
			Bundle bundle = new Bundle();
			bundle.putSerializable("alliance", externAlliance);
			bundle.putInt("backstring", R.string.Profile);		
			intent.putExtras(bundle);		
		
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);		

		}
	};
		
	private View.OnClickListener acceptInvitationHandler = new View.OnClickListener(){
		public void onClick(View v) {
			final Intent intent = new Intent(act, BKAllianceViewActivity.class);
			
			Bundle extras = new Bundle();
			extras.putInt("id", externAlliance.getId());
			extras.putInt("backid", R.drawable.baralliance);
			intent.putExtras(extras);
			
			// The accept request uses allianceID while the follow-up alliance view gets
			// externAlliance's id; passing null extras and a null target class means this task
			// itself does the navigation shown below.
			act.showLoadingScreen(v.getContext());
			act.setLoadFromServerText();	
			
			BKTabTitleBarActivity.NetworkTask t = new BKTabTitleBarActivity.NetworkTask(null, null, false, act.getProgressDialog(), LOG) {
				private int success;
				@Override
				protected void doNetwork() throws MalformedURLException, IOException, JSONException, NoConnectionToServerException, SessionTimeOutException, InternalErrorException, InvalidLoginException, LostAllHabitatException {
					success = ConnectionManager.acceptAllianceInvitation(allianceID);
										
					if (success == -1) {
						throw new JSONException(JsonProcessor.getLastErrorMessage());
					}
					
					// Switch views only after the accept request succeeded, so the tab stack is
					// not reset before membership changes.
					runOnUiThread(new Runnable() {
						public void run() {
							// Clearing the tab stack back to the first tab's intent leaves the new
							// alliance view as the only entry above it.
							act.getStack().emptyTabStack(act.getFirstTabIntent());
							act.getStack().pushStackEntry(intent);
							
							act.showActivity(intent);
						}
					});
				}
			};
			
			t.execute();
		}
	};
	
	private View.OnClickListener declineInvitationHandler = new View.OnClickListener(){
		public void onClick(View v) {
			// Declining reopens this same profile through the task's extras, at the current scroll
			// offset, so the invitation buttons disappear once the invitation list no longer holds
			// this alliance.
			Bundle extras = new Bundle();
			extras.putInt("id", externAlliance.getId());
			extras.putInt("backid", R.drawable.baralliance);
			
			if (scroller != null) {
				extras.putInt("scrollY", scroller.getScrollY());
			}
			
			act.showLoadingScreen(v.getContext());
			act.setLoadFromServerText();
			
			new NetworkTask(extras, BKAllianceProfileActivity.class, true, act.getProgressDialog(), LOG) {
				private int success;
				@Override
				protected void doNetwork() throws MalformedURLException, IOException, JSONException, NoConnectionToServerException, SessionTimeOutException, InternalErrorException, InvalidLoginException, LostAllHabitatException {
					// Both invitation calls send allianceID, the id this screen was opened with,
					// not externAlliance's id.
					success = ConnectionManager.declineAllianceInvitation(allianceID);
										
					if (success == -1) {
						throw new JSONException(JsonProcessor.getLastErrorMessage());
					}
				}
			}.execute();
		}
	};
	
	private View.OnClickListener changeDescriptionHandler = new View.OnClickListener() {
		public void onClick(View v) {
			saveScrollPos();
			
			Intent intent = new Intent(act, BKChangeAllianceDescriptionActivity.class);
			// The description editor is pushed onto the parent's stack like the other sub-screens;
			// the bottom bar is made visible again afterwards because the name editor may have
			// hidden it.
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);
			
			act.makeBottomBarVisible();

		}
	};
	
	private View.OnKeyListener changeNameHandler = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key-down of Enter is handled; returning true consumes it so the editor does
			// not act on it as well. The key-up and every other key return false and reach the
			// editor normally.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
		        switch (keyCode) {
		        	case KeyEvent.KEYCODE_ENTER:
		        		String newName = getNickname();
		        		// An empty name is rejected with an error dialog and nothing is sent.
		        		// Otherwise the current description is sent along with the new name, with
		        		// getDescription turning the placeholder into "".
		        		if (	newName == null || 
		        				newName.length()<1 ) {
		        				showErrorDialog(res.getString(R.string.Please_enter_alliance_name));
		        		} else {
		        			changeAllianceData(newName, getDescription());
		        			closeKeyboardForItem(editoritem.getEditor());
		        			act.makeBottomBarVisible();
		        		}
		            return true;        
		        }
		    }
			
			return false;
		}
	};
	
	private void saveScrollPos() {
		// Does nothing when no layout has been inflated yet, because scroller is still null then.
		if (scroller != null) {
			act.saveScrollPosition(scroller.getScrollY());
		}
	}
}
