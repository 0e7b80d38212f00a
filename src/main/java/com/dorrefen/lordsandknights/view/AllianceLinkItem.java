/*
 * Row with the alliance button image on the left and the given name centred beside it.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

public class AllianceLinkItem extends Item {
  public ImageView picture;
  public TextView description;

  public AllianceLinkItem(Context context, String name) {
    super(context);

    // The row fills its parent, and every child uses the same inherited margin on all sides.
    LayoutParams p = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    p.setMargins(margin, margin, margin, margin);
    this.setLayoutParams(p);

    picture = new ImageView(context);
    // The picture takes only its own width.
    LayoutParams p1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
    p1.setMargins(margin, margin, margin, margin);
    picture.setLayoutParams(p1);
    picture.setImageResource(R.drawable.buttonalliance);
    super.addView(picture);

    description = new TextView(context);
    // Weight 1 gives the description all remaining width, so the centred name sits in the middle
    // of the free space.
    LayoutParams p2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1f);
    p2.setMargins(margin, margin, margin, margin);
    description.setGravity(Gravity.CENTER);
    description.setLayoutParams(p2);
    description.setTextAppearance(context, R.style.TextNormal);
    description.setText(name);
    super.addView(description);
  }
}
