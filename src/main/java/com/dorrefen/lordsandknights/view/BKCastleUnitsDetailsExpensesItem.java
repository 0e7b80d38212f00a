/*
 * Cost block for a unit: a Cost heading above one row of five captioned icons for wood, stone,
 * ore, people and build duration. All values are read once from the BKServerUnit at construction,
 * and nothing here updates them later.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.helper.StringUtils;
import com.dorrefen.lordsandknights.model.cached.BKServerUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * item to hold the expenses of a unit.
 */
public class BKCastleUnitsDetailsExpensesItem extends Item {

  public BKCastleUnitsDetailsExpensesItem(Context context, BKServerUnit unit) {
    super(context);


    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    setFillWrap(layout);

    TextView tv = new TextView(context);
    tv.setTextAppearance(context, R.style.TextNormal);
    tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    tv.setText(context.getString(R.string.Cost));
    layout.addView(tv);

    LinearLayout costs = new LinearLayout(context);
    LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    costs.setOrientation(LinearLayout.HORIZONTAL);
    costs.setLayoutParams(lp);
    setFillFill(costs);
    List<View> costViews = new ArrayList<View>();
    // Wood, stone and ore are read from buildResourceDictionary under keys 1, 2 and 3 in that
    // order; a missing key returns null, and toString then throws.
    Captionimage woodIcon = new Captionimage(context, R.drawable.wood_icon, unit.buildResourceDictionary.get(1).toString());
    Captionimage stoneIcon = new Captionimage(context, R.drawable.stone_icon, unit.buildResourceDictionary.get(2).toString());
    Captionimage oreIcon = new Captionimage(context, R.drawable.ore_icon, unit.buildResourceDictionary.get(3).toString());
    // People shows volumeAmount, and the duration is the modified build time formatted by
    // StringUtils.formatSecs.
    Captionimage peopleIcon = new Captionimage(context, R.drawable.people_icon, String.valueOf(unit.volumeAmount));
    Captionimage durationIcon = new Captionimage(context, R.drawable.duration, StringUtils.formatSecs(unit.getBuildDurationWithModifier()));
    costViews.add(woodIcon);
    costViews.add(stoneIcon);
    costViews.add(oreIcon);
    costViews.add(peopleIcon);
    costViews.add(durationIcon);
    for (View v : costViews) {
      // Each icon gets weight 1, so the five share the row width equally, e.g. 60 pixels each in a
      // 300-pixel row.
      v.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
      costs.addView(v);
    }
    layout.addView(costs);

    layout.setGravity(Gravity.CENTER);
    super.addView(layout);
  }

}
