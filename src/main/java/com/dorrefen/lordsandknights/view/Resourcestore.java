/*
 * Builds a storage row: an icon, a label from a string resource id, and the current stock against
 * its limit. The three are added left to right, with the label filling the middle and the stock
 * text at its natural width on the right.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

public class Resourcestore extends Item
{

	public Resourcestore(Context context, final Integer amount, final Integer limit, final int text, final int icon) {
		super(context);

		ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		((LinearLayout.LayoutParams)layoutParams).setMargins(margin, margin, margin, margin);
		setLayoutParams(layoutParams);

		final ImageView button = new IconView(context,icon);
				
		super.addView(button);

		TextView description = new TextView(context);
		setFillFill(description);
		description.setGravity(Gravity.CENTER_VERTICAL);
		// Because text is an int, setText treats it as a string resource id.
		description.setText(text);
		
		description.setTextAppearance(context, R.style.TextNormal);
		super.addView(description);

		TextView level = new TextView(context);
		LinearLayout.LayoutParams buildingLevelParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);				
		buildingLevelParam.setMargins(margin, margin, margin, margin);
		level.setGravity(Gravity.CENTER_VERTICAL);
		level.setLayoutParams(buildingLevelParam);
		// Plain concatenation: amount 350 and limit 1000 give 350 / 1000, and a null in either
		// shows the word null instead of throwing.
		level.setText(amount + " / " + limit);
		level.setTextAppearance(context, R.style.TextNormal);
		super.addView(level);
	}

}
