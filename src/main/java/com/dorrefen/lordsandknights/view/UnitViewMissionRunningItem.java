/*
 * Builds one display-only row for a running mission, with the mission icon, its name, and a line
 * that counts down to completion and shows the arrival time. The time left comes from a finish
 * time stored on the mission, or is derived and stored when there is none. If time remains, a
 * local notification may be scheduled and a CountDownTimer updates the text every second, then
 * asks the parent for an update when it ends. An arrow image ends the row, with no action
 * attached.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.activities.BKGameUIActivity;
import com.dorrefen.lordsandknights.activities.BKTabTitleBarActivity;
import com.dorrefen.lordsandknights.helper.MissionUtils;
import com.dorrefen.lordsandknights.helper.PreferencesHelper;
import com.dorrefen.lordsandknights.helper.StringUtils;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.cached.BKServerMission;
import com.dorrefen.lordsandknights.utils.DateTimeUtilities;

public class UnitViewMissionRunningItem extends Item
{
	private CountDownTimer timer;

	public ImageView picture;
	public LinearLayout description;

	public UnitViewMissionRunningItem(Context context, BKServerMission running, BKServerHabitat habitat, final BKGameUIActivity
			parent)
	{
		super(context);

		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp.setMargins(margin, margin, margin, margin);
		setLayoutParams(lp);

		BKServerMission.Type mtype = MissionUtils.getTypeByMissionId(running);
		int icon = MissionUtils.getResources(mtype).icon;
		picture = new IconView(context, icon);
		super.addView(picture);

		description = new LinearLayout(getContext());
		description.setOrientation(LinearLayout.VERTICAL);
		setFillFill(description);

		TextView topView = new TextView(context);
		topView.setEllipsize(TextUtils.TruncateAt.END);
		topView.setTextAppearance(context, R.style.TextNormal);

		topView.setText(MissionUtils.getResources(mtype).name);

		// The same weighted params are given to both text lines, so they split the description's
		// height equally.
		LinearLayout.LayoutParams lll = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1f);
		lll.setMargins(0, 0, 0, 0);
		topView.setLayoutParams(lll);

		description.addView(topView);

		final TextView bottomView = new TextView(context);
		long millisLeft;
		String completeDate;

		// A finish time already stored on the mission is reused; otherwise it is derived from the
		// complete value and stored back, so later rows for the same mission read the same time.
		if (running.hasCalculateFinishTime())
		{
			millisLeft = running.getFinishTime().getTime() - System.currentTimeMillis();
			completeDate = DateTimeUtilities.getArrivalTimeToString(millisLeft);
		}
		else
		{
			millisLeft = DateTimeUtilities.getDeltaTimeMillisLeft(running.getComplete());
			completeDate = DateTimeUtilities.getArrivalTimeToString(millisLeft);
			running.setFinishTime(DateTimeUtilities.getArrivalTime(millisLeft));
		}

		// A mission with no time left shows "Done" right away, and no timer or notification is
		// created, so the timer field stays null.
		if (millisLeft > 0)
		{
			final BKTabTitleBarActivity activity = (BKTabTitleBarActivity) getContext();
			// The notification is scheduled only when the "mission_complete" preference key is
			// present, for the same delay as the countdown.
			if (PreferencesHelper.checkForKey(context, "mission_complete"))
			{
				String text = this.getResources().getString(R.string.A_mission_completed_in_ps, habitat.getName());
				String title = this.getResources().getString(R.string.Mission_completed);
				activity.sendLocalNotification(title, text, millisLeft);
			}

			// Copied to a final local so the anonymous timer can read the arrival text on each
			// tick.
			final String completeDateText = completeDate;
			timer = new CountDownTimer(millisLeft, 1000)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{
					String left = StringUtils.formatMillis(millisUntilFinished);
					bottomView.setText(left + " - " + completeDateText);
				}

				@Override
				public void onFinish()
				{
					// Runs after the countdown reaches zero and asks the parent to refresh its
					// data.
					bottomView.setText(R.string.Done);

					//request update
					parent.addUpdateRequest();
				}


			}.start();
		}
		else
		{
			bottomView.setText(R.string.Done);
		}
		bottomView.setLayoutParams(lll);
		description.addView(bottomView);

		super.addView(description);

		//VIEW ONLY NO ACTION!
		LinearLayout.LayoutParams mp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		mp.setMargins(margin, margin, margin, margin);

		ImageView edit = new ImageView(context);
		setWrapWrap(edit);
		edit.setLayoutParams(mp);
		edit.setImageDrawable(context.getResources()
				.getDrawable(R.drawable.clickable_arrow));
		super.addView(edit);
	}

	/**
	 * Returns null for a mission that was already due, so callers must check before cancelling it.
	 */
	public CountDownTimer getCountDownTimer()
	{
		return timer;
	}
}
