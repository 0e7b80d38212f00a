/*
 * Shows one permission name as a row, with a tick icon at the right end of the text when the
 * permission is marked.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

/**
 * Row showing a permission label and an optional tick.
 */
public class PermissionItem extends Item {
	
	public TextView description;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public PermissionItem(Context context, String permission, boolean marked) {
	         super(context);
	         
	         
	         //Scale parent.
	         LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	         params.setMargins(margin, margin, margin, margin);
	         this.setLayoutParams(params);
	 
	         
	         //Setup description panel.
	         LayoutParams paramsPicture = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1.0f);
	         paramsPicture.setMargins(margin, margin, margin, margin);
	         description = new TextView(context);
	         description.setGravity(Gravity.CENTER_VERTICAL);
	         description.setLayoutParams(paramsPicture);
	         description.setTextAppearance(context, R.style.TextNormal);
	         description.setText(permission);
	         // The tick drawable is loaded even when marked is false and then goes unused.
	         Drawable cornertick = context.getResources().getDrawable(R.drawable.confirmation_icon);
	         // setCompoundDrawablesWithIntrinsicBounds puts the tick after the text at its natural
	         // size. The four arguments are left, top, right and bottom.
	         if (marked) description.setCompoundDrawablesWithIntrinsicBounds(null, null, cornertick, null);
	         super.addView(description);
	 }
	
}
