/*
 * Builds a list row for one habitat. It shows the supplied icon, then a vertical column with the
 * habitat's display name and its coordinate string, and, when showAction is true, a confirmation
 * icon at the end. The name comes from HabitatUtils and the coordinates from the habitat itself.
 * action stays null when showAction is false, so callers must check it before use.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.utils.HabitatUtils;

/**
 * The Class HabitatListItem.
 */

public class HabitatListItem extends Item {

	/** The action. */
	public ImageView action;

	/** The picture. */
	public ImageView picture;

	/** The description. */
	public LinearLayout description;

	/**
	 * Instantiates a new habitat list item.
	 *
	 * @param context the context
	 * @param habitat the habitat
	 * @param showAction the show action
	 * @param habitatIcon the habitat icon
	 */
	public HabitatListItem(final Context context, final BKServerHabitat habitat, boolean showAction,
	                       final Drawable habitatIcon) {
		super(context);
		IconView habitatIconView = new IconView(context, habitatIcon);
		this.picture = habitatIconView;
		super.addView(picture);

		description = new LinearLayout(this.getContext());
		description.setOrientation(LinearLayout.VERTICAL);
		setFillFill(description);

		TextView name = new TextView(context);
		name.setEllipsize(TextUtils.TruncateAt.END);
		// A single line plus end ellipsis cuts a long name short with an ellipsis instead of
		// wrapping it.
		name.setSingleLine();
		name.setTextAppearance(context, R.style.TextNormal);
		name.setText(HabitatUtils.getHabitatName(habitat, context));

		LayoutParams layout;
		layout = new LinearLayout.LayoutParams(
		    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
		layout.setMargins(0, 0, 0, 0);
		name.setLayoutParams(layout);
		description.addView(name);

		TextView location = new TextView(context);
		// This reuses the name's weight-1 params, so the column shares its height between the two
		// lines.
		location.setLayoutParams(layout);
		location.setEllipsize(TextUtils.TruncateAt.END);
		location.setTextAppearance(context, R.style.TextNormal);
		location.setText(habitat.getCoordinatesString());
		description.addView(location);

		super.addView(description);

		if (showAction) {
			layout = new LinearLayout.LayoutParams(
			    LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			Integer size = context.getResources().getDimensionPixelSize(R.dimen.icon_base_size);
			// Inside this block the action icon's margins come from this local value, read from
			// the item_element_margin dimension.
			Integer margin = context.getResources().getDimensionPixelSize(R.dimen.item_element_margin);
			layout.setMargins(margin, margin, margin, margin);

			action = new ImageView(context);
			action.setImageResource(R.drawable.confirmation_icon);
			action.setLayoutParams(layout);
			// A minimum height of icon_base_size pixels keeps the icon at least that tall even in
			// a short row.
			action.setMinimumHeight(size);
			super.addView(action);
		}
	}
}
