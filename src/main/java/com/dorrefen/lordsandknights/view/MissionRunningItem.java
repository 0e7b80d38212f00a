/*
 * Shows a running mission as a row with its icon, name and a live countdown to completion. Tapping
 * the optional action offers a gold-paid speedup. The constructor works out the remaining
 * milliseconds, may schedule a local notification, and starts a one-second CountDownTimer that
 * asks the parent activity for an update when it ends. A tap goes from SpeedupListener to a
 * confirm dialog, then to SpeedupMissionExecution. That either sends the player to the shop
 * through buyGold or runs speedupNow's network task, and both paths cancel the timer. The view's
 * context must be a BKTabTitleBarActivity.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.JsonProcessor;
import com.dorrefen.lordsandknights.activities.BKGameUIActivity;
import com.dorrefen.lordsandknights.activities.BKTabTitleBarActivity;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.LostAllHabitatException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.helper.MissionUtils;
import com.dorrefen.lordsandknights.helper.PreferencesHelper;
import com.dorrefen.lordsandknights.helper.StringUtils;
import com.dorrefen.lordsandknights.market.ShopActivity;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.cached.BKServerMission;
import com.dorrefen.lordsandknights.utils.DateTimeUtilities;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

/**
 * Row for a mission in progress. It owns the CountDownTimer that drives its remaining-time label.
 */
public class MissionRunningItem extends Item {

	private final String LOG = MissionRunningItem.class.getSimpleName();

	public final BKGameUIActivity parent;
	/**
	 * Holds the constructor's available argument, not its mission argument. buyGold uses it to
	 * pick the icon passed to the shop.
	 */
	private BKServerMission mission;
	/**
	 * Stays null when the mission had no time left at construction, so every use checks for null
	 * first.
	 */
	private CountDownTimer timer;

	public ImageView picture;
	public LinearLayout description;
	public ActionView action;

	/**
	 * The icon, name and speedup cost come from available, while the timing and durationFactor
	 * come from mission.
	 */
	public MissionRunningItem(Context context, BKServerMission available, BKServerMission mission,
			BKServerHabitat habitat, BKGameUIActivity parent, boolean providesAction) {
		super(context);
		this.mission = available;
		this.parent = parent;
		LayoutParams baseParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		baseParams.setMargins(margin, margin, margin, margin);
		this.setLayoutParams(baseParams);

		BKServerMission.Type type = MissionUtils.getType(available);
		int pictureId = MissionUtils.getResources(type).icon;

		picture = new IconView(context, pictureId);
		super.addView(picture);

		// Setup description panel.
		description = new LinearLayout(getContext());
		description.setOrientation(LinearLayout.VERTICAL);
		description.setGravity(Gravity.CENTER);
		this.setFillFill(description);

		TextView texttitle = new TextView(context);
		texttitle.setEllipsize(TextUtils.TruncateAt.END);
		texttitle.setSingleLine();
		texttitle.setTextAppearance(context, R.style.TextNormal);
		texttitle.setText(MissionUtils.getResources(type).name);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
		params.setMargins(0, 0, 0, 0);
		texttitle.setLayoutParams(params);
		description.addView(texttitle);

		final TextView textcost = new TextView(context);
		long delta;
		final String completeDate;
		// The cached finish time is used when present. Otherwise the remaining time is derived
		// from getComplete and the finish time is stored, so a later rebuild of this row takes the
		// first branch. For example, a finish time 60000 ms ahead gives delta 60000 and a
		// one-minute countdown.
		if (mission.hasCalculateFinishTime()) {
			delta = mission.getFinishTime().getTime() - System.currentTimeMillis();
			completeDate = DateTimeUtilities.getArrivalTimeToString(delta);
		} else {
			delta = DateTimeUtilities.getDeltaTimeMillisLeft(mission.getComplete());
			completeDate = DateTimeUtilities.getArrivalTimeToString(delta);
			mission.setFinishTime(DateTimeUtilities.getArrivalTime(delta));
		}
		
		BKTabTitleBarActivity activity = (BKTabTitleBarActivity) getContext();
		// Setup CountDownTimer
		if (delta > 0) {
			// The notification is scheduled delta milliseconds ahead and only when the
			// "mission_complete" preference key is present.
			if (PreferencesHelper.checkForKey(context, "mission_complete")) {
				String notifyText = this.getResources().getString(R.string.A_mission_completed_in_ps, habitat.getName());
				String title = this.getResources().getString(R.string.Mission_completed);
				activity.sendLocalNotification(title, notifyText, delta);
			}
			// Ticks every 1000 ms. Each tick shows the remaining time next to the fixed completion
			// date computed above.
			timer = new CountDownTimer(delta, 1000) {
				@Override
				public void onTick(long delta) {
					String tickTimeText = StringUtils.formatMillis((delta));
					textcost.setText(tickTimeText + " - " + completeDate);
				}

				@Override
				public void onFinish() {
					textcost.setText(R.string.Done);
					// Asks the parent activity to refresh once the mission should be done.
					parent.addUpdateRequest();
				}
			}.start();
		}
		// simple Text
		textcost.setLayoutParams(params);
		description.addView(textcost);
		super.addView(description);

		// speedup action, only for missions not yet sped up
		if (mission.getDurationFactor() == 1.0) {
			if (providesAction) {
				// Setup the action image.
				action = new ActionView(context);
				action.setOnClickListener(new SpeedupListener(available, habitat));
				action.setImageResource(R.drawable.mission_speedup);
				super.addView(action);
			}
		}
	}

