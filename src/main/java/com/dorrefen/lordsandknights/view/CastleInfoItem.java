/*
 * Builds a castle row: an image, a vertical block with the castle name and a second text line, and
 * an optional trailing icon. The name is single-line and cut with an ellipsis at the end, so a
 * long name never wraps onto the points line. Passing -10 as the clickIcon argument leaves out the
 * trailing icon and leaves the clickIcon field null. Any other value is used as a drawable
 * resource id.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

/**
 * A CastleInfoItem is a LinearLayout consisting of
 * a picture on the left, with a name and points of the castle, plus an optional icon
 * next to it.
 */
public class CastleInfoItem extends Item {
    public ImageView picture;
    public LinearLayout info;
    public TextView description;
    public TextView points;
    public ImageView clickIcon;

    public CastleInfoItem(Context context, int id, String castlename, String text2, int clickIcon) {
        super(context);
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        lp.setMargins(margin, margin, margin, margin);
        this.setLayoutParams(lp);

        // Picture
        picture = new ImageView(context);

        // The picture wraps its width and fills the row height, with the inherited margin on every
        // side.
        LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.FILL_PARENT);
        param.setMargins(margin, margin, margin, margin);
        picture.setLayoutParams(param);
        picture.setImageResource(id);
        super.addView(picture);
        // Description
        info = new LinearLayout(getContext());
        info.setOrientation(LinearLayout.VERTICAL);
        info.setGravity(Gravity.CENTER);
        setFillFill(info);

        description = new TextView(context);

        param = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT, 1);
        param.setMargins(0, 0, 0, 0);
        description.setLayoutParams(param);
        description.setTextAppearance(context, R.style.TextNormal);
        description.setText(castlename);
        description.setEllipsize(TextUtils.TruncateAt.END);
        description.setSingleLine();
        info.addView(description);
        // Points
        points = new TextView(context);
        // The points line reuses the name's weight-1 params, so the two lines split the block's
        // height equally.
        points.setLayoutParams(param);
        points.setTextAppearance(context, R.style.TextNormal);
        points.setText(text2);
        info.addView(points);
        // Add description
        super.addView(info);
        // Action
        if (clickIcon != -10) {
            // The field is qualified with this because the constructor parameter of the same name
            // holds the resource id, not the view.
            this.clickIcon = new ImageView(context);
            param = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.FILL_PARENT);
            param.setMargins(margin, margin, margin, margin);
            this.clickIcon.setLayoutParams(param);
            this.clickIcon.setImageResource(clickIcon);
            super.addView(this.clickIcon);
        }
    }
}
