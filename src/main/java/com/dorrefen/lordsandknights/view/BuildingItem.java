/*
 * Presents one building of a habitat as a list row, and supplies a touch listener that opens that
 * building's detail screen. The row shows the icon and name, plus either the current level or,
 * while an upgrade is pending, the target level and completion time of the last queued upgrade. An
 * upgrade action image is added only under the condition checked at the end of the constructor.
 * ViewBuildingListener maps the building type to a detail activity class and packs the building
 * order, habitat id, back image id, an id and a flag into extras. It then pushes the intent onto
 * the game UI stack and shows it.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.activities.BKGameUIActivity;
import com.dorrefen.lordsandknights.activities.buildingdetail.ArsenalActivity;
import com.dorrefen.lordsandknights.activities.buildingdetail.BuildingdetailActivity;
import com.dorrefen.lordsandknights.activities.buildingdetail.FarmActivity;
import com.dorrefen.lordsandknights.activities.buildingdetail.KeepActivity;
import com.dorrefen.lordsandknights.activities.buildingdetail.LibraryActivity;
import com.dorrefen.lordsandknights.activities.buildingdetail.LumberjackActivity;
import com.dorrefen.lordsandknights.activities.buildingdetail.MarketActivity;
import com.dorrefen.lordsandknights.activities.buildingdetail.OremineActivity;
import com.dorrefen.lordsandknights.activities.buildingdetail.OrestoreActivity;
import com.dorrefen.lordsandknights.activities.buildingdetail.QuarryActivity;
import com.dorrefen.lordsandknights.activities.buildingdetail.StonestoreActivity;
import com.dorrefen.lordsandknights.activities.buildingdetail.TavernActivity;
import com.dorrefen.lordsandknights.activities.buildingdetail.WallActivity;
import com.dorrefen.lordsandknights.activities.buildingdetail.WoodstoreActivity;
import com.dorrefen.lordsandknights.helper.BuildingUtils;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BuildingUpgrade;
import com.dorrefen.lordsandknights.model.cached.BKServerBuilding;
import com.dorrefen.lordsandknights.model.cached.BKServerBuilding.Type;

import java.util.HashMap;
import java.util.Map;

/**
 * Presentation of a building in a list.
 */
public class BuildingItem extends Item {
    public Boolean upgradeable;
    public ImageView picture;
    public LinearLayout description;
    /**
     * Stays null when the upgrade condition fails, which is why removeButton checks for null.
     */
    public ActionView action;

    public BuildingItem(Context context, BKServerBuilding building, BKServerHabitat habitat) {
        super(context);
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        lp.setMargins(margin, margin, margin, margin);
        this.setLayoutParams(lp);

        Type type = BuildingUtils.getType(building);
        // Picture
        final int imageResId = BuildingUtils.getResources(type).icon;
        picture = new IconView(context, imageResId);
        super.addView(picture);
        description = new LinearLayout(getContext());
        description.setOrientation(LinearLayout.VERTICAL);
        description.setGravity(Gravity.CENTER);
        setFillWrap(description);

        TextView name = new TextView(context);
        name.setTextAppearance(context, R.style.TextNormal);
        name.setText(BuildingUtils.getResources(type).name);
        // The same weight-1 params object is reused for the level text below, so the name and
        // level lines share the column evenly.
        LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
        param.setMargins(0, 0, 0, 0);
        name.setLayoutParams(param);
        description.addView(name);

        TextView level = new TextView(context);

        if (!BuildingUtils.isUpgrading(habitat, building)) {
            level.setText(context.getString(R.string.Level_pd, building.level));
        } else {
            // Show the /new/ level and the time completion
            // of the highest level upgrade.
            BuildingUpgrade upgrade = BuildingUtils.findLastUpgrade(habitat, building);
            Integer upgradeLevel = BuildingUtils.getUpgradeLevel(upgrade);
            // The completion value is turned into text by the inherited format method. It fills
            // the resource's second slot, after the upgrade level.
            String date = format(upgrade.complete);

            level.setText(context.getString(R.string.Upgrading_to_level_pd_done_ps, upgradeLevel,
                    date));
        }

        level.setLayoutParams(param);
        description.addView(level);
        super.addView(description);
        // Action
        if (BuildingUtils.isUpgradeable(building)
                && (!BuildingUtils.isUpgrading(habitat, building) || building.level != BuildingUtils
                .maxBuildinglevel(type) - 1)) {
            action = new ActionView(context);
            setWrapFill(action);
            action.setImageResource(R.drawable.build);
            super.addView(action);
        }
    }

