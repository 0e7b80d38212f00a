/*
 * Stacks an image above a single-line caption in small black text, centred horizontally, as a
 * compact labelled icon. The caption can be replaced later through setText, which also requests a
 * fresh layout.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

public class Captionimage extends LinearLayout {
	
	TextView description;

	public Captionimage(Context context, int imageId, String caption) {
		super(context);
		
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp.setMargins(0, 0, 0, 0);
		this.setLayoutParams(lp);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		// Captionimage
		ImageView picture = new ImageView(context);
		picture.setImageResource(imageId);
		// Weights 3 and 1 divide any spare vertical space between the image and the caption.
		LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 3);
		picture.setLayoutParams(param);
		super.addView(picture);
		
		// Description
		description = new TextView(context);
		param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		description.setLayoutParams(param);
		description.setText(caption);
		description.setSingleLine();
		description.setTextAppearance(context, R.style.TextSmallBlack);
		super.addView(description);
		
	}

	public void setText(String string) {
		this.description.setText(string);
		// forceLayout marks the view for re-measuring, so a caption of a different length is laid
		// out at its new size on the next layout pass.
		this.description.forceLayout();
	}

}
