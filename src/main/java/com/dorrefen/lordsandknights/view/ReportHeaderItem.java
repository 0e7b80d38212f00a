/*
 * Builds a report header row: a given drawable on the left and, beside it, a vertical column of
 * two text lines. The upper line is styled TextNormal and the lower keeps the default appearance.
 * The column fills the remaining width through weight 1 and centers its lines; unlike ReportItem,
 * there is no trailing arrow.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

public class ReportHeaderItem extends Item
{

	public ImageView picture;
	public LinearLayout description;

	public ReportHeaderItem(Context context, Drawable imageID, String topText, String bottomText)  {
		super(context);

		ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		((LinearLayout.LayoutParams)layoutParams).setMargins(margin, margin, margin, margin);
		setLayoutParams(layoutParams);

		picture = new ImageView(context);
		LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);				
		buttonParam.setMargins(margin, margin, margin, margin);
		picture.setLayoutParams(buttonParam);
		picture.setImageDrawable(imageID);
		super.addView(picture);

		// description is a container, not text: topText and bottomText go into it as two TextViews
		// stacked top to bottom.
		description = new LinearLayout(getContext());
		description.setOrientation(LinearLayout.VERTICAL);
		description.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams descriptionParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, (float) 1.0);				
		descriptionParam.setMargins(margin, margin, margin, margin);
		description.setLayoutParams(descriptionParam);

		//TextView
		TextView textView1 = new TextView(context);
		textView1.setTextAppearance(context, R.style.TextNormal);
		textView1.setText(topText);
		description.addView(textView1);

		//TextView
		TextView textView2 = new TextView(context);
		// No text appearance is applied, so the lower line keeps the TextView default style, which
		// sets it apart from the top line.
		textView2.setText(bottomText);
		description.addView(textView2);

		super.addView(description);
	}
}
