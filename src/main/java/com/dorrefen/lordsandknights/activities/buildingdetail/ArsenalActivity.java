/*
 * Shows the arsenal detail screen: a modifier row, the arsenal's running recruitment orders with
 * their countdowns, and a list of the units this building can recruit. On resume a background
 * thread posts afterLoading back to the UI thread. afterLoading swaps in the arsenal layout and
 * lets the base class fill the shared building list through mainView. It then adds the orders
 * sorted by completion time and one UnitView per producible unit. Pausing cancels the countdown
 * timers of the order views, and the two static listeners open the recruit screen or the unit
 * details screen through the parent activity's stack.
 */
package com.dorrefen.lordsandknights.activities.buildingdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.activities.BKCastleUnitsDetailsActivity;
import com.dorrefen.lordsandknights.activities.BKGameUIActivity;
import com.dorrefen.lordsandknights.activities.BKUnitItemViewActivity;
import com.dorrefen.lordsandknights.helper.BuildingUtils;
import com.dorrefen.lordsandknights.helper.CollectionUtils;
import com.dorrefen.lordsandknights.helper.UnitUtils;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerHabitatUnit;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.cached.BKServerBuilding;
import com.dorrefen.lordsandknights.model.cached.BKServerModifier;
import com.dorrefen.lordsandknights.model.cached.BKServerUnit;
import com.dorrefen.lordsandknights.model.cached.BKServerUnit.BKServerUnitOrder;
import com.dorrefen.lordsandknights.model.cached.BKServerUnit.Type;
import com.dorrefen.lordsandknights.utils.HabitatUtils;
import com.dorrefen.lordsandknights.view.Item;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.UnitOrderView;
import com.dorrefen.lordsandknights.view.UnitView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This acitivity describes the detailed view of the arsenal
 */
public class ArsenalActivity extends BuildingdetailActivity {

    // ************************************************************************************
    // CLASS
    // ************************************************************************************

    /**
     * This view displays the modifier of a arsenal
     */
    private class ModifierView extends Item {
        /**
         * Lays out a label and the modifier's percentage as recruitment time text; both are
         * single-line, and the value is cut off with an ellipsis at the end when it does not fit.
         */
        public ModifierView(Context context, BKServerModifier modifier) {
            super(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

            params.setMargins(margin, margin, margin, margin);
            this.setLayoutParams(params);

            TextView description = new TextView(context);
            description.setText(R.string.Modifier);
            description.setTextAppearance(context, R.style.TextNormal);
            description.setSingleLine(true);
            setWrapWrap(description);
            super.addView(description);

            TextView modification = new TextView(context);
            // The fraction is scaled to whole percent and rounded half up: 0.123 gives 12.3 and is
            // shown as 12, while 0.125 gives 12.5 and is shown as 13.
            Integer value = (int) Math.round(modifier.getPercentage() * 100.0);
            setWrapWrap(modification);
            modification.setSingleLine(true);
            modification.setEllipsize(TextUtils.TruncateAt.END);
            modification.setText(getResources().getString(R.string.n_pd_Recruitment_Time, value));
            modification.setTextAppearance(context, R.style.TextNormalGrey);
            super.addView(modification);
        }
    }

    /**
     * Log tag
     */
    private final String LOG = ArsenalActivity.class.getSimpleName();

    /**
     * Comparator. sort unit orders by completion time FIFO
     */
    final Comparator<BKServerUnitOrder> ORDER_FIFO_UPGRADELIST = new Comparator<BKServerUnitOrder>() {
        @Override
        public int compare(BKServerUnitOrder e1, BKServerUnitOrder e2) {
            // Sorts ascending by completion time in milliseconds, so the order finishing first
            // comes first; for completions at 500 and 1000 ms the 500 one sorts ahead, and
            // compareTo on the boxed values cannot overflow the way a subtraction could.
            Long ob1 = Long.valueOf(e1.getComplete().getTime());
            Long ob2 = Long.valueOf(e2.getComplete().getTime());
            return ob1.compareTo(ob2);
        }
    };

    /**
     * ItemList of current unit orders
     */
    private ItemList orderList;

