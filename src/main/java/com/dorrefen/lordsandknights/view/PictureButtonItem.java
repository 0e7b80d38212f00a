/*
 * Builds a clickable row from an image resource and a caption. The caption is centred in the space
 * left beside the picture, and a click listener is attached only when one is given.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

/**
 * Row combining a picture with a centred caption, used as a button.
 */
public class PictureButtonItem extends Item {

	public ImageView picture;
    public TextView description;
    
	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public PictureButtonItem(Context context, int id, String caption, OnClickListener actionHandler) {
	         super(context);
	 
	         //Scale parent.
	         LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	         params.setMargins(margin, margin, margin, margin);
	         this.setLayoutParams(params);
	 
	         LayoutParams paramsPicture = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
	         paramsPicture.setMargins(margin, margin, margin, margin);
	         picture = new ImageView(context);
	         picture.setLayoutParams(paramsPicture);
	         picture.setImageResource(id);
	         super.addView(picture);
	         
	         // Weight 1.0 makes the caption fill all the width the picture leaves free.
	         LayoutParams paramsDescription = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1.0f);
	         paramsDescription.setMargins(margin, margin, margin, margin);
	         description = new TextView(context);
	         description.setGravity(Gravity.CENTER);
	         description.setLayoutParams(paramsDescription);
	         description.setTextAppearance(context, R.style.TextNormal);
	         description.setText(caption);
	         super.addView(description);
	         
	         // With a null handler, setOnClickListener is skipped, so the row keeps whatever click
	         // behaviour the Item base gives it.
	         if (actionHandler != null) super.setOnClickListener(actionHandler);
	 }
}
