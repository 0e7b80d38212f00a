/*
 * Row showing a unit's corps: a label, the corps name in blue and the corps icon. The name and the
 * icon are both looked up from corpsstringval.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.helper.BattlevalueUtils;

public class BKCastleUnitsDetailsCorps extends Item {
  public ImageView                    picture;
  public TextView               description;
  public ImageView                    action;
  public TextView               corps;

  public BKCastleUnitsDetailsCorps(Context context, String corpsstringval) {
    super(context);

    LayoutParams pictureParams = new LayoutParams(
        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    pictureParams.setMargins(margin, margin, margin, margin);
    this.setLayoutParams(pictureParams);

    // corps label
    description = new TextView(context);
    this.setFillFill(description);
    description.setText(R.string.Corps);
    description.setTextAppearance(context, R.style.TextNormal);
    description.setGravity(Gravity.CENTER_VERTICAL);
    super.addView(description);
    
    // show corps
    corps = new TextView(context);
    this.setWrapFill(corps);
    // Name and icon come from BattlevalueUtils with the same key, so they describe the same corps.
    corps.setText(BattlevalueUtils.getName(corpsstringval));
    corps.setTextAppearance(context, R.style.TextNormal);
    // The colour is set after the text appearance so that the style does not override the blue.
    corps.setTextColor(this.getResources().getColor(R.color.blue));
    corps.setGravity(Gravity.CENTER_VERTICAL);
    super.addView(corps);
    
    // Corps picture.
    ImageView picture = new ImageView(context);
    this.setWrapFill(picture);
    picture.setImageResource(BattlevalueUtils.getIcon(String.valueOf(corpsstringval)));
    super.addView(picture);
  }
}
