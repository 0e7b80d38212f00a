/*
 * Builds a row that shows the label for distance to market on the left and the building's market
 * distance, formatted as a number of fields, on the right.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.model.cached.BKServerBuilding;

public class Marketdistance extends Item {
    public TextView description;
    public ImageView picture;
    public ImageView action;
    public TextView level;

    /**
     * b must not be null, because its marketDistance is read to fill the right-hand label.
     */
    public Marketdistance(Context context, BKServerBuilding b) {
        super(context);

        LinearLayout.LayoutParams fillfill = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        fillfill.setMargins(margin, margin, margin, margin);
        this.setLayoutParams(fillfill);

        this.description = new TextView(context);
        // Weight 1 stretches the label over the free width, which pushes the distance text to the
        // right end.
        fillfill = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
        fillfill.setMargins(margin, margin, margin, margin);
        this.description.setLayoutParams(fillfill);
        this.description.setText(R.string.Distance_to_market);
        this.description.setTextAppearance(context, R.style.TextNormal);
        this.description.setGravity(Gravity.CENTER_VERTICAL);
        super.addView(this.description);

        this.level = new TextView(context);
        fillfill = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        fillfill.setMargins(margin, margin, margin, margin);
        this.level.setLayoutParams(fillfill);
        // marketDistance is formatted into the pd_fields string, so a distance of 3 is shown
        // through that string with 3 filled in.
        this.level.setText(context.getString(R.string.pd_fields, b.marketDistance));
        this.level.setTextAppearance(context, R.style.TextNormal);
        this.level.setGravity(Gravity.CENTER_VERTICAL);
        super.addView(this.level);
    }
}
