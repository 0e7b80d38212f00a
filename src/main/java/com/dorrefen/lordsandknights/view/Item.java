/*
 * Base for list rows: a horizontal, vertically centred LinearLayout whose constructor reads the
 * icon size, padding and element margin from resources. Subclasses call super first, then use the
 * helper methods to give each child LinearLayout params with the shared margin, and add the
 * children as columns. Setting a click listener also gives the row a pressed-state background.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.dorrefen.lkclientbeta.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Abstract class for view objects that are meant to be item in lists.
 */
public abstract class Item extends LinearLayout {
	/**
	 * All three stay -1 until the constructor body runs, so subclasses should read them only after
	 * super(context) returns.
	 */
	protected int margin 			= -1;
	protected int minimumItemHeight	= -1;
	protected int iconsize			= -1;
	
	public Item(final Context context) {
		super(context);
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		
		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(l);
		
		final int additionalitemsize = context.getResources().getDimensionPixelSize(R.dimen.icon_additionaloffset_size);
		
		this.iconsize = context.getResources().getDimensionPixelSize(R.dimen.icon_base_size);
		// The minimum height leaves room around the icon; for example, a 48 px icon plus a 16 px
		// offset gives a row at least 64 px tall.
		this.minimumItemHeight = this.iconsize + additionalitemsize;
		this.setMinimumHeight(minimumItemHeight);
		
		final Integer padding = context.getResources().getDimensionPixelSize(R.dimen.item_padding);
		// Padding is only horizontal; vertical space comes from the minimum height and the child
		// margins.
		this.setPadding(padding, 0, padding, 0);
		
		this.margin = context.getResources().getDimensionPixelSize(R.dimen.item_element_margin);
	}
	
	protected final void setFillWrap(final View view) {
		// Weight 1 makes the view absorb the width left over by its siblings.
		LinearLayout.LayoutParams layoutparams	= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0F);
		layoutparams.setMargins(this.margin,this.margin,this.margin,this.margin);
		view.setLayoutParams(layoutparams);		
	}

	protected final void setWrapWrap(final View view) {
		LinearLayout.LayoutParams layoutparams	= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutparams.setMargins(this.margin,this.margin,this.margin,this.margin);
		view.setLayoutParams(layoutparams);
	}	
	
	protected final void setFillFill(final View view) {
		LinearLayout.LayoutParams layoutparams	= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0F);
		layoutparams.setMargins(this.margin,this.margin,this.margin,this.margin);
		view.setLayoutParams(layoutparams);
	}

	protected final void setWrapFill(final View view) {
		final LinearLayout.LayoutParams layoutparams= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		layoutparams.setMargins(this.margin,this.margin,this.margin,this.margin);
		view.setLayoutParams(layoutparams);
	}
	
	/**
	 * Clickable items get a background selector.
	 */
	@Override
	public void setOnClickListener(final OnClickListener l) {
		super.setOnClickListener(l);
		this.setBackgroundResource(R.drawable.ui_selector);
	}

	protected String format(final Date date) {
		// Builds a new formatter on every call, using the default locale and time zone, and gives
		// a two-digit day, month and year followed by 24-hour time.
		return new SimpleDateFormat("dd.MM.yy HH:mm").format(date);
	}
}