    /**
     * All setup happens in the base onCreate, which reads the intent, resolves habitat and
     * building and sets the simple layout that initLayout later replaces.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // The base onResume has already scrolled with whatever scroller was current; this lookup
        // binds scroller to the simple layout until initLayout replaces the content view.
        super.onResume();
        scroller = (ScrollView) findViewById(R.id.scroller);

        // The thread does no work of its own: loadView only posts afterLoading to the UI thread,
        // so all view building still runs on the main thread after onResume has returned.
        Thread backgroundThread = new Thread(new Runnable() {
            public void run() {
                loadView();
            }
        });
        backgroundThread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The base onPause runs first: it cancels timers in the shared list, unbinds the
        // scroller's views and shows the loading screen. This method then cancels the countdowns
        // of the recruitment order views, which the base method does not reach.
        stopTimers();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // ************************************************************************************
    // SUPPORT
    // ************************************************************************************

    /**
     * Loads the view
     */
    @SuppressWarnings("unchecked")
    public void loadView() {
        // Needed because initLayout touches views; from the background thread this queues the work
        // on the UI thread, and from the UI thread it would run at once.
        runOnUiThread(new Runnable() {
            public void run() {
                afterLoading();
            }
        });
    }

    public void afterLoading() {
        // The loading screen shown by the base onPause is removed only after the whole layout has
        // been built.
        initLayout();
        act.destroyLoadingScreen();
    }

    /**
     * Builds the arsenal layout
     */
    private void initLayout() {

        // Replaces the simple layout set in the base onCreate. This must come before mainView,
        // which looks up building_main in the current content view. The scroller is looked up
        // again because the old view tree is gone.
        setContentView(R.layout.building_detail_arsenal);
        scroller = (ScrollView) findViewById(R.id.scroller);

        List<Integer> modifiers = building.getModifierArray();

        // Only the first modifier id of the building is shown, looked up in the session
        // dictionary, so the building must list at least one.
        ModifierView modifier = new ModifierView(this, BKServerSession.modifiersDictionary.get(modifiers.get(0)));

        super.mainView(modifier);

        // Orders of the unit types recruited in the arsenal
        List<BKServerUnitOrder> orders = UnitUtils.filter(
                habitat.getHabitatUnitOrderArray(),
                Arrays.asList(Type.ARCHER, Type.CROSSBOWMAN, Type.LANCER,
                        Type.SCORPIONRIDER, Type.SPEARMAN, Type.SWORDSMAN)
        );


        // Add UnitOrderViews for all orders
        if (orders.isEmpty() == false) {
            // Sorted earliest completion first, so the order views below are added in that order.
            sortUpgrades(orders);
            orderList = (ItemList) findViewById(R.id.units_in_recruiting);
            UnitOrderView orderView;
            for (BKServerUnitOrder order : orders) {
                orderView = new UnitOrderView(this, order,
                        act,
                        habitat,
                        backid);
                orderList.addView(orderView);
            }
            // The maximum is taken over the arsenal's filtered orders only.
            BKServerUnitOrder lastUpgrade = Collections.max(orders,
                    new Comparator<BKServerUnitOrder>() {
                        // Date comparison gives the same ordering as the sort above, so the result
                        // is the latest completion, the last element of the sorted list.
                        public int compare(BKServerUnitOrder upgrade1, BKServerUnitOrder upgrade2) {
                            return upgrade1.getComplete().compareTo(upgrade2.getComplete());
                        }
                    });
            ((TextView) findViewById(R.id.last_upgrade_done)).setText(
                    getString(R.string.Last_recruitment_done_ps,
                            new SimpleDateFormat("dd.MM.yy HH:mm").format(lastUpgrade.getComplete())));

        } else {
            // With no arsenal orders the title, the list and the last-done line are hidden;
            // orderList is not assigned here, and stopTimers tolerates null.
            findViewById(R.id.units_in_recruiting_title).setVisibility(View.GONE);
            findViewById(R.id.units_in_recruiting).setVisibility(View.GONE);
            findViewById(R.id.last_upgrade_done).setVisibility(View.GONE);
        }


        ItemList unitList = (ItemList) findViewById(R.id.recruit_units);
        // Units come from the ids this building can produce, looked up in the session unit
        // dictionary and sorted by their order property.
        List<BKServerUnit> units = UnitUtils.getUnits(BKServerSession.unitsDictionary,
                building.getUnitFactoryArray());
        CollectionUtils.sort(units, "order");
        for (BKServerUnit unit : units) {

            // True only if the habitat owns every required knowledge; an empty requirement list
            // gives true.
            Boolean hasKnowledge = habitat.getHabitatKnowledgeArray()
                    .containsAll(unit.requiredKnowledgeArray);
            Integer possible = HabitatUtils.possibleProvides(habitat, unit);
            Integer amount;
            // The stationed amount is zero when the habitat has no units or no stationed entry;
            // otherwise it is looked up by the unit's primary key in the stationed dictionary.
            if (habitat.getHabitatUnitArray().isEmpty()) {
                amount = 0;
            } else {
                BKServerHabitatUnit stationedUnits = UnitUtils
                        .getStationedUnit(habitat.getHabitatUnitArray());

                if (stationedUnits != null) {
                    amount = UnitUtils.getStationedAmount(stationedUnits
                            .getHabitatUnitDictionary(), unit.primaryKey);
                } else {
                    amount = 0;
                }
            }

            UnitView uview = new UnitView(this, unit, amount, possible, hasKnowledge);

            // The recruit button gets a listener only when the knowledge is present and the
            // possible count is above zero; otherwise tapping it does nothing.
            if (hasKnowledge && possible > 0) {
                uview.action.setOnClickListener(new BuildunitListener(unit,
                        act, BuildingUtils.getResources(BuildingUtils.getType(building)).icon));
            }

            // The whole row always opens the unit details, whatever the knowledge state; the
            // building type's icon is passed along as the back icon.
            uview.setOnClickListener(new UnitViewListener(unit, habitat, act, building, BuildingUtils.getResources(BuildingUtils.getType(building)).icon));

            unitList.addView(uview);
        }

        // Reapplies the saved scroll position to the new scroller now that the content exists.
        scroll();
    }

