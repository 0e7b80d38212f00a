/*
 * Base screen for a building's detail view inside the game's tab activity. onCreate reads the
 * building position or key, the scroll offset and the back icon from the intent, resolves the
 * building against the current habitat or the session dictionary, and wires the title bar back
 * button. Subclasses call mainView to fill the shared list with the head, description, required
 * knowledge, their own views, running upgrades and the next level; addBuildingView and
 * addStoreView append similar lists for other buildings. onPause cancels upgrade countdowns,
 * unbinds the views and shows the parent's loading screen, which a subclass such as
 * ArsenalActivity removes once its layout is ready.
 */
package com.dorrefen.lordsandknights.activities.buildingdetail;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.activities.BKGameUIActivity;
import com.dorrefen.lordsandknights.activities.BKTabTitleBarActivity;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.helper.BuildingUtils;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.BuildingUpgrade;
import com.dorrefen.lordsandknights.model.cached.BKServerBuilding;
import com.dorrefen.lordsandknights.model.cached.BKServerKnowledge;
import com.dorrefen.lordsandknights.utils.HabitatUtils;
import com.dorrefen.lordsandknights.view.BuildingHead;
import com.dorrefen.lordsandknights.view.BuildingItem;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.Textbox;
import com.dorrefen.lordsandknights.view.UpgradeView;
import com.dorrefen.lordsandknights.view.UpgradingBuildingItem;

import java.util.List;

/**
 * The fields are filled in onCreate, which reads GlobalHelper.currentHabitat, so that must be set
 * before this screen is created; subclasses need a content view containing building_main before
 * they call mainView.
 */
public abstract class BuildingdetailActivity extends BKTabTitleBarActivity {

    // ************************************************************************************
    // MEMBER VARIABLES
    // ************************************************************************************

    /**
     * GameUIActivity of the context
     */
    public BKGameUIActivity act;
    /**
     * The building
     */
    public BKServerBuilding building;
    /**
     * The order of this {@link BKServerBuilding} in the HabitatBuildingDict
     */
    protected Integer buildingOrder;
    /**
     * The primary key of the building
     */
    protected Integer buildingKey;
    /**
     * The habitat
     */
    protected BKServerHabitat habitat;
    /**
     * The ItemList for all those small items
     */
    protected ItemList main;
    /**
     * the habitatId
     */
    protected Integer habitatId;

    /**
     * Wether this view is showing the current or an overlying building
     */
    protected Boolean isCurrentLevel;


    // ************************************************************************************
    // LIFE CYCLE
    // ************************************************************************************


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent is cast to BKGameUIActivity, so this screen only works when hosted inside
        // that activity.
        act = (BKGameUIActivity) getParentActivity();

        // Default layout; a subclass may replace it, and must do so before calling mainView.
        setContentView(R.layout.building_detail_simple);

        // Building is a position in the habitat and id a building primary key; -1 marks a missing
        // extra, the scroll offset defaults to 0, and the back icon falls back to the castle
        // drawable.
        buildingOrder = getIntent().getIntExtra("Building", -1);
        habitatId = getIntent().getIntExtra("habitatID", -1);
        buildingKey = getIntent().getIntExtra("id", -1);
        yPosition = getIntent().getIntExtra("scrollY", 0);
        backid = getIntent().getIntExtra("backid", R.drawable.barcastle);


        // The habitat always comes from the global current habitat, so the habitatID extra read
        // above is overwritten.
        habitat = GlobalHelper.currentHabitat;
        habitatId = habitat.getId();

        // Without an id the building is the one at the given position in the current habitat,
        // which is its current level. With an id it is any level looked up in the session
        // dictionary, so isCurrentLevel is false and mainView skips running upgrades.
        if (buildingKey == -1) {
            // Get Building
            building = GlobalHelper.currentHabitat.getBuildingByOrder(buildingOrder);
            buildingKey = building.primaryKey;
            this.isCurrentLevel = true;
        } else {
            // Get Building
            building = BKServerSession.buildingsDictionary.get(buildingKey);
            this.isCurrentLevel = false;
        }
        act.initTitleBar(HabitatUtils.getHabitatName(habitat, this), true);
        act.showTitleBarButtons(0);

