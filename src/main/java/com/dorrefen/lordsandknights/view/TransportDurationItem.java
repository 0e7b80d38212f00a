/*
 * Builds a row for a transport's travel time: a duration icon, a label, and a time text on the
 * right. Only the time changes afterwards: updateTime rewrites the right-hand text without
 * rebuilding the row.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

public class TransportDurationItem extends Item
{

	private ImageView picture;
	private TextView description;
	/**
	 * Holds the right-hand time text, the only view that updateTime replaces.
	 */
	private TextView capacity;

	/**
	 * durationString becomes the middle label and time the right-hand value, so the argument order
	 * is the reverse of the display order.
	 */
	public TransportDurationItem(Context context, String time, String durationString) 
	{
		super(context);
		
		LayoutParams p=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		p.setMargins(margin, margin, margin, margin);
		setLayoutParams(p);
		
		picture=new IconView(context,R.drawable.duration);
		setWrapWrap(picture);
		super.addView(picture);
		
		description=new TextView(context);
		setFillFill(description);		
		description.setGravity(Gravity.CENTER_VERTICAL);
		description.setText(durationString);
		description.setTextAppearance(context, R.style.TextNormal);
		super.addView(description);

		capacity=new TextView(context);
		LinearLayout.LayoutParams amountParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);				
		amountParam.setMargins(margin, margin, margin, margin);
		capacity.setGravity(Gravity.CENTER_VERTICAL);
		capacity.setLayoutParams(amountParam);
		capacity.setText(time);
		capacity.setTextAppearance(context, R.style.TextNormal);
		super.addView(capacity);
	}
	
	/**
	 * Changes a TextView, so as with any Android view it must be called on the UI thread.
	 */
	public void updateTime(String time)
	{
		capacity.setText(time);
	}

}
