/*
 * Builds a map action row with an icon, a description that fills the middle and an info icon at
 * the end. Tapping the row runs actionHandler, while tapping the info icon runs infoHandler.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

public class MapActionItem extends Item {
    public TextView description;
    public ImageView picture;
    public ImageView infoIcon;

    public MapActionItem(Context context, int resid, String text, View.OnClickListener actionHandler, View.OnClickListener infoHandler) {
        super(context);

        LinearLayout.LayoutParams fillfill = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        fillfill.setMargins(margin, margin, margin, margin);
        this.setLayoutParams(fillfill);

        this.picture = new ImageView(context);
       LinearLayout.LayoutParams fillwrap = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        fillwrap.setMargins(margin, margin, margin, margin);
        this.picture.setLayoutParams(fillwrap);
        this.picture.setImageResource(resid);
        super.addView(this.picture);

        this.description = new TextView(context);
        // Weight 1 gives the description the width between the two icons.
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
        this.infoIcon.setImageResource(R.drawable.ic_menu_info_details);
        // Because the info icon has its own click listener, it takes the tap itself, so a tap on
        // it runs infoHandler instead of the row's action.
        this.infoIcon.setOnClickListener(infoHandler);
        super.addView(this.infoIcon);

        // A tap anywhere else on the row goes to actionHandler.
        this.setOnClickListener(actionHandler);
    }
}
