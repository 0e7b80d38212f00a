/*
 * Builds a report row made of a drawable, a vertical two-line text block and a trailing
 * clickable_arrow icon, added left to right. setWrapWrap and setFillFill from the parent class are
 * called on the children. For the picture and the arrow, the later setLayoutParams call replaces
 * whatever params setWrapWrap gave them.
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

public class ReportItem extends Item
{

	public ImageView picture;
	public LinearLayout description;
	public ImageView clickIcon;

	public ReportItem(Context context, Drawable imageID, String topText, String bottomText)  {
		super(context);

		ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		((LinearLayout.LayoutParams)layoutParams).setMargins(margin, margin, margin, margin);
		setLayoutParams(layoutParams);

		picture = new ImageView(context);
		setWrapWrap(picture);

		LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);				
		buttonParam.setMargins(margin, margin, margin, margin);
		picture.setLayoutParams(buttonParam);
		picture.setImageDrawable(imageID);

		super.addView(picture);

		description = new LinearLayout(getContext());
		description.setOrientation(LinearLayout.VERTICAL);
		description.setGravity(Gravity.CENTER);

		// description gets no explicit params here, so its size comes from setFillFill alone,
		// unlike ReportHeaderItem, which gives it weight 1 and margins.
		setFillFill(description);

		//TextView
		TextView textView1 = new TextView(context);
		textView1.setTextAppearance(context, R.style.TextNormal);
		textView1.setText(topText);
		description.addView(textView1);

		//TextView
		TextView textView2 = new TextView(context);
		textView2.setText(bottomText);
		description.addView(textView2);

		super.addView(description);

		clickIcon = new ImageView(context);
		setWrapWrap(clickIcon);
		// The arrow reuses the picture's params object, so both have wrap width, full height and
		// the same margins.
		clickIcon.setLayoutParams(buttonParam);
		clickIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.clickable_arrow));
		super.addView(clickIcon);
	}

}
