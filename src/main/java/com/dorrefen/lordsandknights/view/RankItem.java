/*
 * Builds a ranking row with a vertical block of a coloured, single-line rank name over a message
 * text, followed by a clickable-looking arrow. No click handler is attached here.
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
 * Row with a coloured rank title, a message line and a trailing arrow.
 */
public class RankItem extends Item {

    public LinearLayout description;
    public ImageView clickIcon;

    /**
     * Constructor
     *
     * @param context
     */
    public RankItem(Context context, String rank, String msg, int color) {

        super(context);

        // Container Params for Parent
        LayoutParams contrainerParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        contrainerParams.setMargins(margin, margin, margin, margin);
        this.setLayoutParams(contrainerParams);

        // Params for right arrow
        LayoutParams paramsPicture = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        paramsPicture.setMargins(margin, margin, margin, margin);

        // Setup description panel.
        description = new LinearLayout(getContext());
        description.setOrientation(LinearLayout.VERTICAL);
        description.setGravity(Gravity.CENTER);
        this.setFillFill(description);

        TextView rankTextView = new TextView(context);
        rankTextView.setTextAppearance(context, R.style.TextNormal);
        // color is passed as a packed colour int and overrides the colour that the TextNormal
        // appearance applied just before.
        rankTextView.setTextColor(color);
        rankTextView.setSingleLine(true);
        // The single-line mode with an end ellipsis cuts long rank names instead of wrapping them.
        rankTextView.setEllipsize(TextUtils.TruncateAt.END);
        rankTextView.setText(rank);
        description.addView(rankTextView);

        TextView mdescription = new TextView(context);
        // The message gets no text appearance, so it uses the TextView's default style.
        mdescription.setText(msg);
        description.addView(mdescription);
        super.addView(description);

        // Setup the Icon.
        clickIcon = new ImageView(context);
        setWrapWrap(clickIcon);
        // The arrow uses wrap-content width and fill-parent height, so it sits at the end of the
        // row after the description block.
        clickIcon.setLayoutParams(paramsPicture);
        clickIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.clickable_arrow));
        super.addView(clickIcon);
    }
}
