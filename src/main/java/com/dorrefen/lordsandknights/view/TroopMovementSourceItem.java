/*
 * Builds a row naming the habitat a troop movement starts from: a fixed castle icon followed by
 * the habitat name, which fills the rest of the row and is centered vertically.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

public class TroopMovementSourceItem extends Item
{
    public ImageView picture;
    public TextView description;

    public TroopMovementSourceItem(Context context, String sourcehabitatname) {
        super(context);

        final ImageView button = new ImageView(context);

        setWrapFill(button);

        // Every source row gets the same castle drawable, whatever the habitat.
        int imageID = R.drawable.buttoncastle;
        button.setImageResource(imageID);
        super.addView(button);

        description = new TextView(context);

        setFillFill(description);
        
        // The name is shown as given; a null string leaves the label empty, as TextView shows null
        // as empty text.
        description.setText(sourcehabitatname);
        description.setTextAppearance(context, R.style.TextNormal);
        description.setGravity(Gravity.CENTER_VERTICAL);
        super.addView(description);
    }

}
