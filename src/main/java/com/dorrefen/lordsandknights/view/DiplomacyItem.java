/*
 * Shows an alliance's picture, its name stretched over the remaining width, and a clickable-arrow
 * icon at the end of the item.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

public class DiplomacyItem extends Item {
	
	public ImageView picture;
	public TextView description;
	public ImageView clickIcon;

	/**
	 * allyPicId is a Drawable that is shown as it is, not a resource id.
	 */
	public DiplomacyItem(Context context, Drawable allyPicId,
			String allianceName) {
		super(context);
		LinearLayout.LayoutParams layoutParams =  new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            layoutParams.setMargins(margin, margin, margin, margin);
        setLayoutParams(layoutParams);
		
            picture =new ImageView(context);
            LinearLayout.LayoutParams pictureParams = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
                pictureParams.setMargins(margin, margin, margin, margin);
            picture.setLayoutParams(pictureParams);
            picture.setImageDrawable(allyPicId);
            super.addView(picture);
            
            description =new TextView(context);
            layoutParams = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT,1f);
                layoutParams.setMargins(margin, margin, margin, margin);
            description.setGravity(Gravity.CENTER_VERTICAL);
    		description.setLayoutParams(layoutParams);
            description.setTextAppearance(context, R.style.TextNormal);
            description.setText(allianceName);
            super.addView(description);
            
	           
            clickIcon =new ImageView(context);
            // Whatever setWrapWrap applies, the following call replaces the icon's LayoutParams
            // with pictureParams, the same object the picture uses, so the two views share sizes
            // and margins.
            setWrapWrap(clickIcon);
    		clickIcon.setLayoutParams(pictureParams);
    		
    		clickIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.clickable_arrow));
    		super.addView(clickIcon);
    		
	}
}
