/*
 * Base RelativeLayout for list rows: the constructor makes the row full width and as tall as its
 * content, pads every side with the item_padding dimension and reads item_element_margin into
 * margin for subclasses. Attaching a click listener also gives the row a selector background, and
 * format turns a Date into a short timestamp.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorrefen.lkclientbeta.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class RelativeItem extends RelativeLayout
{

	/**
	 * Holds -1 only until the constructor runs; after that it is the item_element_margin dimension
	 * in pixels.
	 */
	protected int margin=-1;

	public RelativeItem(Context context) {
		super(context);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);

		Integer padding=context.getResources().getDimensionPixelSize(R.dimen.item_padding);
		setPadding(padding, padding, padding, padding);

		margin=context.getResources().getDimensionPixelSize(R.dimen.item_element_margin);
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		super.setOnClickListener(listener);
		// The selector background is set only here, so a row that never gets a listener keeps its
		// default background.
		setBackgroundResource(R.drawable.ui_selector);
	}

	/**
	 * Pattern is two-digit day, month and year joined by dots, then 24-hour hours and minutes; a
	 * new formatter is built on every call.
	 */
	protected String format(Date datetime) {
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yy HH:mm");
		return formatter.format(datetime);
	}

}
