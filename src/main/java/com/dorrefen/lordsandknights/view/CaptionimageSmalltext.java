/*
 * Stacks an image above a single-line caption in the smaller black text style, with everything
 * centred. Unlike Captionimage, it keeps no reference to the caption, so the text is fixed once
 * the view is built.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

public class CaptionimageSmalltext extends LinearLayout {

	public CaptionimageSmalltext(Context context, int imageId, String caption) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		// Captionimage
		ImageView picture = new ImageView(context);
		picture.setImageResource(imageId);
		LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, 1);
		picture.setLayoutParams(param);
		super.addView(picture);

		// Description
		TextView description = new TextView(context);
		// Weights 1 and 5 set how the image and the caption share the column's vertical space.
		param = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.FILL_PARENT, 5);
		description.setLayoutParams(param);
		description.setText(caption);
		description.setSingleLine();
		description.setTextAppearance(context, R.style.TextSmallerBlack);

		super.addView(description);

	}

}
