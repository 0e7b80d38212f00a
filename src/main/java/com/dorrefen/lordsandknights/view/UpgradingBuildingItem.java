/*
 * Shows one building upgrade in progress as a row with the building icon, its name, its level and
 * a live countdown, plus an action button that offers either a paid build-time reduction or an
 * instant finish. The constructor works out the remaining time, may schedule a local notification,
 * and starts a one-second CountDownTimer whose ticks rewrite the level text and can switch the
 * button to finishing. A button click opens a confirmation dialog, and a gold check then routes to
 * the shop through buyGold or sends the request in a background NetworkTask. buyGold and both
 * network paths cancel the shared timer.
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
import com.dorrefen.lordsandknights.helper.BuildingUtils;
import com.dorrefen.lordsandknights.helper.PreferencesHelper;
import com.dorrefen.lordsandknights.helper.StringUtils;
import com.dorrefen.lordsandknights.market.ShopActivity;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.BuildingUpgrade;
import com.dorrefen.lordsandknights.model.cached.BKServerBuilding;
import com.dorrefen.lordsandknights.utils.DateTimeUtilities;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

public class UpgradingBuildingItem extends Item {
    /**
     * Used as the log tag handed to each NetworkTask.
     */
    private final String LOG = UpgradingBuildingItem.class.getSimpleName();
    /**
     * Stays null when the upgrade had no time left at construction, so every cancel call checks
     * for null first.
     */
    private CountDownTimer timer;
    private BuildingUpgrade bupgrade;
    /**
     * When false, the finish button is shown but deactivated instead of getting a FinishListener.
     */
    private boolean finished;
    private BKGameUIActivity parent;

    /**
     * onTick reads this field even though the constructor assigns it only after the timer has been
     * started.
     */
    private ActionView action;

    /**
     * Kept so buyGold can pass the building icon to the shop as its "backid" extra.
     */
    private int imageResId;
    public Boolean upgradeable;
    private BKServerHabitat habitat;

    public UpgradingBuildingItem(final Context context, BuildingUpgrade upgrade, BKServerHabitat habitat, boolean finishable,
                                 final BKGameUIActivity parent) {
        super(context);

        bupgrade = upgrade;
        finished = finishable;
        this.habitat = habitat;
        LinearLayout.LayoutParams td = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        td.setMargins(margin, margin, margin, margin);
        setLayoutParams(td);


        // The type derived from the upgrade selects both the icon and the display name used below.
        BKServerBuilding.Type type = BuildingUtils.getType(upgrade);
        imageResId = BuildingUtils.getResources(type).icon;

        ImageView picture = new IconView(context, imageResId);
        super.addView(picture);

        LinearLayout description = new LinearLayout(getContext());
        description.setOrientation(LinearLayout.VERTICAL);
        description.setGravity(Gravity.CENTER);
        setFillWrap(description);
        TextView topView = new TextView(context);
        topView.setTextAppearance(context, R.style.TextNormal);
        topView.setText(BuildingUtils.getResources(type).name);
        description.addView(topView);
        final TextView bottomView = new TextView(context);
        bottomView.setText(context.getString(R.string.Level_pd, BuildingUtils.getUpgradeLevel(upgrade)));

        long millisLeft;

        // With a stored finish time, the remaining millis come straight from it. Otherwise they
        // are derived from upgrade.complete, and the resulting finish time is written back into
        // the upgrade, so a later item built from the same upgrade takes the first branch.
        // Example: a finish time 90000 ms after now gives millisLeft 90000.
        if (upgrade.hasCalculateFinishTime()){
            millisLeft = upgrade.getFinishTime().getTime() - System.currentTimeMillis();
        }else{
            millisLeft = DateTimeUtilities.getDeltaTimeMillisLeft(upgrade.complete);
            upgrade.setFinishTime(DateTimeUtilities.getArrivalTime(millisLeft));
        }

        // A zero or negative remainder skips both the notification and the timer, which leaves the
        // bottom line at the plain level text and timer null.
        if (millisLeft > 0) {
            final BKTabTitleBarActivity activity = ((BKTabTitleBarActivity) getContext());
            // The notification is scheduled only when the "castel_developed" preference key is
            // present, and it is delayed by millisLeft, the remaining build time.
            if(PreferencesHelper.checkForKey(context, "castel_developed")) {
                String msg = getResources().getString(R.string.A_building_completed_in_ps, habitat.getName());
                String title = getResources().getString(R.string.Building_completed);
                activity.sendLocalNotification(title, msg, millisLeft);
            }
            // Ticks every 1000 ms for millisLeft, and each tick rewrites the bottom line with the
            // level and the formatted remaining time.
            timer = new CountDownTimer(millisLeft, 1000) {

                public void onTick(long millisUntilFinished) {
                    String timeString = StringUtils.formatMillis(millisUntilFinished);
                    bottomView.setText(context.getString(R.string.Level_pd_done_in_ps, BuildingUtils.getUpgradeLevel(bupgrade), timeString));

                    // The switch happens only for an upgrade whose durationFactor is exactly 1,
                    // once the remaining time falls under half of the full duration. Example:
                    // durationInSeconds 600 gives a threshold of 300000 ms, so a tick at 299000 ms
                    // swaps the icon. The check repeats on every later tick and sets the same
                    // state again each time.
                    if (millisUntilFinished < bupgrade.durationInSeconds * 1000 * 0.5 && bupgrade.durationFactor == 1) {
                        // Less than half of the build time left: offer finishing instead of speedup
                        action.setImageResource(R.drawable.build_finish);
                        if (finished) {
                            action.setOnClickListener(new FinishListener(bupgrade));
                        } else {
                            action.deactivate();
                        }
                    }
                }

                // Replaces the level and time with Done, and the reload request goes through
                // parent, which the constructor sets only after starting the timer.
                public void onFinish() {
                    bottomView.setText(R.string.Done);
                    // force reload new state
                    parent.addUpdateRequest();
                }
            }.start();
        }
        description.addView(bottomView);
        super.addView(description);

        action = new ActionView(context);
        // This sets the initial button state. An upgrade whose durationFactor is below 1.0 goes
        // straight to finishing, which is active only when finished is true. Any other upgrade
        // starts with the speedup button, which onTick may later turn into finishing.
        if (upgrade.durationFactor < 1.0){
            action.setImageResource(R.drawable.build_finish);
            if (finished) {
                action.setOnClickListener(new FinishListener(upgrade));
            } else {
                action.deactivate();
            }
        } else {
            action.setOnClickListener(new SpeedupListener(upgrade));
            action.setImageResource(R.drawable.build_speedup);
        }

        super.addView(action);
        this.parent = parent;
    }

    /**
     * Returns null when no countdown was started because no time was left at construction.
     */
    public CountDownTimer getCountDownTimer(){
        return timer;
    }

    /**
     * Handles the finish button by building a message from the building's name, level and
     * buildSpeedupCost plus the player's gold, then asking for confirmation in a dialog.
     */
    private class FinishListener implements android.view.View.OnClickListener{
        private BuildingUpgrade upgrade;

        public FinishListener(BuildingUpgrade upgrade) {
            this.upgrade = upgrade;
        }

        @Override
        public void onClick(View v) {
            final BKTabTitleBarActivity activity = (BKTabTitleBarActivity) v.getContext();
            // The server building is looked up by the upgrade's target id in the session-wide
            // dictionary. Its buildSpeedupCost is the price shown and checked for both finishing
            // and speedup.
            final BKServerBuilding building = BKServerSession.buildingsDictionary.get(upgrade.buildingTargetID);

            String msg = activity.getString(R.string.Finishing_building_ps_level_pd_instantly_costs_pd_ps_You_have_pd_ps,activity.getString(BuildingUtils.getResources(BuildingUtils.getType(upgrade)).name),building.level, building.buildSpeedupCost, activity.getString(R.string.Gold),  BKServerSession.player.getGold(), activity.getString(R.string.Gold));

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Gold is read again when the dialog is confirmed, not when it was opened, and
                    // exactly equal gold counts as enough. Example: a cost of 20 with 20 gold goes
                    // to finishNow, while 19 gold goes to buyGold.
                    if (BKServerSession.player.getGold() < building.buildSpeedupCost){
                        // Not enough gold...
                        buyGold(building);
                    } else {
                        // Have enough gold, send finish request...
                        finishNow(activity);
                    }
                }
            };
            activity.showDialog(getResources().getString(R.string.Finish_build), msg, listener);
        }
    }

    /**
     * Follows the same flow as FinishListener, but confirmation leads to speedupNow and the dialog
     * uses the speedup title.
     */
    private class SpeedupListener implements android.view.View.OnClickListener{
        private BuildingUpgrade upgrade;

        public SpeedupListener(BuildingUpgrade upgrade) {
            this.upgrade = upgrade;
        }

        @Override
        public void onClick(View v) {
            final BKTabTitleBarActivity activity = (BKTabTitleBarActivity) v.getContext();
            final BKServerBuilding building = BKServerSession.buildingsDictionary.get(upgrade.buildingTargetID);


            String msg = activity.getString(R.string.Build_time_reduction_for_ps_level_pd_costs_pd_ps_You_have_pd_ps, activity.getString(BuildingUtils.getResources(BuildingUtils.getType(upgrade)).name), building.level, building.buildSpeedupCost, activity.getString(R.string.Gold), BKServerSession.player.getGold(), activity.getString(R.string.Gold));

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (BKServerSession.player.getGold() < building.buildSpeedupCost){
                        // Not enough gold...
                        buyGold(building);
                    } else {
                        // Have enough gold, send speedup request...
                        speedupNow(activity);
                    }
                }
            };
            activity.showDialog(activity.getString(R.string.Speedup_build), msg, listener);
        }
    }

    /**
     * Offers the shop when gold is short. Confirming cancels the countdown, saves the current
     * scroll position on the parent, then pushes the shop intent onto the parent's stack before
     * showing it.
     */
    public void buyGold(BKServerBuilding building){
        final BKTabTitleBarActivity activity = (BKTabTitleBarActivity)getContext();

        String msg = activity.getString(R.string.You_need_pd_but_have_only_pd_Do_you_want_to_buy_more_ps, building.buildSpeedupCost, BKServerSession.player.getGold());

        String title = getResources().getString(R.string.Not_enough_gold);
        activity.showDialog(title, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The timer is null when the upgrade had no time left at construction.
                if (timer != null) {
                    timer.cancel();
                }
                parent.setLastScrollY(activity.getCurrentYPosition());
                Intent intent = new Intent(activity, ShopActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("backid", imageResId);
                intent.putExtras(bundle);
                parent.getStack().pushStackEntry(intent);
                parent.showActivity(intent);
            }});
    }

    public void speedupNow(final BKTabTitleBarActivity activity){

        // Copies the current screen's extras and adds the scroll position and back-button image.
        // This bundle and activity.getClass() are handed to the NetworkTask together with the
        // host's progress dialog. The loading screen is shown on the hosting BKGameUIActivity,
        // reached through getParent, before the task starts.
        Bundle intent = new Bundle();
        intent.putAll(activity.getIntent().getExtras());
        intent.putInt("scrollY", activity.getCurrentYPosition());
        intent.putInt("backid", activity.getBackButtonImageId());

        final BKGameUIActivity act = (BKGameUIActivity)activity.getParent();
        act.showLoadingScreen(activity);
        act.setLoadFromServerText();

        activity.new NetworkTask(intent, activity.getClass(), true, act.getProgressDialog(), LOG){
            @Override
            protected void doNetwork() throws MalformedURLException, IOException, JSONException, NoConnectionToServerException, SessionTimeOutException, InternalErrorException, InvalidLoginException, LostAllHabitatException {
                // The countdown is cancelled whether or not the server accepted the request. A
                // result of -1 becomes a JSONException carrying the processor's last error
                // message, so it leaves doNetwork as a failure.
                int result = ConnectionManager.speedupBuilding(bupgrade.id);
                if (timer != null) {
                    timer.cancel();
                }
                if (result == -1){
                    throw new JSONException(JsonProcessor.getLastErrorMessage());
                }
            }
        }.execute();
    }

    /**
     * Uses the same setup as speedupNow but sends the finish request instead.
     */
    public void finishNow(final BKTabTitleBarActivity activity){

        Bundle intent = new Bundle();
        intent.putAll(activity.getIntent().getExtras());
        intent.putInt("scrollY", activity.getCurrentYPosition());
        intent.putInt("backid", activity.getBackButtonImageId());

        final BKGameUIActivity act = (BKGameUIActivity)activity.getParent();
        act.showLoadingScreen(activity);
        act.setLoadFromServerText();

        activity.new NetworkTask(intent, activity.getClass(), true, act.getProgressDialog(), LOG){

            @Override
            protected void doNetwork() throws MalformedURLException, IOException, JSONException, NoConnectionToServerException, SessionTimeOutException, InternalErrorException, InvalidLoginException, LostAllHabitatException {
                int result = ConnectionManager.finishBuilding(bupgrade.id);
                if (timer != null) {
                    timer.cancel();
                }
                if (result == -1){
                    throw new JSONException(JsonProcessor.getLastErrorMessage());
                }
                // This local shadows the activity parameter with the item's own context.
                BKTabTitleBarActivity activity = (BKTabTitleBarActivity) UpgradingBuildingItem.this.getContext();
                // When "castel_developed" is set, the completion notification is scheduled with a
                // 1000 ms delay instead of the remaining build time, since the finish request has
                // gone through by this point.
                if(PreferencesHelper.checkForKey(activity, "castel_developed")) {
                    String msg = UpgradingBuildingItem.this.getResources().getString(R.string.A_building_completed_in_ps, habitat.getName());
                    String title = UpgradingBuildingItem.this.getResources().getString(R.string.Building_completed);
                    activity.sendLocalNotification(title, msg, 1000);
                }
            }
        }.execute();
    }

}
