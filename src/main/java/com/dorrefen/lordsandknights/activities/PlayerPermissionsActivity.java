/*
 * Shows and edits the alliance permission bits of a player passed in through the intent, one row
 * per bit with a checkmark icon on the right that marks the bit as set. onCreate reads the player
 * and the saved scroll offset and sets up the title bar. onResume hands loadView a thread, but the
 * layout itself is built on the UI thread, after which the parent's loading screen is removed.
 * Tapping a row flips its icon, and Save rebuilds a bit mask from the icons and sends it in a
 * network task; onPause shows the loading screen again until the next build.
 */
package com.dorrefen.lordsandknights.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.LostAllHabitatException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.model.BKServerPlayer;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

/**
 * 
 *         Description:
 * 
 *         The player permission view.
 * 
 *         Files:
 *         -layout/player_permissions.xml
 * 
 *         Prerequisites:
 *         -Requires an extern player object to be set via
 *         Intent
 * 
 */
public class PlayerPermissionsActivity extends BKTabTitleBarActivity {

	/**
	 * Used as the tag handed to the save task.
	 */
	private final String LOG = PlayerPermissionsActivity.class.getSimpleName();

	/** The main activity. */
	private BKGameUIActivity act;

	/** Icons for reuse. */
	private Drawable activeIcon;
	/**
	 * Shared instances, so row state can be read back by identity comparison against activeIcon.
	 */
	private Drawable inactiveIcon;

	/** The user for which the player permissions should be displayed. */
	private BKServerPlayer externPlayer;

	TextView invite;
	TextView mail;
	TextView dismiss;
	TextView diplomatics;
	TextView disband;
	TextView moderation;
	TextView permissions;

	/** This method is called when the activity is created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = (BKGameUIActivity) getParentActivity();
		// The extra must be present, because initTitleBar reads the player's nick straight away.
		externPlayer = (BKServerPlayer) getIntent().getSerializableExtra("player");

		// yPosition and scroller are inherited fields; without the extra the view starts at the
		// top.
		yPosition = getIntent().getIntExtra("scrollY", 0);

		initTitleBar();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The thread does no work itself: loadView only posts afterLoading back to the UI thread,
		// so the layout is built after onResume has returned.
		Thread t = new Thread(new Runnable() {
			public void run() {
				loadView();
			}
		});
		t.start();
		// If scroller is still null nothing is posted; initLayout calls scroll again once the
		// layout exists.
		scroll();
	}

	private void scroll() {
		// Posting defers scrollTo until the ScrollView has been laid out, so the offset is not
		// clamped to an empty view.
		if (scroller != null) scroller.post(new Runnable() {
			public void run() {
				scroller.scrollTo(0, yPosition);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The loading screen shown below stays up until afterLoading runs on the next resume.
		unbind(findViewById(R.id.scroller));
		// Show the loading screen during pause.
		act.showLoadingScreen(this);
	}

	/** Builds the layout on the UI thread. */
	public void loadView() {
		runOnUiThread(new Runnable() {
			public void run() {
				afterLoading();
			}
		});
	}

	public void afterLoading() {
		initLayout();
		// Must run on the UI thread, since initLayout calls setContentView.
		act.destroyLoadingScreen();
	}

