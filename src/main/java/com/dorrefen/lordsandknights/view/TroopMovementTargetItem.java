/*
 * Builds a row for a troop movement's destination with a live countdown. The transit type picks an
 * icon, and HabitatUtils supplies the target habitat name. The time left comes from a stored
 * finish time or, if there is none, from the ETA, and the derived finish time is then saved back
 * on the transit. While time remains, a CountDownTimer rewrites the second line each second; when
 * it ends, it shows Done and calls addUpdateRequest on the parent activity. getCountDownTimer
 * returns that timer, or null when none was started.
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
import com.dorrefen.lordsandknights.helper.StringUtils;
import com.dorrefen.lordsandknights.model.BKServerTransit;
import com.dorrefen.lordsandknights.utils.DateTimeUtilities;
import com.dorrefen.lordsandknights.utils.HabitatUtils;

public class TroopMovementTargetItem extends Item
{

	public ImageView picture;
	public LinearLayout description;
	public ActionView action;
    /**
     * Stays null when the movement has already arrived, because the timer is only created when
     * there is time left.
     */
    private CountDownTimer timer;

    public TroopMovementTargetItem(Context context, final BKServerTransit troopsmovement, final BKGameUIActivity parent)
	{
		super(context);

		// Codes 0 to 7 pair each outgoing movement with its return (defense, attack, transport,
		// spy); any other code falls back to the transport icon.
		int transittype=troopsmovement.getTransitType().getType();
		int resourceID=0;
		switch (transittype)
        {
		case 0:
			resourceID = R.drawable.transit_defense;
			break;
		case 1:
			resourceID = R.drawable.transit_defense_return;
			break;
		case 2:
			resourceID = R.drawable.transit_attack;
			break;
		case 3:
			resourceID = R.drawable.transit_attack_return;
			break;
		case 4:
			resourceID = R.drawable.transit_transport;
			break;
		case 5:
			resourceID = R.drawable.transit_transport_return;
			break;
		case 6:
			resourceID = R.drawable.transit_spy;
			break;
		case 7:
			resourceID = R.drawable.transit_spy_return;
			break;
		default:
			resourceID = R.drawable.transit_transport;
			break;
		}

		picture=new IconView(context, resourceID);
		
		super.addView(picture);

		description = new LinearLayout(getContext());
		description.setOrientation(LinearLayout.VERTICAL);
		setFillFill(description);

		//TextView
		TextView targetHabitatView = new TextView(context);
		targetHabitatView.setEllipsize(TextUtils.TruncateAt.END);
		targetHabitatView.setTextAppearance(context, R.style.TextNormal);
		targetHabitatView.setText(HabitatUtils.getHabitatName(troopsmovement.getTargetHabitat(),context));
		LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1);
		lp.setMargins(0,0,0,0);
		targetHabitatView.setLayoutParams(lp);

		description.addView(targetHabitatView);

		//TextView
		final TextView timerView = new TextView(context);
		long millisLeft;
		final String s;
		// A stored finish time takes priority: it minus the current time gives the time left,
		// which is zero or negative once it has passed.
		if (troopsmovement.hasCalculateFinishTime())
		{
			millisLeft = troopsmovement.getFinishTime().getTime() - System.currentTimeMillis();
			s=DateTimeUtilities.getArrivalTimeToString(millisLeft);
		}
		else
		{
			// Without a stored finish time, the ETA is converted to time left and the derived
			// arrival time is written back, so a later row built from the same transit takes the
			// first branch.
			millisLeft = DateTimeUtilities.getDeltaTimeMillisLeft(troopsmovement.getDestinationETA());
			s=DateTimeUtilities.getArrivalTimeToString(millisLeft);
            troopsmovement.setFinishTime(DateTimeUtilities.getArrivalTime(millisLeft));
        }

        // At zero or below no timer is made, and since nothing sets its text, the second line
        // stays empty.
        if (millisLeft > 0)
		{
			// Ticks every 1000 ms. Example: with 90 seconds left it starts at 90000 ms, and each
			// tick writes the formatted remainder, a dash, then the fixed arrival string s.
			timer = new CountDownTimer(millisLeft, 1000)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{
					String val = StringUtils.formatMillis(millisUntilFinished);
					val += " - ";
					val += s;
					timerView.setText(val);
				}

				@Override
				public void onFinish()
				{
					timerView.setText(R.string.Done);
					// Called once when this timer finishes, after the line is set to Done.
					parent.addUpdateRequest();
				}
			};
			timer.start();
		}

		// Same params object as the name line, so both lines share weight 1 and zero margins.
		timerView.setLayoutParams(lp);
		description.addView(timerView);

		super.addView(description);
	}
	
	public CountDownTimer getCountDownTimer()
	{
		return timer;
	}
} // TroopMovementTargetItem
