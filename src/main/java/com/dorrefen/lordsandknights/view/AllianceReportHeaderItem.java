/*
 * Report header row: a vertical block with a styled top line and a plain bottom line, followed by
 * an arrow icon.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

public class AllianceReportHeaderItem extends Item {
  public ImageView clickIcon;
  public LinearLayout description;

  public AllianceReportHeaderItem(Context context, String top, String bottom) {
    super(context);

    LayoutParams p = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    p.setMargins(margin, margin, margin, margin);
    this.setLayoutParams(p);
    
    LayoutParams p1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
    p1.setMargins(margin, margin, margin, margin);

    // The inner vertical layout stacks the two lines, and the whole block is added to the row as
    // one child.
    description = new LinearLayout(this.getContext());
    description.setOrientation(VERTICAL);
    setFillFill(description);

    TextView textField = new TextView(context);
    textField.setTextAppearance(context, R.style.TextNormal);
    textField.setText(top);
    description.addView(textField);

    // Only the top line gets TextNormal; the bottom line keeps the default TextView style.
    textField = new TextView(context);
    textField.setText(bottom);
    description.addView(textField);

    super.addView(description);

    // The arrow is added last, so it sits after the text block.
    clickIcon = new ImageView(context);
    setWrapFill(clickIcon);
    clickIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.clickable_arrow));
    super.addView(clickIcon);
  }
}
