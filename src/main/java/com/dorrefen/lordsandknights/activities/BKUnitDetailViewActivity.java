/*
 * Shows one list of troops, or a single transit or mission, for the player's current habitat,
 * chosen by the integer viewType extra, inside a parent BKGameUIActivity that owns the title bar,
 * loading screen and navigation stack. onResume starts a thread that only posts afterLoading back
 * to the UI thread, which inflates the layout, fills the list and removes the parent's loading
 * screen. onPause cancels countdown timers, unbinds the views and shows the loading screen again.
 * The scrollY extra and the scroller from UnitCommons restore the scroll position after each
 * rebuild. List rows call back through the click handlers to open unit details or to send a
 * transit action for a unit over the network.
 */
package com.dorrefen.lordsandknights.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.LostAllHabitatException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.enumerations.BKServerTransitType;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.helper.UnitCommons;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerHabitatUnit;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.BKServerTransit;
import com.dorrefen.lordsandknights.model.cached.BKServerMission;
import com.dorrefen.lordsandknights.utils.HabitatUtils;
import com.dorrefen.lordsandknights.view.HabitatMissionItem;
import com.dorrefen.lordsandknights.view.HabitatTransitUnitItem;
import com.dorrefen.lordsandknights.view.HabitatUnitBlockItem;
import com.dorrefen.lordsandknights.view.ItemListWithoutBorder;
import com.dorrefen.lordsandknights.view.TroopMovementTargetItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class BKUnitDetailViewActivity extends UnitCommons {
    private final String LOG = BKUnitDetailViewActivity.class.getSimpleName();
    /**
     * Parent activity, set in onCreate; the title bar, loading screen, progress dialog and view
     * stack used here all belong to it.
     */
    private BKGameUIActivity act;
    /**
     * viewType extra: 1 offending troops, 2 defending troops, 3 outbound attacking, 4 outbound
     * defending, 5 one transit, 6 one mission; any other value leaves the list empty.
     */
    private Integer currentViewType;
    private LayoutInflater mInflater;
    private TextView unit_detail_title;
    private LinearLayout unit_detail_linearLayout;
    /**
     * Given the HH:mm:ss pattern in initConfig.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat();
    private ItemListWithoutBorder listOfUnits;
    /**
     * Habitat id from the id extra for view types 5 and 6; the transit or mission is listed only
     * while it equals the current habitat's id.
     */
    private int forHabitat;

    public enum Type {
        TRANSIT,
        MISSIONS,
        DEFENDING
    }

    /**
     * This handler is called if a user is clicking on a unit detail button (of an attacking or defending unit).
     * He will then be directed to the unit details view
     */
    private View.OnClickListener unitDetailButtonClickHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The scroll offset is saved on the parent before leaving this view.
            saveScrollPos();

            // The clicked view's tag holds the unit type as an Integer; it is passed on under the
            // key Unit, with the troops button drawable as backid.
            Integer itemType = (Integer) v.getTag();

            Bundle bundle = new Bundle();
            bundle.putSerializable("Unit", itemType);
            bundle.putInt("backid", R.drawable.buttontroops);
            Intent intent = new Intent(act, BKCastleUnitsDetailsActivity.class);
            intent.putExtras(bundle);

            // The intent goes onto the parent's own stack and is shown by the parent rather than
            // started directly.
            act.getStack().pushStackEntry(intent);
            act.showActivity(intent);
        }

    };

    private View.OnClickListener leftButtonClickHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            act.switchBackToLastView();
        }

    };

    /**
     * This handler is called if a user is clicking on a withdraw button of a unit visualized in any view
     */
    private View.OnClickListener removeTroopsButtonClickHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A withdraw button's tag is the unit itself; its habitat ids and unit dictionary form
            // the request.
            final BKServerHabitatUnit transit = (BKServerHabitatUnit) v.getTag();
            final Integer type = BKServerTransitType.TRANSIT_DEFENSE.getType();

            Bundle bundle = new Bundle();
            // The bundle carries the current view type and scroll offset and is handed to the task
            // together with this activity's class.
            bundle.putInt("viewType", currentViewType);
            bundle.putInt("scrollY", scroller.getScrollY());

            // The parent's loading screen stays up while the request runs, and the task receives
            // the parent's progress dialog.
            act.showLoadingScreen(v.getContext());
            act.setLoadFromServerText();

            BKTabTitleBarActivity.NetworkTask task = new BKTabTitleBarActivity.NetworkTask(bundle, BKUnitDetailViewActivity.class, true, act.getProgressDialog(), LOG) {

                @Override
                protected void doNetwork() throws MalformedURLException,
                        IOException, JSONException,
                        NoConnectionToServerException,
                        SessionTimeOutException, InternalErrorException,
                        InvalidLoginException, LostAllHabitatException {

                    // Arguments in order: the unit's habitat id, its source habitat id, the
                    // TRANSIT_DEFENSE type, an empty map and the unit's counts.
                    String rturn = ConnectionManager.transitAction(
                            transit.getHabitat().getId(),
                            transit.getSourceHabitat().getId(),
                            type,
                            new HashMap<>(),
                            transit.getHabitatUnitDictionary());

                    // An empty reply means success; any other reply is rethrown as a JSONException
                    // carrying the reply text, so doNetwork ends as a failure.
                    if (!rturn.equals("")) {
                        throw new JSONException(rturn);
                    }

                }

            };

            task.execute();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hosting activity must be a BKGameUIActivity, or this cast throws.
        act = (BKGameUIActivity) this.getParentActivity();

        // Without a scrollY extra the view starts at the top.
        yPosition = getIntent().getIntExtra("scrollY", 0);

        initConfig();
        initTitleBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The thread does no loading itself; loadView only posts afterLoading to the UI thread, so
        // the list is built after onResume returns.
        Thread backgroundThread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadView();
            }
        });
        backgroundThread.start();

        // This runs before the layout is rebuilt, so it acts only if scroller is already set;
        // initLinearLayout calls scroll again once the new scroller exists.
        scroll();

    }

    private void scroll() {
        if (scroller != null) {
            // Posting defers scrollTo until the pending layout pass has run.
            scroller.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            scroller.scrollTo(0, yPosition);
                        }
                    }
            );
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Countdown timers of transit rows are cancelled here; the loading screen shown below is
        // removed again by afterLoading on the next resume.
        stopTimers();
        unbind(findViewById(R.id.scroller));
        act.showLoadingScreen(this);
    }

    public void loadView() {
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              afterLoading();
                          }
                      }
        );
    }

    /**
     * Must run on the UI thread because it replaces the content view.
     */
    public void afterLoading() {
        initLinearLayout();
        act.destroyLoadingScreen();
    }

    private void stopTimers() {

        // Nothing to stop when the list was never built or has no rows.
        if (listOfUnits == null || listOfUnits.getChildCount() <= 0) return;

        for (int i = 0; i < listOfUnits.getChildCount(); i++) {
            // Rows are matched by simple class name, so only HabitatTransitUnitItem rows are
            // touched; for each, the target's timer is cancelled if it has one.
            if (!listOfUnits.getChildAt(i).getClass().getSimpleName().equals(HabitatTransitUnitItem.class.getSimpleName()))
                continue;

            TroopMovementTargetItem order = ((HabitatTransitUnitItem) listOfUnits.getChildAt(i)).getTarget();
            if (order.getCountDownTimer() != null) {
                order.getCountDownTimer().cancel();
            }
        }


    }

    public void initTitleBar() {

        // The current habitat is refreshed first so the headline names the right one.
        GlobalHelper.updateCurrentHabitat();

        act.initTitleBar(HabitatUtils.getHabitatName(
                GlobalHelper.currentHabitat, this), true);
        act.showTitleBarButtons(0);
        act.changeIcons(R.drawable.buttonbuidings, 0);
        // The left title-bar button returns to the previous view through the parent.
        act.getTitleBarLeftButton().setOnClickListener(leftButtonClickHandler);

    }

    public void initConfig() {
        setmInflater(getLayoutInflater());
        sdf.applyPattern("HH:mm:ss");
    }

    public void initLinearLayout() {
        String viewHeadline;
        // Each call inflates a fresh layout, so the list starts empty and rows are never added
        // twice across resumes.
        setContentView(R.layout.bk_habitatunit);

        scroller = (ScrollView) findViewById(R.id.scroller);

        // Extras must be present; a missing viewType reads as 0, matches no case, and leaves the
        // title unset and the list empty.
        Bundle bundle = getIntent().getExtras();

        currentViewType = bundle.getInt("viewType");
        yPosition = getIntent().getIntExtra("scrollY", 0);

        unit_detail_linearLayout = (LinearLayout) findViewById(R.id.bk_unit_detail_linearLayout);
        unit_detail_title = (TextView) unit_detail_linearLayout
                .findViewById(R.id.bk_title);
        listOfUnits = (ItemListWithoutBorder) unit_detail_linearLayout.findViewById(R.id.list_of_units);

        // Unit arrays come from the session's habitat entry with the current habitat's id.
        BKServerHabitat currentHabitat = (BKServerHabitat) BKServerSession.player.getHabitatDictionary().get(GlobalHelper.currentHabitat.getId());

        switch (currentViewType) {
            case 1:
                viewHeadline = getString(R.string.Offending_troops);
                unit_detail_title.setText(viewHeadline);
                initAttackingUnits(currentHabitat.getHabitatUnitArray());
                break;
            case 2:
                viewHeadline = getString(R.string.Defending_troops);
                unit_detail_title.setText(viewHeadline);
                initDefendingUnits(currentHabitat.getHabitatUnitArray());
                break;
            case 3:
                viewHeadline = getString(R.string.Outbound_attacking_troops);
                unit_detail_title.setText(viewHeadline);
                initExternalAttackingUnits(currentHabitat.getExternalHabitatUnitArray());
                break;
            case 4:
                viewHeadline = getString(R.string.Outbound_defending_troops);
                unit_detail_title.setText(viewHeadline);
                initExternalDefendingUnits(currentHabitat.getExternalHabitatUnitArray());
                break;
            case 5:
                viewHeadline = getString(R.string.Transits);
                // Types 5 and 6 take one serialized object plus the id of the habitat it belongs
                // to.
                BKServerTransit transit = (BKServerTransit) bundle.getSerializable("transit");
                forHabitat = bundle.getInt("id");
                unit_detail_title.setText(viewHeadline);
                initTransitUnit(transit);
                break;
            case 6:
                viewHeadline = getString(R.string.Missions);
                BKServerMission mission = (BKServerMission) bundle.getSerializable("Mission");
                forHabitat = bundle.getInt("id");
                unit_detail_title.setText(viewHeadline);
                initTransitMissionUnit(mission);
                break;
        }

        scroll();

    }

    /**
     * Keeps only battle type 2, labelled with the source habitat's name and passing -1 as the last
     * argument; e.g. units of types 0, 2, 1 yield one row.
     */
    public void initAttackingUnits(List<BKServerHabitatUnit> units) {
        for (BKServerHabitatUnit thisUnit : units) {
            if (thisUnit.getBattleType() != 2)
                continue;

            HabitatUnitBlockItem block = new HabitatUnitBlockItem(this, thisUnit, HabitatUtils.getHabitatName(thisUnit.getSourceHabitat(), this), removeTroopsButtonClickHandler, unitDetailButtonClickHandler, -1);
            listOfUnits.addItem(block);
        }
    }

    /**
     * Same filter as initAttackingUnits over the outbound array, but labelled with the target
     * habitat and passing 1 as the last argument.
     */
    public void initExternalAttackingUnits(List<BKServerHabitatUnit> units) {
        for (BKServerHabitatUnit thisUnit : units) {
            if (thisUnit.getBattleType() != 2)
                continue;

            HabitatUnitBlockItem block = new HabitatUnitBlockItem(this, thisUnit, HabitatUtils.getHabitatName(thisUnit.getHabitat(), this), removeTroopsButtonClickHandler, unitDetailButtonClickHandler, 1);
            listOfUnits.addItem(block);
        }
    }

    /**
     * Outbound units of any battle type except 2, labelled with the target habitat and passing 1.
     */
    public void initExternalDefendingUnits(List<BKServerHabitatUnit> units) {
        for (BKServerHabitatUnit thisUnit : units) {
            if (thisUnit.getBattleType() == 2)
                continue;

            HabitatUnitBlockItem block = new HabitatUnitBlockItem(this, thisUnit, HabitatUtils.getHabitatName(thisUnit.getHabitat(), this), removeTroopsButtonClickHandler, unitDetailButtonClickHandler, 1);
            listOfUnits.addItem(block);
        }
    }

    public void initDefendingUnits(List<BKServerHabitatUnit> units) {
        for (BKServerHabitatUnit thisUnit : units) {
            if (thisUnit.getBattleType() == 2)
                continue;

            // The last argument is -1 for battle type 0 and 2 for any other kept type; e.g. units
            // of types 0, 1, 2 give two rows, with -1 and 2.
            int showButtonAction = 2;
            if(thisUnit.getBattleType() == 0)
                showButtonAction = -1;

            HabitatUnitBlockItem block = new HabitatUnitBlockItem(this, thisUnit, HabitatUtils.getHabitatName(thisUnit.getSourceHabitat(), this), removeTroopsButtonClickHandler, unitDetailButtonClickHandler, showButtonAction);
            listOfUnits.addItem(block);
        }
    }

    public void initTransitUnit(BKServerTransit transit) {
        // If the current habitat has changed since the extras were written, the list stays empty.
        if (forHabitat == GlobalHelper.currentHabitat.getId()) {
            HabitatTransitUnitItem block = new HabitatTransitUnitItem(act, this, transit, unitDetailButtonClickHandler);
            listOfUnits.addItem(block);
        }
    }

    public void initTransitMissionUnit(BKServerMission transit) {
        // Same habitat check as initTransitUnit, for a mission row.
        if (forHabitat == GlobalHelper.currentHabitat.getId()) {
            HabitatMissionItem block = new HabitatMissionItem(this, transit, unitDetailButtonClickHandler);
            listOfUnits.addItem(block);
        }
    }

    public LayoutInflater getmInflater() {
        return mInflater;
    }

    public void setmInflater(LayoutInflater mInflater) {
        this.mInflater = mInflater;
    }

    private void saveScrollPos() {
        // Does nothing before the first layout has set scroller.
        if (scroller != null) {
            act.saveScrollPosition(scroller.getScrollY());
        }
    }
}
