/*
 * An image view for list icons that sizes itself to a square of the base icon size, with the item
 * element margin on every side. It can be built from a resource id or from an already loaded
 * drawable, and both constructors apply the same layout.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorrefen.lkclientbeta.R;

public class IconView extends ImageView {

	public IconView(final Context context, final int resid) {
		super(context);
		this.setImageResource(resid);
		
		final Integer iconsize 	= context.getResources().getDimensionPixelSize(R.dimen.icon_base_size);
		final Integer margin 	= context.getResources().getDimensionPixelSize(R.dimen.item_element_margin);
		
		// Width and height are both the icon size, so the box is square; a 48 px base size, for
		// example, gives a 48 by 48 box whatever the image's own size.
		final LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(iconsize,iconsize);
		layoutparams.setMargins(margin,margin,margin,margin);
		this.setLayoutParams(layoutparams);
	}

	public IconView(final Context context, final Drawable resid) {
		super(context);
		this.setImageDrawable(resid);
		
		final Integer iconsize 	= context.getResources().getDimensionPixelSize(R.dimen.icon_base_size);
		final Integer margin 	= context.getResources().getDimensionPixelSize(R.dimen.item_element_margin);
		
		final LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(iconsize,iconsize);
		layoutparams.setMargins(margin,margin,margin,margin);
		this.setLayoutParams(layoutparams);
	}	
	
}
