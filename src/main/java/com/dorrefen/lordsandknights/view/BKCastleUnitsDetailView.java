/*
 * Generic two-column row: a caption reading Required_knowledge takes the spare width, and a value
 * column sits on the right.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

public class BKCastleUnitsDetailView extends Item {
  public ImageView picture;
  public TextView description;
  public TextView level;
  public ImageView action;
  
  public BKCastleUnitsDetailView(Context context) {
    super(context);
    
    description = new TextView(context);
    // Weight 1 lets the caption take the width left over by the value column.
    LayoutParams p1 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1f);
    p1.setMargins(margin, margin, margin, margin);
    description.setLayoutParams(p1);
    description.setText(R.string.Required_knowledge);
    description.setTextAppearance(context, R.style.TextNormal);
    super.addView(description);
    
    // No text is set here; callers fill level through the public field.
    level = new TextView(context);
    LayoutParams p2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
    p2.setMargins(margin, margin, margin, margin);
    level.setLayoutParams(p2);
    level.setTextAppearance(context, R.style.TextNormal);
    super.addView(level);
  }
}
