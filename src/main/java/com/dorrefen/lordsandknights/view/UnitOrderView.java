/*
 * Builds one row for a unit recruitment order, with the unit icon, its name, a live countdown line
 * and an action button. The constructor works out the time left and schedules a local
 * notification. It then starts a CountDownTimer that shows the time left for the current unit and
 * for the whole order, and asks the parent to refresh when the timer ends. The button opens a
 * confirmation dialog through FinishListener or SpeedupListener. Confirming calls finishNow or
 * speedupNow when the player has enough gold, otherwise buyGold. Those network calls run in a
 * NetworkTask and cancel the timer.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.dorrefen.lordsandknights.helper.PreferencesHelper;
import com.dorrefen.lordsandknights.helper.StringUtils;
import com.dorrefen.lordsandknights.helper.UnitUtils;
import com.dorrefen.lordsandknights.market.ShopActivity;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.cached.BKServerUnit;
import com.dorrefen.lordsandknights.model.cached.BKServerUnit.BKServerUnitOrder;
import com.dorrefen.lordsandknights.model.cached.BKServerUnit.Type;
import com.dorrefen.lordsandknights.utils.DateTimeUtilities;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

public class UnitOrderView extends Item
{
	/**
	 * Put into the extras of the network task as "backid" by speedupNow and finishNow.
	 */
	private int backid;
	/**
	 * Formatted arrival time computed once in the constructor from the time left.
	 */
	private String completeDate;
	private Type type;
	/**
	 * Kept so the timer callback can read the order's current duration factor when it decides
	 * whether to offer finishing.
	 */
	private BKServerUnitOrder uorder;
	private final String LOG = UnitOrderView.class.getSimpleName();
	public ActionView action;
	private CountDownTimer timer;
	private BKServerHabitat habitat;
	private BKGameUIActivity parent;

	public UnitOrderView(Context context, final BKServerUnitOrder order, BKGameUIActivity parent, final BKServerHabitat habitat, int backid)
	{
		super(context);

		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp.setMargins(margin, margin, margin, margin);
		setLayoutParams(lp);
		this.habitat = habitat;
		this.uorder = order;
		this.backid = backid;

		// The unit id is parsed to an Integer to look up the type that selects the icon and name
		// resources.
		type = UnitUtils.getType(Integer.valueOf(order.getUnitId()));
		ImageView picture = new ImageView(context);
		setWrapFill(picture);
		picture.setImageResource(UnitUtils.getResources(type).icon);
		this.addView(picture);

		LinearLayout description = new LinearLayout(getContext());
		description.setOrientation(LinearLayout.VERTICAL);
		description.setGravity(Gravity.CENTER);
		setFillFill(description);

		TextView topView = new TextView(context);
		topView.setTextAppearance(context, R.style.TextNormal);
		topView.setText(UnitUtils.getResources(type).name);
		description.addView(topView);

		final TextView bottomView = new TextView(context);
		description.addView(bottomView);

		// Build time of one unit in milliseconds, scaled by the duration factor; for example 60
		// seconds per unit with factor 0.5 gives 30000 ms.
		final long builtTimePerUnit = Math.round(order.getDurationPerUnitInSeconds() * order.getDurationFactor() * 1000.0F);

		long millisLeft;
		// A finish time already stored on the order is reused; otherwise it is derived from the
		// order's complete value and stored on the order, so rows built later for the same order
		// read the stored time.
		if (order.hasCalculateFinishTime())
		{
			millisLeft = order.getFinishTime().getTime() - System.currentTimeMillis();
			setCompleteDate(DateTimeUtilities.getArrivalTimeToString(millisLeft));
		}
		else
		{
			millisLeft = DateTimeUtilities.getDeltaTimeMillisLeft(order.getComplete());
			setCompleteDate(DateTimeUtilities.getArrivalTimeToString(millisLeft));
			order.setFinishTime(DateTimeUtilities.getArrivalTime(millisLeft));
		}


		// No timer is started for an order that is already due, so the timer field stays null for
		// such a row.
		if (millisLeft > 0)
		{
			final BKTabTitleBarActivity activity = (BKTabTitleBarActivity) getContext();
			// The notification is only scheduled when the "unit_recrut" preference key is present,
			// and it fires after the same delay the countdown uses.
			if (PreferencesHelper.checkForKey(activity, "unit_recrut"))
			{
				String text = this.getResources().getString(R.string.A_unit_completed_in_ps, habitat.getName());
				String title = this.getResources().getString(R.string.Unit_completed);
				activity.sendLocalNotification(title, text, millisLeft);
			}

			// Captured so each tick can compare the time left against the starting value.
			final long initialMillisLeft = millisLeft;
			timer = new CountDownTimer(millisLeft, 1000)
			{

				// Number of units still queued behind the one being built; it starts at amount
				// minus one and only goes down.
				int count = order.getOrderAmount() - 1;

				@Override
				public void onTick(long millisUntilFinished)
				{

					// Time left for the current unit is the total left minus the time of the units
					// queued after it. With 3 units of 10000 ms, count starts at 2, so 25000 ms
					// left shows 5000 ms. At 19000 ms the result is -1000, so count drops to 1 and
					// the unit shows 9000 ms.
					long singleMillisLeft = Math.round(millisUntilFinished - (count * builtTimePerUnit));
					if (singleMillisLeft <= 0 && count > 0)
					{
						count--;
						singleMillisLeft = Math.round(millisUntilFinished - (count * builtTimePerUnit));
					}

					String left = StringUtils.formatMillis(singleMillisLeft);

					// Orders of more than one unit also show how many units remain (count + 1) and
					// the total time left.
					if (order.getOrderAmount() > 1)
					{
						String leftAll = StringUtils.formatMillis(millisUntilFinished);
						bottomView.setText(left + " - " + (count + 1) + " in " + leftAll);
					}
					else
					{
						bottomView.setText(left);
					}


					//buildspeedup support
					if (millisUntilFinished < 0.5 * initialMillisLeft && uorder.getDurationFactor() == 1.0)
					{
						// Once less than half of the starting time is left and the order has not
						// been sped up (factor exactly 1.0), the button is switched from speedup
						// to finish.
						action.setOnClickListener(new FinishListener(order));
						action.setImageResource(R.drawable.build_finish);
					}


				}

				@Override
				public void onFinish()
				{
					// Only reached for orders that had time left, since no timer exists otherwise.
					bottomView.setText(R.string.Done);

					//request update
					parent.addUpdateRequest();
				}
			}.start();

		}

		super.addView(description);

		action = new ActionView(context);
		// A factor below 1 means the duration has already been reduced, so only finishing is
		// offered; otherwise the button offers a speedup.
		if (order.getDurationFactor() < 1)
		{
			action.setOnClickListener(new FinishListener(order));
			action.setImageResource(R.drawable.recruit_finish);
		}
		else
		{
			action.setOnClickListener(new SpeedupListener(order));
			action.setImageResource(R.drawable.recruit_speedup);
		}
		setWrapWrap(action);
		super.addView(action);

		this.parent = parent;
	}

	/**
	 * Returns null when the order was already due at construction, so callers must check before
	 * cancelling.
	 */
	public CountDownTimer getCountDownTimer()
	{
		return timer;
	}

	/**
	 * Shows the cost of finishing the whole order instantly: the unit's speedup cost times the
	 * order amount, next to the player's current gold.
	 */
	private class FinishListener implements View.OnClickListener
	{
		private BKServerUnitOrder order;

		public FinishListener(BKServerUnitOrder order)
		{
			this.order = order;
		}

		public void onClick(View v)
		{
			final BKTabTitleBarActivity activity = (BKTabTitleBarActivity) v.getContext();
			// informative dialog
			final BKServerUnit unit = BKServerSession.unitsDictionary.get(order.getUnitId());

			String text = activity.getString(R.string.Finishing_recruiting_pd_x_ps_instantly_costs_pd_ps_You_have_pd_ps, order
					.getOrderAmount(), activity.getString(UnitUtils.getResources(UnitUtils.getType
					(unit)).name), unit.buildSpeedupCost * order.getOrderAmount(), activity.getString(R.string.Gold), BKServerSession.player
					.getGold(), activity.getString(R.string.Gold));

			activity.showDialog(getResources().getString(R.string.Finish_build), text,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// Gold is checked again when the dialog is confirmed, so it uses the
							// balance at that moment rather than the value shown in the text.
							if (BKServerSession.player.getGold() < unit.buildSpeedupCost * order.getOrderAmount())
							{
								buyGold(order, unit);
							}
							else
							{
								finishNow(activity, order);
							}
						}
					});
		}
	}

	/**
	 * Tells the player how much gold is needed and how much they have, and on confirmation opens
	 * the shop. The row's timer is stopped and the scroll position saved before leaving.
	 */
	public void buyGold(final BKServerUnitOrder order, BKServerUnit unit)
	{
		final BKTabTitleBarActivity activity = (BKTabTitleBarActivity) getContext();
		String text = activity.getString(R.string.You_need_pd_but_have_only_pd_Do_you_want_to_buy_more_ps, unit.buildSpeedupCost * order
				.getOrderAmount(), BKServerSession.player.getGold());


		String title = getResources().getString(R.string.Not_enough_gold);
		activity.showDialog(title, text, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (timer != null)
				{
					timer.cancel();
				}
				parent.setLastScrollY(activity.getCurrentYPosition());

				Intent intent = new Intent(activity, ShopActivity.class);
				Bundle pack = new Bundle();
				// The shop receives the unit type's icon resource under "backid", not the backid
				// field.
				pack.putInt("backid", UnitUtils.getResources(type).icon);

				intent.putExtras(pack);
				// The intent is pushed onto the parent's stack before it is shown.
				parent.getStack().pushStackEntry(intent);
				parent.showActivity(intent);
			}
		});
	}

	private class SpeedupListener implements View.OnClickListener
	{
		private BKServerUnitOrder order;

		public SpeedupListener(BKServerUnitOrder order)
		{
			this.order = order;
		}

		public void onClick(View v)
		{
			final BKTabTitleBarActivity activity = (BKTabTitleBarActivity) v.getContext();
			// informative dialog
			final BKServerUnit unit = BKServerSession.unitsDictionary.get(order.getUnitId());

			String text = activity.getString(R.string.Reducing_recruition_time_for_pd_x_ps_costs_pd_ps_You_have_pd_ps, order
					.getOrderAmount(), activity.getString(UnitUtils.getResources(UnitUtils.getType
					(unit)).name), unit.buildSpeedupCost * order.getOrderAmount(), activity.getString(R.string.Gold), BKServerSession.player
					.getGold(), activity.getString(R.string.Gold));

			activity.showDialog(getResources().getString(R.string.Speedup_recruiting), text, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if (BKServerSession.player.getGold() < unit.buildSpeedupCost * order.getOrderAmount())
					{
						buyGold(order, unit);
					}
					else
					{
						speedupNow(activity, order);
					}
				}
			});
		}
	}


	/**
	 * Sends the speedup request for this order in a NetworkTask while the parent shows its loading
	 * screen.
	 */
	public void speedupNow(final BKTabTitleBarActivity activity, final BKServerUnitOrder order)
	{
		Bundle extras = new Bundle();
		// The current activity's extras are copied and the scroll position and backid are added,
		// then passed to the task with the activity's class.
		extras.putAll(activity.getIntent().getExtras());
		extras.putInt("scrollY", activity.getCurrentYPosition());
		extras.putInt("backid", backid);
		final BKGameUIActivity act = (BKGameUIActivity) activity.getParent();

		act.showLoadingScreen(activity);
		act.setLoadFromServerText();


		activity.new NetworkTask(extras, activity.getClass(), true, act.getProgressDialog(), LOG)
		{
			@Override
			protected void doNetwork() throws MalformedURLException, IOException, JSONException, NoConnectionToServerException,
				SessionTimeOutException, InternalErrorException, InvalidLoginException, LostAllHabitatException
			{
				int result = ConnectionManager.speedupUnitBuild(order.getPrimaryKey());
				if (timer != null)
				{
					timer.cancel();
				}

				// A result of -1 is turned into a JSONException carrying the processor's last
				// error message, so it goes through the task's declared error path.
				if (result == -1)
				{
					throw new JSONException(JsonProcessor.getLastErrorMessage());
				}
			}
		}.execute();

	}

	/**
	 * Sends the request to finish this order now, with the same extras, loading screen and error
	 * handling as speedupNow.
	 */
	public void finishNow(final BKTabTitleBarActivity activity, final BKServerUnitOrder order)
	{
		Bundle extras = new Bundle();
		extras.putAll(activity.getIntent().getExtras());
		extras.putInt("scrollY", activity.getCurrentYPosition());
		extras.putInt("backid", backid);
		final BKGameUIActivity act = (BKGameUIActivity) activity.getParent();

		act.showLoadingScreen(activity);
		act.setLoadFromServerText();

		activity.new NetworkTask(extras, activity.getClass(), true, act.getProgressDialog(), LOG)
		{
			@Override
			protected void doNetwork() throws MalformedURLException, IOException, JSONException, NoConnectionToServerException,
				SessionTimeOutException, InternalErrorException, InvalidLoginException, LostAllHabitatException
			{
				int result = ConnectionManager.finishUnitBuild(order.getPrimaryKey());
				if (timer != null)
				{
					timer.cancel();
				}

				if (result == -1)
				{
					throw new JSONException(JsonProcessor.getLastErrorMessage());
				}

				// After a successful finish, the completion notification is scheduled one second
				// out when the "unit_recrut" preference key is present.
				if (PreferencesHelper.checkForKey(UnitOrderView.this.getContext(), "unit_recrut"))
				{
					String text = getResources().getString(R.string.A_unit_completed_in_ps, habitat.getName());
					String title = getResources().getString(R.string.Unit_completed);
					activity.sendLocalNotification(title, text, 1000);
				}
			}
		}.execute();

	}


	public String getCompleteDate()
	{
		return completeDate;
	}

	public void setCompleteDate(String completeDate)
	{
		this.completeDate = completeDate;
	}
}