        // We change the backbutton only to reflect the given icon
        act.changeScaledIcons(getResources().getDrawable(backid), null);

        // The back button closes the keyboard, restores the bottom bar and returns the parent to
        // its previous view.
        act.getTitleBarLeftButton().setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        closeKeyboardForParent();
                        act.makeBottomBarVisible();
                        act.switchBackToLastView();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the scrollY extra's position; a subclass that rebuilds its layout later has to
        // call scroll again on its new scroller.
        scroll();
    }

    /**
     * Scrolls the ScrollView to the saved position
     */
    public void scroll() {
        if (scroller != null) {
            // Posting defers the scroll until the ScrollView has been laid out; scrolling at once
            // would be clamped to the content height at that moment.
            scroller.post(new Runnable() {
                public void run() {
                    scroller.scrollTo(0, yPosition);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Timers are cancelled before the view tree is unbound, and the loading screen is shown so
        // the next resume starts behind it.
        stopTimers();
        unbind(findViewById(R.id.scroller));
        act.showLoadingScreen(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // ************************************************************************************
    // SUPPORT
    // ************************************************************************************

    /**
     * This Methode stops all Timers in the ItemList
     */
    private void stopTimers() {
        // Only the field main is walked, matching children by simple class name; lists a subclass
        // adds elsewhere need their own cancelling, as ArsenalActivity does.
        if (main != null && main.getChildCount() > 0) {
            for (int i = 0; i < main.getChildCount(); i++) {
                if (main.getChildAt(i).getClass().getSimpleName()
                        .equals(UpgradingBuildingItem.class.getSimpleName())) {
                    UpgradingBuildingItem order = (UpgradingBuildingItem) main.getChildAt(i);
                    if (order.getCountDownTimer() != null) {
                        order.getCountDownTimer().cancel();
                    }
                }
            }
        }
    }

    public BKGameUIActivity getUIActivity() {
        return act;
    }

    // ************************************************************************************
    // MAIN VIEW
    // ************************************************************************************

    /**
     * Fill the ItemList 'main' with all the Items
     *
     * @param views building specific views
     */
    @SuppressWarnings("deprecation")
    protected void mainView(View... views) {
        // Stored in the field so stopTimers can find its upgrade items. Rows are added in a fixed
        // order: head, description, required knowledge, the subclass views, running upgrades, then
        // the next level.
        main = (ItemList) findViewById(R.id.building_main);

        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Margins are in pixels: 5 left, 25 top, 5 right and 5 bottom.
        params.setMargins(5, 25, 5, 5);
        main.setLayoutParams(params);

        // Common Views for all Buildings:

        // Building head
        main.addView(new BuildingHead(this, building));

        // Description
        main.addView(new Textbox(this, BuildingUtils.getResources(BuildingUtils.getType(building)).description));

        //Knowledge
        for (Integer knowledgeId : this.building.requiredKnowledgeArray) {
            // Each required knowledge becomes a row that opens that knowledge on click, with this
            // building type's icon as the back icon.
            BKServerKnowledge k = BKServerSession.knowledgesDictionary.get(knowledgeId);
            android.view.View v = new KnowledgeActivity.KnowledgeView(this, k, habitat, act, BuildingUtils.getResources(BuildingUtils.getType(building)).icon);
            v.setOnClickListener(
                    new KnowledgeActivity.KnowledgeViewListener(k, habitat, act, BuildingUtils.getResources(BuildingUtils.getType(building)).icon));
            main.addView(v);
        }

        // Custom specific Views
        for (View v : views) {
            main.addView(v);
        }

        // Running upgrades are listed only when viewing the level the habitat actually has; a
        // detail view of another level skips them.
        if (this.isCurrentLevel) {
            // Upgrades
            List<BuildingUpgrade> userBuildingList = BuildingUtils.filter(
                    habitat.habitatBuildingUpgradeArray, this.building);
            // Only upgrades of this building survive the filter; each row gets the habitat's
            // couldFinishUpgrade result and a touch listener for its target level.
            for (BuildingUpgrade ub : userBuildingList) {
                UpgradingBuildingItem uItem = new UpgradingBuildingItem(this, ub, habitat,
                        habitat.couldFinishUpgrade(ub), act);

                BKServerBuilding b = BKServerSession.buildingsDictionary
                        .get(ub.buildingTargetID);
                uItem.setOnTouchListener(
                        new BuildingItem.ViewBuildingListener(b, habitat, act,
                                habitat.isCurrentLevelBuilding(ub.buildingTargetID), BuildingUtils.getResources(BuildingUtils.getType(b)).icon));
                main.addView(uItem);
            }
        }

        // Get next Upgrade
        int nextBuilding = BuildingUtils.nextUpgradePk(habitat, building);
        // Two candidates for the next level: the key from nextUpgradePk and the key directly after
        // the current one.
        int nextBuilding2 = building.primaryKey + 1;

        // if there is a next Upgrade
        if (BKServerSession.buildingsDictionary.containsKey(nextBuilding2)
                && BKServerSession.buildingsDictionary.get(nextBuilding) != null) {

            // The view appears only if key plus one exists and the nextUpgradePk key maps to a
            // building, and then the larger key wins. For current key 12 and nextUpgradePk 14,
            // both 13 and 14 must exist and 14 is shown; if nextUpgradePk returns 12, then 13 is
            // shown.
            if (nextBuilding <= nextBuilding2) {
                nextBuilding = nextBuilding2;
            }

            // Get the Building Object

            BKServerBuilding b = BKServerSession.buildingsDictionary.get(nextBuilding);

            // Set up ListItem
            UpgradeView uview = new UpgradeView(this, building, b, habitat, act);

            // Touching the row opens that level's detail view, flagged by whether the habitat has
            // it as its current level.
            uview.setOnTouchListener(
                    new BuildingItem.ViewBuildingListener(b, habitat, act,
                            habitat.isCurrentLevelBuilding(nextBuilding), BuildingUtils.getResources(BuildingUtils.getType(b)).icon));

            main.addView(uview);
        }
    }

    /**
     * Adds a new ItemList with all the Items of another building to the base layout
     *
     * @param views building specific views
     */
    @SuppressWarnings("deprecation")
    protected void addBuildingView(BKServerBuilding otherBuilding, View... views) {
        // Unlike mainView, this builds a fresh list and appends it to baselayout, so several
        // buildings can stack on one screen; the local main shadows the field and is not stored.
        LinearLayout ll = (LinearLayout) findViewById(R.id.baselayout);

        ItemList main = new ItemList(this);

        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(5, 25, 5, 5);
        main.setLayoutParams(params);

        // Common Views for all Buildings:

        main.addView(new BuildingHead(this, otherBuilding));

        main.addView(new Textbox(this, BuildingUtils.getResources(BuildingUtils.getType(otherBuilding)).description));

        //Knowledge
        for (Integer knowledgeId : otherBuilding.requiredKnowledgeArray) {
            BKServerKnowledge k = BKServerSession.knowledgesDictionary.get(knowledgeId);
            android.view.View v = new KnowledgeActivity.KnowledgeView(this, k, habitat, act, BuildingUtils.getResources(BuildingUtils.getType(building)).icon);
            v.setOnClickListener(
                    new KnowledgeActivity.KnowledgeViewListener(k, habitat, act, BuildingUtils.getResources(BuildingUtils.getType(building)).icon));
            main.addView(v);
        }

        // Custom specific Views
        for (View v : views) {
            main.addView(v);
        }

        // Upgrades
        List<BuildingUpgrade> userBuildingList = BuildingUtils.filter(
                habitat.habitatBuildingUpgradeArray, otherBuilding);
        // Every filtered upgrade is listed without checking the level, and these rows get no touch
        // listener.
        for (BuildingUpgrade ub : userBuildingList) {
            UpgradingBuildingItem uItem = new UpgradingBuildingItem(this, ub, habitat,
                    habitat.couldFinishUpgrade(ub), act);
            main.addView(uItem);
        }

        // Get next Upgrade
        int nextBuilding = BuildingUtils.nextUpgradePk(habitat, otherBuilding);
        int nextBuilding2 = otherBuilding.primaryKey + 1;

        // if there is a next Upgrade
        if (BKServerSession.buildingsDictionary.containsKey(nextBuilding2)
                && BKServerSession.buildingsDictionary.get(nextBuilding) != null) {

            // Same next-level choice as in mainView: both keys must resolve, and the larger one is
            // used.
            if (nextBuilding <= nextBuilding2) {
                nextBuilding = nextBuilding2;
            }

            // Get the Building Object

            BKServerBuilding b = BKServerSession.buildingsDictionary.get(nextBuilding);

            // Set up ListItem
            UpgradeView uview = new UpgradeView(this, otherBuilding, b, habitat, act);
            uview.setOnTouchListener(
                    new BuildingItem.ViewBuildingListener(b, habitat, act,
                            habitat.isCurrentLevelBuilding(nextBuilding), BuildingUtils.getResources(BuildingUtils.getType(b)).icon, false));
            main.addView(uview);
        }

        // The list is attached only once it is complete.
        ll.addView(main);
    }

    /**
     * Adds a new ItemList with all the Items of a store building to the base layout
     *
     * @param views building specific views
     */
    @SuppressWarnings("deprecation")
    protected void addStoreView(BKServerBuilding otherBuilding, BKServerBuilding factoryBuilding, View... views) {
        // Builds the same list as addBuildingView; the one difference is that the next level's
        // build listener is told which factory building belongs to this store.
        LinearLayout ll = (LinearLayout) findViewById(R.id.baselayout);

        ItemList main = new ItemList(this);

        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(5, 25, 5, 5);
        main.setLayoutParams(params);

        // Common Views for all Buildings:

        main.addView(new BuildingHead(this, otherBuilding));

        main.addView(new Textbox(this, BuildingUtils.getResources(BuildingUtils.getType(otherBuilding)).description));

        //Knowledge
        for (Integer knowledgeId : otherBuilding.requiredKnowledgeArray) {
            BKServerKnowledge k = BKServerSession.knowledgesDictionary.get(knowledgeId);
            android.view.View v = new KnowledgeActivity.KnowledgeView(this, k, habitat, act, BuildingUtils.getResources(BuildingUtils.getType(building)).icon);
            v.setOnClickListener(
                    new KnowledgeActivity.KnowledgeViewListener(k, habitat, act, BuildingUtils.getResources(BuildingUtils.getType(building)).icon));
            main.addView(v);
        }

        // Custom specific Views
        for (View v : views) {
            main.addView(v);
        }

        // Upgrades
        List<BuildingUpgrade> userBuildingList = BuildingUtils.filter(
                habitat.habitatBuildingUpgradeArray, otherBuilding);
        for (BuildingUpgrade ub : userBuildingList) {
            UpgradingBuildingItem uItem = new UpgradingBuildingItem(this, ub, habitat,
                    habitat.couldFinishUpgrade(ub), act);
            main.addView(uItem);
        }

        // Get next Upgrade
        int nextBuilding = BuildingUtils.nextUpgradePk(habitat, otherBuilding);
        int nextBuilding2 = otherBuilding.primaryKey + 1;

        // if there is a next Upgrade
        if (BKServerSession.buildingsDictionary.containsKey(nextBuilding2)
                && BKServerSession.buildingsDictionary.get(nextBuilding) != null) {

            if (nextBuilding <= nextBuilding2) {
                nextBuilding = nextBuilding2;
            }

            // Get the Building Object

            BKServerBuilding b = BKServerSession.buildingsDictionary.get(nextBuilding);

            // Set up ListItem
            UpgradeView uview = new UpgradeView(this, otherBuilding, b, habitat, act);

            // The upgrade view may have no build listener, so the factory is set only when one
            // exists.
            UpgradeView.UpgradeBuildingListener tmp = uview.getBuildListener();
            if (tmp != null) {
                tmp.setFactory(factoryBuilding);
            }
            uview.setOnTouchListener(
                    new BuildingItem.ViewBuildingListener(b, habitat, act,
                            habitat.isCurrentLevelBuilding(nextBuilding), BuildingUtils.getResources(BuildingUtils.getType(b)).icon, false));
            main.addView(uview);
        }
        ll.addView(main);
    }

    /**
     * Hands the current scroll offset to the parent activity so the screen can later be restored
     * at that position.
     */
    protected void saveScrollPos() {
        if (scroller != null) {
            act.saveScrollPosition(scroller.getScrollY());

        }
    }
}
