/*
 * Builds one horizontal row that pairs the localized transport-amount label with the given amount,
 * shown as blue text. Only the two text views are created and added, label first so that it sits
 * before the number.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

public class BKCastleUnitsDetailsTransportAmount extends Item {
  public ImageView picture;
  public TextView description;
  public TextView level;
  public ImageView action;

  public BKCastleUnitsDetailsTransportAmount(Context context, int amount) {
    super(context);
    LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    lp.setMargins(margin, margin, margin, margin);
    this.setLayoutParams(lp);
    // Description
    description = new TextView(context);
    setFillFill(description);
    description.setText(R.string.Transport_amount);
    description.setGravity(Gravity.CENTER_VERTICAL);
    description.setTextAppearance(context, R.style.TextNormal);
    super.addView(description);
    // Level
    level = new TextView(context);
    setWrapFill(level);
    level.setGravity(Gravity.CENTER_VERTICAL);
    // String.valueOf writes the int as plain decimal text, so zero or a negative amount is shown
    // as it is, for example "-3".
    level.setText(String.valueOf(amount));
    level.setTextAppearance(context, R.style.TextNormal);
    level.setTextColor(getResources().getColor(R.color.blue));
    super.addView(level);
  }
}