    /**
     * Hides the action instead of removing it, so the other children stay in place. Rows built
     * without an action are left untouched.
     */
    public void removeButton() {
        if (action != null) {
            action.setVisibility(View.GONE);
        }
    }

    /**
     * A reusable on touch listener to open the detail activity of a building.
     */
    public static class ViewBuildingListener implements View.OnTouchListener {
        private BKServerHabitat habitat;
        private BKGameUIActivity activity;
        private BKServerBuilding building;
        private int backId = 0;
        /**
         * When true, the intent carries the id -1; otherwise it carries the building's primary
         * key.
         */
        private boolean currentLevel;
        /**
         * Sent as the boolVal extra. The five-argument constructor always sets it to true.
         */
        private boolean isStoreInFactory;
        /**
         * A static lookup shared by every listener, in which thirteen building types each map to
         * their detail activity class.
         */
        private static Map<Type, Class<? extends BuildingdetailActivity>> typeClass = new HashMap<Type, Class<? extends BuildingdetailActivity>>();
        static {
            typeClass.put(Type.ARSENAL, ArsenalActivity.class);
            typeClass.put(Type.FARM, FarmActivity.class);
            typeClass.put(Type.KEEP, KeepActivity.class);
            typeClass.put(Type.LIBRARY, LibraryActivity.class);
            typeClass.put(Type.LUMBERJACK, LumberjackActivity.class);
            typeClass.put(Type.MARKET, MarketActivity.class);
            typeClass.put(Type.OREMINE, OremineActivity.class);
            typeClass.put(Type.ORESTORE, OrestoreActivity.class);
            typeClass.put(Type.QUARRY, QuarryActivity.class);
            typeClass.put(Type.STONESTORE, StonestoreActivity.class);
            typeClass.put(Type.TAVERN, TavernActivity.class);
            typeClass.put(Type.WALL, WallActivity.class);
            typeClass.put(Type.WOODSTORE, WoodstoreActivity.class);
        }

        public ViewBuildingListener(BKServerBuilding building, BKServerHabitat habitat,
                                    BKGameUIActivity activity, boolean currentLevel, int backId) {
            this.habitat = habitat;
            this.building = building;
            this.activity = activity;
            this.currentLevel = currentLevel;
            this.backId = backId;
            this.isStoreInFactory = true;
        }

        /**
         * Same as above, but with an explicit value for the "boolVal" extra.
         */
        public ViewBuildingListener(BKServerBuilding building, BKServerHabitat habitat,
                                    BKGameUIActivity activity, boolean currentLevel, int backId, boolean value) {
            this.habitat = habitat;
            this.building = building;
            this.activity = activity;
            this.currentLevel = currentLevel;
            this.backId = backId;
            this.isStoreInFactory = value;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Only the finger-up event opens the detail screen, so one tap starts one activity
            // rather than one for each down, move and up event.
            if (event.getAction() == MotionEvent.ACTION_UP) {

                Bundle extras = new Bundle();
                Type type = BuildingUtils.getType(building);

                extras.putInt("Building", building.order);
                extras.putInt("habitatID", habitat.getId());
                extras.putInt("backid", backId);
                extras.putBoolean("boolVal", isStoreInFactory);

                if (!currentLevel) {
                    extras.putInt("id", building.getPrimaryKey());
                } else {
                    extras.putInt("id", -1);
                }
                Intent mI = new Intent(v.getContext(), typeClass.get(type));
                mI.putExtras(extras);

                // The scroll position is saved before the new entry is pushed and shown, while
                // this screen is still the current one.
                activity.saveContextScrollPosition();
                activity.getStack().pushStackEntry(mI);
                activity.showActivity(mI);
            }
            // Returning true for every event, not just ACTION_UP, consumes the whole gesture.
            // Returning false on ACTION_DOWN would stop Android from delivering the later
            // ACTION_UP to this view.
            return true;
        }
    }
}
