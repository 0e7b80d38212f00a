/*
 * Shows the header row of a building detail screen: the building's icon, its name and level, and
 * an arrow image at the end. Tapping the row opens DetailposterActivity through the game UI,
 * passing the current screen's extras plus the icon, name and poster resource ids. The building
 * type is resolved once in the constructor and captured by the click listener, so the poster
 * opened always belongs to the building the row was built for.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.activities.BKGameUIActivity;
import com.dorrefen.lordsandknights.activities.buildingdetail.BuildingdetailActivity;
import com.dorrefen.lordsandknights.activities.buildingdetail.DetailposterActivity;
import com.dorrefen.lordsandknights.helper.BuildingUtils;
import com.dorrefen.lordsandknights.model.cached.BKServerBuilding;
import com.dorrefen.lordsandknights.model.cached.BKServerBuilding.Type;

public class BuildingHead extends Item {
    public ImageView picture;
    public LinearLayout description;

    public BuildingHead(Context context, final BKServerBuilding building) {
        super(context);

        final Type type = BuildingUtils.getType(building);
        final int imageResId = BuildingUtils.getResources(type).icon;

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cast requires the view's context to be a BuildingdetailActivity. With any
                // other context the first tap throws ClassCastException.
                final BuildingdetailActivity parent = ((BuildingdetailActivity) v.getContext());
                final BKGameUIActivity uia = parent.getUIActivity();
                // launch spec. activity
                Intent mI = new Intent(uia, DetailposterActivity.class);
                Bundle extras = new Bundle();
                // The parent screen's extras are copied first, and the three keys below are then
                // added on top, replacing any entries that share their names.
                extras.putAll(parent.getIntent().getExtras());

                // the spec. back image
                extras.putInt("backid", imageResId);
                Bundle bundleExtras = extras;
                // get the title and the poster of the building to show in the
                // poster image
                int buildingName = BuildingUtils.getResources(type).name;

                bundleExtras.putInt("name", buildingName);
                Bundle bundleExtras_ = bundleExtras;
                int poster = BuildingUtils.getResources(type).poster;

                bundleExtras_.putInt("poster", poster);
                mI.putExtras(bundleExtras_);
                // The intent is pushed onto the game UI's stack before showActivity displays it.
                uia.getStack().pushStackEntry(mI);
                uia.showActivity(mI);
            }
        });

        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        lp.setMargins(margin, margin, margin, margin);
        this.setLayoutParams(lp);

        // Picture
        picture = new ImageView(context);
        setWrapFill(picture);
        picture.setImageResource(imageResId);
        super.addView(picture);
        // Description
        description = new LinearLayout(getContext());
        description.setOrientation(LinearLayout.VERTICAL);
        description.setGravity(Gravity.CENTER_VERTICAL);
        setFillWrap(description);

        // This one weight-1 params object is shared by the name and level texts, so both get equal
        // weight in the vertical column.
        LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1);
        param.setMargins(margin, margin, margin, margin);

        TextView name = new TextView(context);
        name.setTextAppearance(context, R.style.TextNormal);
        name.setText(BuildingUtils.getResources(type).name);
        name.setLayoutParams(param);
        description.addView(name);

        TextView level = new TextView(context);
        // Level_pd is a format resource, and building.level fills its number slot. For example, a
        // level of 3 is inserted as 3.
        level.setText(context.getString(R.string.Level_pd, building.level));

        level.setTextAppearance(context, R.style.TextSmallGrey);
        level.setLayoutParams(param);
        description.addView(level);
        super.addView(description);

        ImageView clickable = new ImageView(context);
        setWrapFill(clickable);
        clickable.setImageDrawable(context.getResources().getDrawable(R.drawable.clickable_arrow));
        super.addView(clickable);
    }
}
