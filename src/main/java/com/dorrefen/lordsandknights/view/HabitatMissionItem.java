/*
 * Builds the block shown for a mission. A "units on mission" header sits above one row per unit;
 * if the mission carries resources, a "transport resources" header and one row per resource
 * follow. The keys of each production map are sorted with CollectionUtils, looked up in the static
 * BKServerSession dictionaries, and mapped to an icon and name through UnitUtils or ResourceUtils,
 * so those dictionaries must be loaded first. Each unit row carries its key as tag and gets the
 * caller's click handler, while resource rows are display only.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.enumerations.ResourceType;
import com.dorrefen.lordsandknights.helper.CollectionUtils;
import com.dorrefen.lordsandknights.helper.ResourceUtils;
import com.dorrefen.lordsandknights.helper.UnitUtils;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.cached.BKServerMission;
import com.dorrefen.lordsandknights.model.cached.BKServerResource;
import com.dorrefen.lordsandknights.model.cached.BKServerUnit;

import java.util.Map;

/**
 * The Class HabitatMissionItem.
 */

public class HabitatMissionItem extends Item {

	/** The mission header. */
	private TextView missionHeader;

	/** The block. */
	private LinearLayout block;

	/** The unit list. */
	private ItemList unitList;

	/** The resource header. */
	private TextView resourceHeader;

	/** The resource list. */
	private ItemList resourceList;

	/**
	 * Instantiates a new habitat mission item.
	 * 
	 * @param context
	 *            the context
	 * @param production
	 *            the production
	 * @param unitDetailButtonClickHandler
	 *            the unit detail button click handler
	 */
	public HabitatMissionItem(Context context, BKServerMission production,
			View.OnClickListener unitDetailButtonClickHandler) {
		super(context);

		LayoutParams layout;
		layout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		layout.setMargins(margin, margin, margin, margin);
		this.setLayoutParams(layout);

		layout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 1);
		layout.setMargins(margin, margin, margin, margin);

		block = new LinearLayout(this.getContext());
		block.setOrientation(LinearLayout.VERTICAL);
		setFillWrap(block);

		missionHeader = new TextView(this.getContext());
		missionHeader.setLayoutParams(layout);
		missionHeader.setTextAppearance(context, R.style.TextNormal);
		missionHeader.setText(context.getResources().getString(
				R.string.Units_on_mission));
		block.addView(missionHeader);

		unitList = new ItemList(context);
		// The unit map is read without a null check, so getUnitProduction must return a map. An
		// empty map gives the header over an empty list.
		Map<Integer, Integer> units = production.getUnitProduction();
		// Sorting the keys gives a fixed row order whatever the map's iteration order.
		for (Integer unitPK : CollectionUtils.sortKeys(units.keySet())) {
			BKServerUnit unit = BKServerSession.unitsDictionary.get(unitPK);
			BKServerUnit.Type unittype = UnitUtils.getType(unit);
			UnitUtils.UnitResources resource = UnitUtils.getResources(unittype);
			HabitatUnitItem uitem = new HabitatUnitItem(context,
					resource.icon, resource.name, units.get(unitPK));

			LayoutParams clickLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.FILL_PARENT, 0);
			clickLayout.setMargins(margin, margin, margin, margin);

			ImageView clickIcon = new ImageView(context);
			setWrapWrap(clickIcon);
			clickIcon.setLayoutParams(clickLayout);
			clickIcon.setImageDrawable(context.getResources().getDrawable(
					R.drawable.clickable_arrow));

			uitem.addView(clickIcon);

			// All rows share one handler; the Integer tag is how a click tells which unit key was
			// tapped.
			uitem.setTag(unitPK);
			uitem.setOnClickListener(unitDetailButtonClickHandler);

			unitList.addItem(uitem);
		}
		block.addView(unitList);

		// The resource section appears only for a non-null, non-empty map; otherwise
		// resourceHeader and resourceList stay null.
		if (production.getResourceProduction() != null
				&& production.getResourceProduction().size() > 0) {
			resourceHeader = new TextView(this.getContext());
			resourceHeader.setLayoutParams(layout);
			resourceHeader.setTextAppearance(context, R.style.TextNormal);
			resourceHeader.setText(this
					.getContext()
					.getResources()
					.getString(R.string.Transport_resources));
			block.addView(resourceHeader);

			resourceList = new ItemList(context);
			Map<Integer, Integer> resources = production
					.getResourceProduction();
			for (Integer unitPK : CollectionUtils
					.sortKeys(resources.keySet())) {
				BKServerResource unit = BKServerSession.resourcesDictionary
						.get(unitPK);
				ResourceType restype = ResourceUtils.getType(unit);
				ResourceUtils.ResourceResources resource = ResourceUtils
						.getResources(restype);
				HabitatUnitItem uitem = new HabitatUnitItem(context,
						resource.icon, resource.name, resources.get(unitPK));
				resourceList.addItem(uitem);
			}
			block.addView(resourceList);
		}

		super.addView(block);
	}

}
