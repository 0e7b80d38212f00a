/*
 * Builds a row for a player link with the fixed player icon followed by a caption. No click
 * handler is set here, so the caller must attach one on the returned view.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

/**
 * Row with the player button icon and a caption.
 */
public class PlayerLinkItem extends Item {

	public ImageView picture;
    public TextView description;
    
	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public PlayerLinkItem(Context context, String caption) {
	         super(context);
	 
	         //Scale parent.
	         LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	         params.setMargins(margin, margin, margin, margin);
	         this.setLayoutParams(params);
	 
	         LayoutParams paramsPicture = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
	         paramsPicture.setMargins(margin, margin, margin, margin);
	         picture = new ImageView(context);
	         picture.setLayoutParams(paramsPicture);
	         picture.setImageResource(R.drawable.buttonplayer);
	         super.addView(picture);
	         
	         // Weight 1.0 lets the caption take the rest of the row after the icon.
	         LayoutParams paramsDescription = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1.0f);
	         paramsDescription.setMargins(margin, margin, margin, margin);
	         description = new TextView(context);
	         description.setGravity(Gravity.CENTER_VERTICAL);
	         description.setLayoutParams(paramsDescription);
	         description.setTextAppearance(context, R.style.TextNormal);
	         description.setText(caption);
	         super.addView(description);
	         
	 }
	
}
