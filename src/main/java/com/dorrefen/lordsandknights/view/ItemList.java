/*
 * A bordered vertical list that inserts a thin divider view before every child except the first.
 * Items added with addItem also pass through the overriding addView, because the framework's
 * one-argument addView forwards with index -1, so they get dividers too. Only addItem calls are
 * counted.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dorrefen.lkclientbeta.R;

/**
 * Could be used to display lists.
 * ItemLists contain item objects (@class Item).
 */
public class ItemList extends LinearLayout {
	private int numberOfItems = 0;
	
	/**
	 * Used for inflation; unlike the other constructor, it sets no border, margins or orientation
	 * from code.
	 */
	public ItemList(Context context, AttributeSet attrs) {
		super(context,attrs);
		
	}
	
	public ItemList(final Context context) {
		super(context);
		LayoutParams layoutparams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		layoutparams.setMargins(5, 5, 5, 5);
		this.setLayoutParams(layoutparams);
		this.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ui_border));
		this.setOrientation(LinearLayout.VERTICAL);
	}
	
	public final void addItem(final Item item) {
		super.addView(item);
		numberOfItems++;
	}
	
	@Override
	public void addView(final View view, final int index) {
		if (super.getChildCount()>0) {
			final View delimeter = new View(this.getContext());
			final Float bordersize = this.getResources().getDimension(R.dimen.ui_border);
			final LayoutParams layoutparams = new LayoutParams(LayoutParams.FILL_PARENT,Math.round(bordersize));
			delimeter.setBackgroundResource(R.color.ui_border);
			delimeter.setLayoutParams(layoutparams);
			// Index FILL_PARENT is -1, which appends the divider at the end; the view is then
			// placed at the requested index.
			super.addView(delimeter,LayoutParams.FILL_PARENT);
		}		
		super.addView(view,index);
	}
	
	public void addViewWithTransparentDivider(final View view, final int index) {
		if (super.getChildCount()>0) {
			final View delimeter = new View(this.getContext());
			final Float bordersize = this.getResources().getDimension(R.dimen.ui_border);
			final LayoutParams layoutparams = new LayoutParams(LayoutParams.FILL_PARENT,Math.round(bordersize));
			delimeter.setBackgroundResource(R.color.transparent);
			delimeter.setLayoutParams(layoutparams);
			super.addView(delimeter,LayoutParams.FILL_PARENT);
		}		
		super.addView(view,index);	

	}
	
	/**
	 * Counts addItem calls only, not dividers or views added directly through addView.
	 */
	public int getSize() {
		return numberOfItems;
	}
}
