/*
 * Builds one horizontal row for a knowledge, unit, building or modifier object. The row holds an
 * optional icon, the object's localized name and, for buildings only, the level. The constructor
 * first calls setStrings to fill name and value, then getImageId to pick the icon, and the views
 * built afterwards read the fields these set. Both methods dispatch on a substring of the runtime
 * class name. An object of any other class leaves name empty and gets no icon, so only a blank
 * description is shown.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.helper.ResourcesHelper;
import com.dorrefen.lordsandknights.helper.UnitUtils;
import com.dorrefen.lordsandknights.model.cached.BKServerBuilding;
import com.dorrefen.lordsandknights.model.cached.BKServerKnowledge;
import com.dorrefen.lordsandknights.model.cached.BKServerModifier;
import com.dorrefen.lordsandknights.model.cached.BKServerUnit;

/**
 * The Class EnableItem.
 */

public class EnableItem extends Item {

	/** The helper. */
	private ResourcesHelper helper = new ResourcesHelper();

	/** The value. */
	private String value = "";

	/** The context. */
	private Context context;

	/** The name. */
	private String name = "";

	/** The picture. */
	public ImageView picture;

	/** The description. */
	public TextView description;

	/** The count. */
	public TextView count;

	/**
	 * Instantiates a new enable item.
	 * 
	 * @param context
	 *            the context
	 * @param element
	 *            the element
	 */
	public EnableItem(Context context, Object element) {
		super(context);

		// context must be stored before setStrings runs, because setStrings resolves string
		// resources through it.
		this.context = context;

		// This must run before the description and count views are built, since they read name and
		// value.
		this.setStrings(element);

		LayoutParams layout;
		layout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		layout.setMargins(margin, margin, margin, margin);
		setLayoutParams(layout);

		picture = new ImageView(context);
		layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.FILL_PARENT);
		layout.setMargins(margin, margin, margin, margin);
		picture.setLayoutParams(layout);
		int imageResId = this.getImageId(element);
		// -1 means getImageId found no icon, as for modifiers and unmatched classes. The ImageView
		// is then created but never added, so picture is non-null yet not shown.
		if (imageResId != -1) {
			picture.setImageResource(imageResId);
			super.addView(picture);
		}

		description = new TextView(context);
		layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.FILL_PARENT, 1);
		layout.setMargins(margin, margin, margin, margin);
		description.setGravity(Gravity.CENTER_VERTICAL);
		description.setLayoutParams(layout);
		description.setTextAppearance(context, R.style.TextNormal);
		description.setText(this.name);
		super.addView(description);

		// value is non-empty only for buildings, so count stays null for every other element type.
		if (!this.value.equals("")) {
			count = new TextView(context);
			layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.FILL_PARENT);
			layout.setMargins(margin, margin, margin, margin);
			count.setLayoutParams(layout);
			count.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			count.setTextAppearance(context, R.style.TextNormal);
			count.setText(this.value);
			super.addView(count);
		}
	}

	/**
	 * Fills name, and for buildings also value, by matching the fully qualified class name against
	 * fixed substrings; indexOf > -1 means the substring appears anywhere in it. Knowledge and
	 * buildings resolve their string through ResourcesHelper by their order, units through
	 * UnitUtils by unit type, and modifiers by identifier.
	 */
	private void setStrings(Object element) {
		String class_name = element.getClass().getName();
		if (class_name.indexOf("BKServerKnowledge") > -1) {
			this.name = context.getString(helper.getResourceID(
					ResourcesHelper.KNOWLEDGE_STRING,
					((BKServerKnowledge) element).getOrder()));
		} else if (class_name.indexOf("BKServerUnit") > -1) {
			UnitUtils.UnitResources ur = UnitUtils.getResources(UnitUtils
					.getType((BKServerUnit) element));
			this.name = context.getString(ur.name);

		} else if (class_name.indexOf("BKServerBuilding") > -1) {
			this.name = context.getString(helper.getResourceID(
					ResourcesHelper.BUILDING_STRING,
					((BKServerBuilding) element).getOrder()));
			// For example, a building whose getLevel returns 3 gets value "3", which then appears
			// in the count column.
			Integer level = new Integer(((BKServerBuilding) element).getLevel());
			this.value = level.toString();
		} else if (class_name.indexOf("BKServerModifier") > -1) {
			this.name = context.getString(helper
					.getModifierStringResourceId(((BKServerModifier) element)
							.getIdentifier()));
		}
	}

	/**
	 * Gets the image id.
	 * 
	 * @param element
	 *            the element
	 * 
	 * @return the image id
	 */
	private int getImageId(Object element) {
		// Uses the same class-name dispatch as setStrings, but modifiers fall through, so the
		// result stays -1 for them.
		String class_name = element.getClass().getName();
		int result = -1;
		if (class_name.indexOf("BKServerKnowledge") > -1) {
			result = helper.getResourceID(ResourcesHelper.KNOWLEDGE_ICON,
					((BKServerKnowledge) element).getOrder());
		} else if (class_name.indexOf("BKServerUnit") > -1) {
			UnitUtils.UnitResources ur = UnitUtils.getResources(UnitUtils
					.getType((BKServerUnit) element));
			result = ur.icon;

		} else if (class_name.indexOf("BKServerBuilding") > -1) {
			result = helper.getResourceID(ResourcesHelper.BUILDING_ICON,
					((BKServerBuilding) element).getOrder());
		}
		return result;
	}
}
