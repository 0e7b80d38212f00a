/*
 * Builds a list row with an optional icon, a single-line text that takes the free width, a points
 * label, and then either a clickable arrow or an ally picture. The link id is stored as the row's
 * tag, so one shared listener can tell rows apart.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

public class LinkItem extends com.dorrefen.lordsandknights.view.Item {
    public TextView description;
    public TextView points;
    public ImageView picture;
    public ImageView clickIcon;
    public ImageView allyPicture;

    public LinkItem(Context context, int resid, int allyResId, String text, String points, boolean clickable, int linkId,
            View.OnClickListener listener) {
        super(context);

        LinearLayout.LayoutParams fillwrap = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        fillwrap.setMargins(margin, margin, margin, margin);
        this.setLayoutParams(fillwrap);

        // A resid of -1 or below leaves out the icon, so the text starts at the row's left edge.
        if (resid > -1) {
            this.picture = new ImageView(context);
            fillwrap = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
            fillwrap.setMargins(margin, margin, margin, margin);
            this.picture.setLayoutParams(fillwrap);
            this.picture.setImageResource(resid);
            super.addView(this.picture);
        }

        this.description = new TextView(context);
        // Weight 1 lets the description take all leftover width, and setEllipsize cuts long text
        // off at the end on a single line.
        fillwrap = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1);
        fillwrap.setMargins(margin, margin, margin, margin);
        this.description.setGravity(Gravity.CENTER_VERTICAL);
        this.description.setLayoutParams(fillwrap);
        this.description.setTextAppearance(context, R.style.TextNormal);
        this.description.setText(text);
        this.description.setSingleLine(true);
        this.description.setEllipsize(TextUtils.TruncateAt.END);
        super.addView(this.description);

        // Weight 0 keeps the points label at its natural width, next to the stretched description.
        fillwrap = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 0);
        fillwrap.setMargins(margin, margin, margin, margin);

        this.points = new TextView(context);
        this.points.setLayoutParams(fillwrap);
        this.points.setGravity(Gravity.CENTER);
        this.points.setTextAppearance(context, R.style.TextNormal);
        this.points.setText(points);
        super.addView(this.points);

        if (clickable) {
            this.clickIcon = new ImageView(context);
            this.setWrapWrap(this.clickIcon);
            // setWrapWrap is overridden here: the arrow reuses the points label's params object,
            // so the two share one LayoutParams instance and a change to it affects both.
            this.clickIcon.setLayoutParams(fillwrap);
            this.clickIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.clickable_arrow));
            super.addView(this.clickIcon);
        } else {
            // Rows that are not clickable always get the ally picture from allyResId, with its own
            // params.
            this.allyPicture = new ImageView(context);
            fillwrap = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
            fillwrap.setMargins(margin, margin, margin, margin);
            this.allyPicture.setLayoutParams(fillwrap);
            this.allyPicture.setImageResource(allyResId);
            super.addView(this.allyPicture);
        }

        // linkId is stored as the tag (boxed to Integer) for the listener to read back.
        this.setTag(linkId);
        // A null listener leaves the row without a click handler.
        if (listener != null) {
            this.setOnClickListener(listener);
        }
    }
}
