/*
 * A vertical list like the bordered one but with no background and no dividers; addView simply
 * forwards to the framework, so items sit directly against each other.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Could be used to display lists.
 * ItemLists contain item objects (@class Item).
 */
public class ItemListWithoutBorder extends LinearLayout {
	/**
	 * Incremented only by addItem, so views added through addView are not counted by getSize.
	 */
	private int numberOfItems = 0;
	
	/**
	 * Used for inflation; margins and orientation are left to the layout attributes.
	 */
	public ItemListWithoutBorder(Context context, AttributeSet attrs) {
		super(context,attrs);
		
	}
	
	public ItemListWithoutBorder(final Context context) {
		super(context);
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		layoutparams.setMargins(0,0,0,0);
		this.setLayoutParams(layoutparams);
		this.setOrientation(LinearLayout.VERTICAL);
	}
	
	public final void addItem(final Item item) {
		super.addView(item);
		numberOfItems++;
	}
	
	@Override
	public void addView(final View view, final int index) {		
		super.addView(view,index);
	}
	
	public int getSize() {
		return numberOfItems;
	}



}
