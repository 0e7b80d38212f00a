/*
 * Builds a map info row with a picture, a vertical block holding a name and an optional points
 * line, and an optional arrow. The link id becomes the row's tag, and the listener is attached to
 * the whole row.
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

public class MapInfoItem extends Item {
    public TextView description;
    public TextView points;
    public ImageView picture;
    public ImageView clickIcon;
    public LinearLayout info;

    public MapInfoItem(Context context, int resid, String text,String points, boolean clickable, int linkId,
            View.OnClickListener listener) {
        super(context);

        LinearLayout.LayoutParams fillfill = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        fillfill.setMargins(margin, margin, margin, margin);
        this.setLayoutParams(fillfill);

        this.picture = new ImageView(context);
       fillfill = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        fillfill.setMargins(margin, margin, margin, margin);
        this.picture.setLayoutParams(fillfill);
        this.picture.setImageResource(resid);
        super.addView(this.picture);

        this.info = new LinearLayout(getContext());
        this.info.setOrientation(LinearLayout.VERTICAL);
        this.info.setGravity(Gravity.CENTER);
        this.setFillFill(this.info);

        this.description = new TextView(context);
        // The description and the points line share this params object with weight 1, so when both
        // are shown they split the block's height.
        fillfill = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
        fillfill.setMargins(0, 0, 0, 0);
        // points must not be null. The value "0" means no points line: the name alone is then
        // centred vertically, while a value such as "125" adds a second line.
        if (points.equals("0")){
        	this.description.setGravity(Gravity.CENTER_VERTICAL);
        }
        this.description.setLayoutParams(fillfill);
        this.description.setTextAppearance(context, R.style.TextNormal);
        this.description.setText(text);
        this.description.setEllipsize(TextUtils.TruncateAt.END);
        this.description.setSingleLine();
        this.info.addView(this.description);

        if (!points.equals("0")) {
            this.points = new TextView(context);
            this.points.setLayoutParams(fillfill);
            this.points.setTextAppearance(context, R.style.TextNormal);
            this.points.setText(points);
            this.info.addView(this.points);
        }
        super.addView(this.info);

        if (clickable) {
            this.clickIcon = new ImageView(context);
            // The arrow keeps its natural size at the row's right end.
            this.setWrapWrap(this.clickIcon);
            this.clickIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.clickable_arrow));
            super.addView(this.clickIcon);
        }
        this.setTag(linkId);
        // The listener is set even when it is null, which leaves the row without a handler.
        this.setOnClickListener(listener);
    }
}