	/** Initializes the title bar. */
	public void initTitleBar() {
		act.initTitleBar(externPlayer.getNick(), false);
		act.showTitleBarButtons(2);

		act.changeTitleBarLeftButtonText(getString(R.string.Cancel));
		act.changeTitleBarRightButtonText(getString(R.string.Save));

		act.getTitleBarLeftTextButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				act.switchBackToLastView();
			}
		});

		act.getTitleBarRightTextButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The loading screen covers the view while the task runs.
				act.showLoadingScreen(v.getContext());
				act.setLoadFromServerText();

				NetworkTask saveTask = new NetworkTask(null, null, false, act.getProgressDialog(), LOG) {

					String answer;

					@Override
					protected void doNetwork() throws MalformedURLException, IOException, JSONException,
							NoConnectionToServerException, SessionTimeOutException, InternalErrorException,
							InvalidLoginException, LostAllHabitatException {

						// The mask is read from the row icons when the task runs, not when Save
						// was tapped.
						answer = ConnectionManager.setPermissions(externPlayer.getId(), getPermissions());
						// Any non-empty reply is raised as a JSONException carrying that text.
						if (!answer.equals("")) throw new JSONException(answer);
					}
				};

				saveTask.execute();
				// Switching back only happens after the save succeeds; a failure shows its error.
				afterTask(saveTask, new Runnable() {
					public void run() {
						act.switchBackToLastView();
					}
				});
			}
		});
	}

	/** Builds the layout. */
	public void initLayout() {
		setContentView(R.layout.player_permissions);

		scroller = (ScrollView) findViewById(R.id.scroller);

		activeIcon = getResources().getDrawable(R.drawable.confirmation_icon);
		inactiveIcon = getResources().getDrawable(R.drawable.transparent_icon);

		invite = (TextView) findViewById(R.id.player_permissions_invite);
		mail = (TextView) findViewById(R.id.player_permissions_mail);
		dismiss = (TextView) findViewById(R.id.player_permissions_dismiss);
		diplomatics = (TextView) findViewById(R.id.player_permissions_diplomatics);
		disband = (TextView) findViewById(R.id.player_permissions_disband);
		moderation = (TextView) findViewById(R.id.player_permissions_moderation);
		permissions = (TextView) findViewById(R.id.player_permissions_permissions);

		// The last argument is the bit position of the permission
		drawAndListen(diplomatics, R.drawable.permission16, 4);
		// disband and permissions share the same drawable but map to different bits, 6 and 5.
		drawAndListen(disband, R.drawable.permission32, 6);
		drawAndListen(dismiss, R.drawable.permission02, 1);
		drawAndListen(invite, R.drawable.permission01, 0);
		drawAndListen(mail, R.drawable.permission08, 3);
		drawAndListen(moderation, R.drawable.permission04, 2);
		drawAndListen(permissions, R.drawable.permission32, 5);

		scroll();
	}

	private void drawIcons(TextView target, Drawable icon, Boolean active) {
		// The icon goes in the left slot and the state marker in the right slot (index 2), which
		// is the only record of each row's state.
		target.setCompoundDrawablesWithIntrinsicBounds(icon, null, active ? activeIcon : inactiveIcon, null);
	}

	private void drawAndListen(TextView target, int buttonResId, int bitshift) {

		Drawable icon = getResources().getDrawable(buttonResId);

		// Example: permission 25 (binary 0011001) with bitshift 3 gives 25 >>> 3 = 3, and 3 & 1 =
		// 1, so the mail row starts active.
		Boolean active = ((externPlayer.getAlliancePermission() >>> bitshift & 1) == 1);
		drawIcons(target, icon, active);

		// Special calculation for minimum item height
		int addHeight = getResources().getDimensionPixelSize(R.dimen.icon_additionaloffset_size);
		int iconsize = getResources().getDimensionPixelSize(R.dimen.icon_base_size);
		int minimumItemHeight = iconsize + addHeight;
		target.setMinimumHeight(minimumItemHeight);

		// Set click listener
		target.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Drawable[] icons = ((TextView) v).getCompoundDrawables();
				// Drawable does not override equals, so this is an identity check that only
				// matches the exact activeIcon instance set by drawIcons.
				Boolean active = icons[2].equals(activeIcon);
				// The left icon is carried over unchanged; only the right marker flips.
				drawIcons(((TextView) v), icons[0], !active);
			}
		});
	}

	/**
	 * Each row adds a distinct power of two, so the sum equals a bitwise OR; invite and mail
	 * active gives 1 + 8 = 9. All seven set gives 127, which is sent as -1.
	 */
	private int getPermissions() {
		int result = 0;
		result += getPermissionValue(diplomatics, 4);
		result += getPermissionValue(disband, 6);
		result += getPermissionValue(dismiss, 1);
		result += getPermissionValue(invite, 0);
		result += getPermissionValue(mail, 3);
		result += getPermissionValue(moderation, 2);
		result += getPermissionValue(permissions, 5);

		return result == 127 ? -1 : result;
	}

	private int getPermissionValue(TextView t, int pos) {
		// Same identity comparison as the click handler, so this reflects the latest taps.
		Boolean active = t.getCompoundDrawables()[2].equals(activeIcon);
		return active ? 1 << pos : 0;
	}
}
