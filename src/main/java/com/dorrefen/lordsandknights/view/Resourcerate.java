/*
 * Builds a row for a resource production rate: an icon, a label from a string resource id and a
 * rate text, added left to right. The label fills the middle through setFillFill, and the rate
 * sits at the end at its natural width.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

public class Resourcerate extends Item
{

	public Resourcerate(Context context, final Integer amount, final int text, final int icon) {
		super(context);

		ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		((LinearLayout.LayoutParams)layoutParams).setMargins(margin, margin, margin, margin);
		setLayoutParams(layoutParams);

		final ImageView button = new IconView(context,icon);
				
		super.addView(button);

		TextView description = new TextView(context);
		setFillFill(description);
		description.setGravity(Gravity.CENTER_VERTICAL);
		// text is an int, so this is the string-resource overload of setText, not a literal
		// number.
		description.setText(text);
		
		description.setTextAppearance(context, R.style.TextNormal);
		super.addView(description);
		
		TextView level = new TextView(context);
		LinearLayout.LayoutParams levelParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);				
		levelParam.setMargins(margin, margin, margin, margin);
		level.setGravity(Gravity.CENTER_VERTICAL);
		level.setLayoutParams(levelParam);
		// Plain concatenation: an amount of 120 gives +120/h, and a null amount gives +null/h
		// instead of throwing.
		level.setText("+" + amount + "/h");
		level.setTextAppearance(context, R.style.TextNormal);
		super.addView(level);
	}

}
