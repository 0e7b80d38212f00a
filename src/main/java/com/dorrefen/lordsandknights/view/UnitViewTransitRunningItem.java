/*
 * Builds one list row for a unit transit that is under way: a type icon, the name of the habitat
 * at the other end, a live countdown and a trailing arrow. The constructor does all the work: it
 * picks the name and icon, takes or computes the finish time, and may schedule a local
 * notification. While time remains, a CountDownTimer rewrites the lower text every second and, on
 * expiry, shows Done and asks the game activity for an update. The timer is exposed through a
 * getter.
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
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.helper.PreferencesHelper;
import com.dorrefen.lordsandknights.helper.StringUtils;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerTransit;
import com.dorrefen.lordsandknights.utils.DateTimeUtilities;
import com.dorrefen.lordsandknights.utils.HabitatUtils;

import java.util.Date;

public class UnitViewTransitRunningItem extends Item {

	/**
	 * Game activity that receives addUpdateRequest from the timer's onFinish once the countdown
	 * runs out.
	 */
	final BKGameUIActivity parent;
	final BKServerHabitat source;
	final BKServerHabitat destination;

	public ImageView picture;
	public LinearLayout description;

	/**
	 * Assigned only when the transit still had time left at construction; stays null when it had
	 * already arrived.
	 */
	private CountDownTimer timer;

	public UnitViewTransitRunningItem(Context context, BKServerTransit transit, BKGameUIActivity parent) {
		super(context);
		
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		params.setMargins(margin, margin, margin, margin);
		setLayoutParams(params);

		this.parent = parent;		
		
		int transittype = transit.getTransitType().getType();

		final Date dest_eta = transit.getDestinationETA();

		int imageResId;

		source = transit.getSourceHabitat();
		destination = transit.getTargetHabitat();	
		
		String targethabitatname;
		
		// When the transit's target is the habitat currently selected, the row names the source
		// instead of the target; a source id of 0 means no source, so the current habitat's own
		// name is shown.
		if (destination.getId() == GlobalHelper.currentHabitat.getId()) 
		{
			if (source.getId() == 0) // transit without source
				targethabitatname = HabitatUtils.getHabitatName(GlobalHelper.currentHabitat, getContext());
			else
				targethabitatname = HabitatUtils.getHabitatName(source, getContext());	
		}
		else
			targethabitatname = HabitatUtils.getHabitatName(destination, getContext());	
		
		// icon
		switch (transittype) {
		// Codes 0 to 7 map to four pairs of outbound and return icons; any other code falls back
		// to the plain transport icon.
		case 0:
			imageResId = R.drawable.transit_defense;
			break;
		case 1:
			imageResId = R.drawable.transit_defense_return;
			break;
		case 2:
			imageResId = R.drawable.transit_attack;
			break;
		case 3:
			imageResId = R.drawable.transit_attack_return;
			break;
		case 4:
			imageResId = R.drawable.transit_transport;
			break;
		case 5:
			imageResId = R.drawable.transit_transport_return;
			break;
		case 6:
			imageResId = R.drawable.transit_spy;
			break;
		case 7:
			imageResId = R.drawable.transit_spy_return;
			break;
		default:
			imageResId = R.drawable.transit_transport;
			break;
		}
		picture = new IconView(context, imageResId);
		super.addView(picture);
		
		// Add VerticalElement
		description = new LinearLayout(getContext());
		description.setOrientation(LinearLayout.VERTICAL);
		setFillFill(description);
		
		// upper row: habitat name
		TextView topView = new TextView(context);
		
		topView.setEllipsize(TextUtils.TruncateAt.END);
		topView.setTextAppearance(context, R.style.TextNormal);
		
		topView.setText(targethabitatname);

		// This one params object, with weight 1, is also given to bottomView below, so the two
		// text rows share the column's height equally.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		param.weight = 1;
		param.setMargins(0, 0, 0, 0);

		topView.setLayoutParams(param);
		// addView
		description.addView(topView);
		final TextView bottomView = new TextView(context);
		long millisLeft;
		String completeDate;
		// The finish time is computed once from the destination ETA and stored back on the transit
		// with setFinishTime; a later row for the same transit takes the stored time and measures
		// the remaining milliseconds from it.
		if( transit.hasCalculateFinishTime()){
			millisLeft = transit.getFinishTime().getTime() - System.currentTimeMillis();
			completeDate = DateTimeUtilities.getArrivalTimeToString(millisLeft);
		}
		else{
			millisLeft = DateTimeUtilities.getDeltaTimeMillisLeft(dest_eta);
			completeDate = DateTimeUtilities.getArrivalTimeToString(millisLeft);
			transit.setFinishTime(DateTimeUtilities.getArrivalTime(millisLeft));
		}

		// Zero or negative time left means the transit has already arrived: no notification and no
		// timer are set up, and the row shows Done at once.
		if (millisLeft > 0) {
			// The item's context must be a BKTabTitleBarActivity, or this cast throws
			// ClassCastException.
			BKTabTitleBarActivity activity = (BKTabTitleBarActivity)getContext();
			// A local notification is scheduled only when the "transit_arrived" preference key
			// exists; it is delayed by the same millisLeft the timer counts down.
			boolean check_notify = PreferencesHelper.checkForKey(context, "transit_arrived");

			if (check_notify)
			{


				String message = getResources().getString(R.string.A_transit_completed_in_ps, destination.getName());
				String header = getResources().getString(R.string.Transit_completed);
				activity.sendLocalNotification(header, message, millisLeft);
			}

			String s = completeDate;
			// Ticks every 1000 ms, so with 90,000 ms left the label is rewritten about 90 times,
			// each time as the formatted remaining time followed by the fixed arrival string s.
			timer = new CountDownTimer(millisLeft, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					String left = StringUtils.formatMillis(millisUntilFinished);
					bottomView.setText(left+" - "+s);
				}

				@Override
				public void onFinish() {
					bottomView.setText(R.string.Done);
					parent.addUpdateRequest();
					
				}
			};
			timer.start();
		} else {
			bottomView.setText(R.string.Done);

		}

		bottomView.setLayoutParams(param);

		description.addView(bottomView);
		super.addView(description);

		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		p.setMargins(margin, margin, margin, margin);
		ImageView clickIcon = new ImageView(context);
		clickIcon.setLayoutParams(p);
		clickIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.clickable_arrow));
		super.addView(clickIcon);

	}
	
	/**
	 * Returns the running countdown, or null if the transit was already done when the row was
	 * built.
	 */
	public CountDownTimer getCountDownTimer(){
		return this.timer;
	}
}
