package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.helper.StringUtils;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Item showing the start date of a vacation with a countdown.
 * 
 */
public class VacationItem extends Item {

	/**
	 * Replaced every second by the countdown once the view is attached.
	 */
	private TextView bottomView;
	private Date start;
	private Timer timer;

	/**
	 * Ctor for VacationItem.
	 * 
	 * @param context
	 *            The context.
	 * @param title
	 *            Text for the title.
	 * @param date
	 *            The starting date of the vacation.
	 */
	public VacationItem(Context context, String title, Date date) {
		super(context);
		// A java.util.Timer cannot be reused after cancel, so a new one is created on each
		// attach.
		timer = new Timer();
		start = date;
		LinearLayout.LayoutParams td = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		td.setMargins(margin, margin, margin, margin);
		setLayoutParams(td);

		LinearLayout description = new LinearLayout(getContext());
		description.setOrientation(LinearLayout.VERTICAL);
		description.setGravity(Gravity.CENTER_HORIZONTAL);
		setFillFill(description);
		super.addView(description);
		TextView topView = new TextView(context);
		topView.setTextAppearance(context, R.style.TextNormalBlack);
		topView.setSingleLine(true);
		topView.setText(title);
		setWrapWrap(topView);
		description.addView(topView);
		bottomView = new TextView(context);
		// Shows only the date until the first tick, one second after attach.
		bottomView.setText(date.toLocaleString());
		setWrapWrap(bottomView);
		bottomView.setTextAppearance(context, R.style.TextNormalGrey);
		description.addView(bottomView);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on a background thread; posting moves the text update onto the UI
				// thread.
				post(new Runnable() {
					@Override
					public void run() {
						// Becomes negative once the start has passed; formatMillis receives the
						// negative value as is.
						long timeleft = start.getTime() - System.currentTimeMillis();
						bottomView.setText(StringUtils.formatMillis(timeleft) + " - " + start.toLocaleString());
					}
				});
			}
		}, 1000, 1000);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the background thread so a detached view is no longer updated or kept alive.
		timer.cancel();
		super.onDetachedFromWindow();
	}
}
