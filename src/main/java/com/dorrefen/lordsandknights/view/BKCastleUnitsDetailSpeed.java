/*
 * Row showing a unit's speed: it converts seconds per field to minutes per field and inserts the
 * number into a localized label.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class BKCastleUnitsDetailSpeed extends Item {
  public TextView description;
  public TextView level;

  public BKCastleUnitsDetailSpeed(Context context, int secondsperfield) {
    super(context);

    LayoutParams p = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    p.setMargins(margin, margin, margin, margin);
    this.setLayoutParams(p);

    description = new TextView(context);
    this.setFillFill(description);
    description.setText(R.string.Speed);
    description.setGravity(Gravity.CENTER_VERTICAL);
    description.setTextAppearance(context, R.style.TextNormal);
    super.addView(description);

    level = new TextView(context);
    this.setWrapFill(level);

    Double secondsperfielddouble = new Double(secondsperfield);
    // Allows at most one decimal and forces none: 90 s gives 1.5, 120 s gives 2, and 100 s
    // (1.666…) gives 1.7.
    DecimalFormat decFormat = new DecimalFormat();
    decFormat.setMaximumFractionDigits(1);
    decFormat.setMinimumFractionDigits(0);
    // English symbols keep a point as the decimal separator whatever the device locale is.
    decFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
    String secondsperfieldstring = String.valueOf(decFormat.format(secondsperfielddouble / 60));

    if (secondsperfieldstring.equals("null"))
      secondsperfieldstring = "0";

    // The formatted number fills the placeholder of the p01f_minutes_per_field string.
    String aText = getResources().getString(R.string.p01f_minutes_per_field, secondsperfieldstring);

    level.setText(aText);
    level.setGravity(Gravity.CENTER_VERTICAL);
    level.setTextAppearance(context, R.style.TextNormal);
    // The colour is set after setTextAppearance so that the style's own colour does not replace
    // the blue.
    level.setTextColor(this.getResources().getColor(R.color.blue));
    super.addView(level);
  }
}