    /**
     * This Methode stops all Timers in the ItemList
     */
    private void stopTimers() {
        // Children are matched by simple class name, so only views whose class is named
        // UnitOrderView are cast; a null timer is skipped.
        if (orderList != null && orderList.getChildCount() > 0) {
            for (int i = 0; i < orderList.getChildCount(); i++) {
                if (orderList.getChildAt(i).getClass().getSimpleName()
                        .equals(UnitOrderView.class.getSimpleName())) {
                    UnitOrderView order = (UnitOrderView) orderList
                            .getChildAt(i);
                    if (order.getCountDownTimer() != null) {
                        order.getCountDownTimer().cancel();
                    }
                }
            }
        }
    }

    /**
     * This method sorts the given UnitOrders for FIFO
     *
     * @param list unit order list to sort
     */
    private void sortUpgrades(List<BKServerUnitOrder> list) {
        Collections.sort(list, ORDER_FIFO_UPGRADELIST);
    }

    public String getLOG() {
        return LOG;
    }

    /**
     * OnclickListener that opens the recruitment view of a {@link BKServerUnit}
     */
    public static class BuildunitListener implements View.OnClickListener {
        private BKServerUnit unit;
        private BKGameUIActivity activity;
        private int backid;

        public BuildunitListener(BKServerUnit unit, BKGameUIActivity activity, int backid) {
            this.unit = unit;
            this.activity = activity;
            this.backid = backid;
        }

        /**
         * Saves the scroll position first, then passes the unit type value and the back icon id as
         * extras; the intent is recorded on the parent's stack before it is shown.
         */
        public void onClick(View v) {
            activity.saveContextScrollPosition();

            // Bundle up arguments
            Bundle bundle = new Bundle();
            bundle.putInt("type", UnitUtils.getType(unit).getValue());
            bundle.putInt("backid", backid);
            // Create intent
            Intent intent = new Intent(activity, BKUnitItemViewActivity.class);
            intent.putExtras(bundle);

            // Push intent to stack and show activity
            activity.getStack().pushStackEntry(intent);
            activity.showActivity(intent);
        }

    }

    /**
     * {@link View.OnClickListener} that starts the {@link BKCastleUnitsDetailsActivity}
     */
    public static class UnitViewListener implements View.OnClickListener {
        private BKServerUnit unit;
        private BKServerHabitat habitat;
        private BKGameUIActivity activity;
        private int backid;
        private BKServerBuilding building;

        public UnitViewListener(BKServerUnit unit,
                                BKServerHabitat habitat,
                                BKGameUIActivity activity, BKServerBuilding buildung, int backid) {
            this.unit = unit;
            this.habitat = habitat;
            this.activity = activity;
            this.setBuilding(buildung);
            this.backid = backid;
        }

        /**
         * Same flow as the recruit listener, but the extras use the key Unit instead of type and
         * add the habitat id, and the target is the unit details screen.
         */
        public void onClick(View v) {
            activity.saveContextScrollPosition();

            // Bundle up arguments
            Bundle bundle = new Bundle();
            bundle.putInt("Unit", UnitUtils.getType(unit).getValue());
            bundle.putInt("habitatID", habitat.getId());
            bundle.putInt("backid", backid);
            // Create intent
            Intent intent = new Intent(activity, BKCastleUnitsDetailsActivity.class);
            intent.putExtras(bundle);

            // Push intent to stack and show activity
            activity.getStack().pushStackEntry(intent);
            activity.showActivity(intent);
        }

        public BKServerBuilding getBuilding() {
            return building;
        }

        public void setBuilding(BKServerBuilding building) {
            this.building = building;
        }
    }

}
