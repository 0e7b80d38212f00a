/*
 * Lists the players the alliance has invited, each opening that player's profile when tapped. A
 * delete control on each item cancels the invitation over the network, and is enabled only when
 * the player has full alliance rights or the invite-player permission bit. The view is built on
 * the UI thread after onResume, and onPause shows the loading screen again, which loadView removes
 * once the layout is rebuilt. deleteInvitation saves the scroll position in the intent extras
 * before starting the network task.
 */
package com.dorrefen.lordsandknights.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.LostAllHabitatException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.enumerations.AlliancePermissionType;
import com.dorrefen.lordsandknights.model.BKServerAlliance;
import com.dorrefen.lordsandknights.model.BKServerPlayer;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.view.InvitationItem;
import com.dorrefen.lordsandknights.view.ItemList;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.json.JSONException;

public class BKAllianceMemberInvitationsActivity extends BKTabTitleBarActivity {
	private final String LOG = BKAllianceMemberInvitationsActivity.class.getSimpleName();

	// *** Layout ***
	private BKGameUIActivity act;

	// *** Status ***
	private BKServerAlliance playerAlliance;
	private List<BKServerPlayer> invitations;
	private Resources res;
	/**
	 * Holds this activity's intent extras; deleteInvitation writes "scrollY" into it and hands it
	 * to NetworkTask.
	 */
	private Bundle bundle;
	private int backImageId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializeView();
	}


	private void initializeView() {
		res = getResources();
		act = (BKGameUIActivity) this.getParentActivity();
		bundle = this.getIntent().getExtras();
		playerAlliance = BKServerSession.player.getAlliance();
		initTitleBar(res.getString(R.string.Invitations), false);
	}

	/**
	 * Sets a Custom Title
	 * @param headline The custom Title
	 */
	public void initTitleBar(String headline, boolean showResources){
		act.initTitleBar(headline, showResources);
		// Same back-button choice as the forum list: a "backid" icon if present, otherwise a text
		// button from the "backstring" string resource.
		backImageId = this.getIntent().getIntExtra("backid", -1);
		yPosition = this.getIntent().getIntExtra("scrollY", 0);
		if(backImageId == -1){
			backImageId = this.getIntent().getIntExtra("backstring", -1);
			act.showTitleBarButtons(0); // 0 == Only Left Button
			act.changeTitleBarLeftButtonText(getString(backImageId));
			act.getTitleBarLeftTextButton().setOnClickListener(leftButtonClickHandler);
		}
		else{
			act.showTitleBarButtons(0); // 0 == Only Left Button
			act.changeIcons(backImageId, 0);
			act.getTitleBarLeftButton().setOnClickListener(leftButtonClickHandler);
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		unbind(findViewById(R.id.scroller));
		act.showLoadingScreen(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	// Loads the view
	private void loadView(){
		runOnUiThread(new Runnable() {
			public void run() {
				initLayout();
				act.destroyLoadingScreen();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// As in the forum list, the thread just posts initLayout to the UI thread; scroll here
		// does nothing until initLayout has set scroller.
		Thread backgroundThread = new Thread(new Runnable() {
			public void run() {loadView();}
		});
		backgroundThread.start();
		scroll();
	}

	/**
	 * Scroll
	 */
	private void scroll(){
		if (scroller != null)
		{
			scroller.post(new Runnable() { public void run() {scroller.scrollTo(0,yPosition);}	});
		}
	}

	private void initLayout() {
		setContentView(R.layout.bk_alliance_invitations);
		AlliancePermissionType perm = AlliancePermissionType.ALLIANCE_PERMISSION_INVITE_PLAYER;
		LinearLayout layout = (LinearLayout)findViewById(R.id.ll_bk_allianceinvitations);
		scroller = (ScrollView) findViewById(R.id.scroller);
		int allianceRights = BKServerSession.player.getAlliancePermission();
		// An alliance permission of -1 grants everything; otherwise all bits of the permission
		// type must be set. With a type of 4, rights of 6 give 6 & 4 = 4 and allow deletion, while
		// rights of 3 give 0 and do not.
		boolean couldDelete = allianceRights == -1 || (perm.getType() & allianceRights) == perm.getType();
		invitations = playerAlliance.getInvitedPlayerArray();
		// With a null or empty invitation list nothing is added, leaving the layout empty.
		if (invitations != null && invitations.size() > 0){
			// Create new ItemList View.
			ItemList items = new ItemList(this);
			for (int i=0; i<invitations.size(); ++i) {
				BKServerPlayer member = invitations.get(i);
				InvitationItem item;
				if(couldDelete){
					// Both branches pass the same delete handler; only the flag differs, which the
					// item uses to decide whether deletion is offered.
					item = new InvitationItem(this, member, true, deleteInvitationHandler);
				}
				else{
					item = new InvitationItem(this, member, false, deleteInvitationHandler);
				}
				item.setTag(member);
				item.setOnClickListener(memberSelectionClickHandler);
				items.addItem(item);
			}
			layout.addView(items);
		}
		scroll();
	}

	private void deleteInvitation(final int id){
		if (scroller != null){
			// initTitleBar reads "scrollY" from the intent extras into yPosition, so storing it
			// here lets the list come back at the same scroll offset.
			bundle.putInt("scrollY", scroller.getScrollY());
		}
		NetworkTask task = new NetworkTask(bundle, BKAllianceMemberInvitationsActivity.class, true, act.getProgressDialog(), LOG){
			protected void doNetwork() throws MalformedURLException, IOException, JSONException,
					NoConnectionToServerException, SessionTimeOutException, InternalErrorException, InvalidLoginException, LostAllHabitatException {
				String answer = ConnectionManager.cancelInvitation(id);
				// The server reply is an empty string on success; any other text is raised as a
				// JSONException carrying that reply.
				if (!answer.equals("")) {
					throw new JSONException(answer);
				}
			}
		};
		task.execute();
	}

	//***** Handler *****
	private OnClickListener leftButtonClickHandler = new OnClickListener()
	{
		public void onClick(View v)
		{
			act.switchBackToLastView();
		}
	};

	private OnClickListener memberSelectionClickHandler = new OnClickListener() {
		public void onClick(View v){
			saveScrollPos();
			// The tag set in initLayout is the invited player, so the whole player object is
			// passed to the profile screen.
			BKServerPlayer mid = (BKServerPlayer) v.getTag();
			Bundle bundle = new Bundle();
			bundle.putSerializable("Player", mid);
			// Bundle for Back Button
			bundle.putInt("backstring", R.string.Invitations);
			Intent intent = new Intent(act, PlayerProfileActivity.class);
			intent.putExtras(bundle);
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);
		}
	};

	private OnClickListener deleteInvitationHandler = new OnClickListener() {
		public void onClick(View v) {
			// The clicked delete view's tag must be an Integer id; any other tag type fails this
			// cast with a ClassCastException.
			int mid = (Integer) v.getTag();
			// The loading screen is shown before the request starts so it covers the list while
			// the invitation is cancelled.
			act.showLoadingScreen(v.getContext());
			act.setLoadFromServerText();
			deleteInvitation(mid);
		}
	};

	// Saves the current Scrollposition...
	private void saveScrollPos(){
		if(scroller != null){
			act.saveScrollPosition(scroller.getScrollY());
		}
	}
}