	/**
	 * Returns null if no countdown was started. Callers must check before cancelling.
	 */
	public CountDownTimer getCountDownTimer() {
		return timer;
	}

	/**
	 * Opens a dialog that shows the needed cost against the player's current gold. Confirming
	 * stops the countdown, saves the parent's scroll position, and pushes and shows the shop
	 * screen, passing the mission icon as "backid".
	 */
	public void buyGold(Integer buildSpeedupCost) {
		final BKTabTitleBarActivity activity = (BKTabTitleBarActivity) getContext();
		String message = activity.getString(R.string.You_need_pd_but_have_only_pd_Do_you_want_to_buy_more_ps,
				buildSpeedupCost, BKServerSession.player.getGold());
		String title = getResources().getString(R.string.Not_enough_gold);
		activity.showDialog(title,
				message, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (timer != null) {
					timer.cancel();
				}
				parent.setLastScrollY();
				Intent i = new Intent(activity, ShopActivity.class);
				Bundle b = new Bundle();
				b.putInt("backid", MissionUtils.getResources(MissionUtils.getType(mission)).icon);
				i.putExtras(b);
				parent.getStack().pushStackEntry(i);
				parent.showActivity(i);
			}
		});
	}

	/**
	 * Shows the loading screen on the parent game activity, then runs the speedup request in the
	 * activity's NetworkTask. The timer is cancelled once the server call returns, whatever its
	 * result. A return value of -1 becomes a JSONException that carries the last server error
	 * message. If speedupMission itself throws, the timer keeps running.
	 */
	public void speedupNow(final BKTabTitleBarActivity activity, final BKServerMission mission,
			final BKServerHabitat habitat) {
		final BKGameUIActivity act = (BKGameUIActivity) ((BKTabTitleBarActivity) activity).getParent();
		act.showLoadingScreen(activity);
		act.setLoadFromServerText();

		activity.new NetworkTask(activity.getIntent().getExtras(), activity.getClass(), true, act.getProgressDialog(),
				LOG) {

			@Override
			protected void doNetwork() throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException, InternalErrorException,
			InvalidLoginException, LostAllHabitatException {
				final int ret = ConnectionManager.speedupMission(habitat, mission);
				if (MissionRunningItem.this.timer != null) {
					MissionRunningItem.this.timer.cancel();
				}
				if (ret == -1) {
					throw new JSONException(JsonProcessor.getLastErrorMessage());
				}
			}
		}.execute();
	}

	/**
	 * Click handler for the speedup action. It shows a confirm dialog with the mission name, its
	 * speedup cost and the player's current gold.
	 */
	private class SpeedupListener implements OnClickListener {

		private BKServerMission mission;
		private BKServerHabitat habitat;

		public SpeedupListener(BKServerMission newMission, BKServerHabitat newHabitat) {
			this.mission = newMission;
			this.habitat = newHabitat;
		}

		public void onClick(View v) {
			final BKTabTitleBarActivity activity = (BKTabTitleBarActivity) v.getContext();
			String message = activity.getString(
					R.string.Mission_time_reduction_for_ps_costs_pd_ps_You_have_pd_ps, activity
					.getString(MissionUtils.getResources(MissionUtils.getType(mission)).name),
					mission.buildSpeedupCost, activity.getString(R.string.Gold),
					BKServerSession.player.getGold(),
					activity.getString(R.string.Gold));
			activity.showDialog(getResources().getString(R.string.Speedup_mission),
					message, new SpeedupMissionExecution(activity, mission, habitat));
		}

		/**
		 * Runs when the speedup dialog is confirmed. It picks between buying gold and speeding up,
		 * based on the player's gold at that moment.
		 */
		private class SpeedupMissionExecution implements DialogInterface.OnClickListener {

			private BKTabTitleBarActivity activity;
			private BKServerMission mission;
			private BKServerHabitat habitat;

			public SpeedupMissionExecution(BKTabTitleBarActivity newActivity, BKServerMission newMission,
					BKServerHabitat newHabitat) {
				this.activity = newActivity;
				this.mission = newMission;
				this.habitat = newHabitat;
			}

			public void onClick(DialogInterface arg0, int arg1) {
				// A strict less-than, so gold exactly equal to the cost is enough to proceed with
				// the speedup.
				if (BKServerSession.player.getGold() < mission.buildSpeedupCost) {
					// show too less gold message
					buyGold(mission.buildSpeedupCost);
				} else {
					speedupNow(activity, mission, habitat);
				}
			}
		}
	}
}
