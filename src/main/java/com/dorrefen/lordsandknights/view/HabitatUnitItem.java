/*
 * Builds the basic row for a unit or resource count: an icon, then a horizontal part with the
 * localized name and the amount. Other views in the package append further children after the
 * description, such as a click arrow.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

/**
 * The Class HabitatUnitItem.
 */

public class HabitatUnitItem extends Item {

	public ImageView picture;

	public LinearLayout description;

	/**
	 * nameID is a string resource id passed to setText(int), and amount is shown as its decimal
	 * string, so 250 becomes "250".
	 */
	public HabitatUnitItem(Context context, int icon, int nameID, int amount) {
		super(context);

		picture = new IconView(context, icon);
		super.addView(picture);

		description = new LinearLayout(getContext());
		description.setOrientation(LinearLayout.HORIZONTAL);
		setFillFill(description);

		TextView name = new TextView(context);
		TextView count = new TextView(context);
		name.setEllipsize(TextUtils.TruncateAt.END);
		name.setTextAppearance(context, R.style.TextNormal);
		name.setGravity(Gravity.CENTER_VERTICAL);
		name.setText(nameID);

		count.setEllipsize(TextUtils.TruncateAt.END);
		count.setTextAppearance(context, R.style.TextNormal);
		count.setGravity(Gravity.CENTER_VERTICAL);
		count.setText(String.valueOf(amount));

		LayoutParams layout;
		// Weight 1 gives the name all the width the count doesn't need, which pushes the count to
		// the right end. The count itself is added with LinearLayout's default params.
		layout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, 1);
		layout.setMargins(0, 0, 0, 0);
		name.setLayoutParams(layout);

		description.addView(name);
		description.addView(count);

		super.addView(description);
	}
}
