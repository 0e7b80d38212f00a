/*
 * Builds a map destination row with a castle icon, the destination text and a night icon at the
 * end. The night icon is hidden at first and is switched by showNightIcon and hideNightIcon.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

public class MapDestinationItem  extends Item {
    public TextView description;
    public ImageView picture;
    /**
     * Despite its name, this field holds the night icon, not an info button.
     */
    public ImageView infoIcon;

    public MapDestinationItem(Context context, String text) {
        super(context);

        LinearLayout.LayoutParams fillfill = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        fillfill.setMargins(margin, margin, margin, margin);
        this.setLayoutParams(fillfill);

        this.picture = new ImageView(context);
       // The icon keeps its natural width and fills the row's height.
       LinearLayout.LayoutParams fillwrap = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        fillwrap.setMargins(margin, margin, margin, margin);
        this.picture.setLayoutParams(fillwrap);
        this.picture.setImageResource(R.drawable.buttoncastle);
        super.addView(this.picture);

        this.description = new TextView(context);
        // Weight 1 lets the text take the width between the two icons.
        fillwrap = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1);
        fillwrap.setMargins(margin, margin, margin, margin);
        this.description.setGravity(Gravity.CENTER_VERTICAL);
        this.description.setLayoutParams(fillwrap);
        this.description.setTextAppearance(context, R.style.TextNormal);
        this.description.setText(text);
        super.addView(this.description);

        this.infoIcon = new ImageView(context);
        fillwrap = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        fillwrap.setMargins(margin, margin, margin, margin);
        this.infoIcon.setLayoutParams(fillwrap);
        this.infoIcon.setImageResource(R.drawable.night_icon);
        // INVISIBLE, unlike GONE, keeps the icon's space, so the text width stays the same when
        // the icon is toggled.
        this.infoIcon.setVisibility(View.INVISIBLE);
        super.addView(this.infoIcon);
    }
    
    /**
     * Shows the night icon in the space that was reserved for it.
     */
    public void showNightIcon() {
    	this.infoIcon.setVisibility(View.VISIBLE);
    }
    
    /**
     * Hides the night icon again without changing the layout.
     */
    public void hideNightIcon() {
    	this.infoIcon.setVisibility(View.INVISIBLE);
    }
}
