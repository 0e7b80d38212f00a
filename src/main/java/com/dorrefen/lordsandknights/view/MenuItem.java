/*
 * Builds one menu row from a label text and a value text. A trailing arrow icon and the row's
 * click listener are added only when the caller asks for them and the value allows it. The row's
 * layout parameters and children are all set up in the constructor, and no method changes them
 * afterwards.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

/**
 * Row with the label on the left and the value on the right, and an optional arrow that makes the
 * row clickable.
 */
public class MenuItem extends Item {

	private TextView description;
	private TextView capacity; 
	private ImageView clickIcon;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public MenuItem(Context context, String menueitem, String menuevalue, boolean actionimg, OnClickListener actionHandler, int num) {
	         super(context);
	         
	         LayoutParams baseParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	         baseParams.setMargins(margin, margin, margin, margin);
	         this.setLayoutParams(baseParams);
	 
	         //Setup description panel.
	         LayoutParams paramsPicture = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1.0f);
	         paramsPicture.setMargins(margin, margin, margin, margin);
	         description = new TextView(context);
	         description.setLayoutParams(paramsPicture);
	         description.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
	         description.setText(menueitem);
	         description.setTextAppearance(context, R.style.TextNormal);
	         super.addView(description);
	         
	         //Setup the value label.
	         LayoutParams paramsIcon = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 0.0f);
	         paramsIcon.setMargins(margin, margin, margin, margin);
	         capacity = new TextView(context);
	         capacity.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
	         capacity.setLayoutParams(paramsIcon);
	         capacity.setText(menuevalue);
	         capacity.setTextAppearance(context, R.style.TextNormal);
	         super.addView(capacity);
	         
	         OnClickListener actiontrigger;
	         if (actionimg) {
	        	 // The arrow and listener appear when num is 3 or the value is anything but "0".
	        	 // For example, actionimg true, num 2 and value "0" gives a plain, non-clickable
	        	 // row. With actionimg true and num not 3, menuevalue must be non-null or equals
	        	 // throws.
	        	 if ((num == 3) || (!menuevalue.equals("0"))) {
		        	 //Setup the action image.
		        	 clickIcon = new ImageView(context);
		        	 setWrapWrap(clickIcon);
		        	 clickIcon.setLayoutParams(paramsIcon);
		        	 clickIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.clickable_arrow));
		        	 super.addView(clickIcon);
		        	 // The listener goes on the whole row, not on the arrow, so a tap anywhere in
		        	 // the row triggers actionHandler.
		        	 actiontrigger = actionHandler;
		        	 super.setOnClickListener(actiontrigger);
	        	 }
	         }
	 }
}
