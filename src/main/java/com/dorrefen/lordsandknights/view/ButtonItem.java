/*
 * Renders a full-width row whose only child is a text label centred both ways. The label has
 * weight 1, so it spans the row's width, and the row wraps its height to the text.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

public class ButtonItem extends Item {
	
    public TextView content;

	public ButtonItem(Context context, String buttonText) {
		super(context);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(margin, margin, margin, margin);
		this.setLayoutParams(lp);
		// Content
		content = new TextView(context);
		LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		param.setMargins(margin, margin, margin, margin);
		content.setLayoutParams(param);
		content.setTextAppearance(context, R.style.TextNormal);
		content.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		content.setText(buttonText);
		super.addView(content);
	}
}
