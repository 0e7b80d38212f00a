/*
 * A full-width text view styled as a headline and given layout params for placement inside a
 * LinearLayout; its text style and spacing all come from resources read in the constructor.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

public class Headline extends TextView {
	
	public Headline(final Context context, final String content) {
		super(context);
		this.setText(content);
		this.setTextAppearance(context, R.style.Headline);
		final LinearLayout.LayoutParams layoutparam = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		final int topmargin = context.getResources().getDimensionPixelSize(R.dimen.headline_top_margin);
		final int leftmargin = context.getResources().getDimensionPixelSize(R.dimen.headline_left_margin);
		final int bottommargin = context.getResources().getDimensionPixelSize(R.dimen.item_element_margin);
		// setMargins takes left, top, right, bottom, so the right and bottom edges both get the
		// item element margin.
		layoutparam.setMargins(leftmargin, topmargin, bottommargin, bottommargin);
		this.setLayoutParams(layoutparam);
	}
}
