/*
 * Row pairing a label with a right-aligned value. When arrow is true it also shows a click arrow
 * and makes the whole row respond to the given listener.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

public class AllianceValueItem extends Item {
  public ImageView clickIcon;
  public TextView description;
  public TextView points;

  public AllianceValueItem(Context context, String bezeichnung, String value, boolean arrow, View.OnClickListener listener) {
    super(context);

    LayoutParams p = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    p.setMargins(margin, margin, margin, margin);
    this.setLayoutParams(p);

    description = new TextView(context);
    // Weight 1 gives the label all spare width, which pushes the value (weight 0) to the right
    // edge.
    LayoutParams p2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1f);
    p2.setMargins(margin, margin, margin, margin);
    description.setGravity(Gravity.CENTER_VERTICAL);
    description.setLayoutParams(p2);
    description.setTextAppearance(context, R.style.TextNormal);
    description.setText(bezeichnung);
    super.addView(description);

    LayoutParams p21 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 0f);
    p21.setMargins(margin, margin, margin, margin);
    points = new TextView(context);
    points.setLayoutParams(p21);
    points.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    points.setTextAppearance(context, R.style.TextNormal);
    points.setText(value);
    super.addView(points);

    // With arrow false the listener is ignored and clickIcon stays null, so callers must check it
    // before use.
    if (arrow) {
      clickIcon = new ImageView(context);
      setWrapWrap(clickIcon);
      // The arrow reuses the value's params p21, replacing what setWrapWrap set, so both share the
      // same wrap width, fill height and margins.
      clickIcon.setLayoutParams(p21);
      clickIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.clickable_arrow));
      super.addView(clickIcon);
      setOnClickListener(listener);
    }
  }
}
