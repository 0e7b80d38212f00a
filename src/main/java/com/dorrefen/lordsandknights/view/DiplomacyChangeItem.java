/*
 * Shows an alliance's picture and name, and when selectedGroup is true it adds a confirmation icon
 * after the name to mark that entry as the chosen one.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

public class DiplomacyChangeItem extends Item
{
	public ImageView picture;
	public TextView description;
	public ImageView action;
	
	/**
	 * allyPicId must be a drawable resource id. When selectedGroup is false, action stays null.
	 */
	public DiplomacyChangeItem(Context context, int allyPicId,String allianceName, boolean selectedGroup)
	{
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
            picture.setImageResource(allyPicId);
            super.addView(picture);
            
            description =new TextView(context);
            layoutParams = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT,1f);
                layoutParams.setMargins(margin, margin, margin, margin);
            description.setGravity(Gravity.CENTER_VERTICAL);
    		description.setLayoutParams(layoutParams);
            description.setTextAppearance(context, R.style.TextNormal);
            description.setText(allianceName);
            super.addView(description);
            
            if (selectedGroup)
    		{
	            action =new ImageView(context);
	    		// The same LayoutParams object is shared with picture, so a change to it through
	    		// either view changes both views' sizes and margins.
	    		action.setLayoutParams(pictureParams);
	    		action.setImageResource(R.drawable.confirmation_icon);
	    		super.addView(action);
    		}
           
            
	}
}
