/*
 * Builds the detail block for one transit. It starts with a source header over a single row naming
 * the source habitat, then a target header with a TroopMovementTargetItem, then optional units and
 * resources sections. The target row is built from the transit and the BKGameUIActivity and kept
 * in a field that getTarget returns. Units and resources come from the transit's maps, sorted by
 * key and resolved through the static BKServerSession dictionaries. Only unit rows get a tag and
 * the caller's click handler.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.activities.BKGameUIActivity;
import com.dorrefen.lordsandknights.enumerations.ResourceType;
import com.dorrefen.lordsandknights.helper.CollectionUtils;
import com.dorrefen.lordsandknights.helper.ResourceUtils;
import com.dorrefen.lordsandknights.helper.UnitUtils;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.BKServerTransit;
import com.dorrefen.lordsandknights.model.cached.BKServerResource;
import com.dorrefen.lordsandknights.model.cached.BKServerUnit;
import com.dorrefen.lordsandknights.utils.HabitatUtils;

import java.util.Map;

/**
 * The Class HabitatTransitUnitItem.
 */

public class HabitatTransitUnitItem extends Item {

	/** The where from. */
	private TextView whereFrom;

	/** The destination. */
	private TextView destination;

	/** The unit header. */
	private TextView unitHeader;

	/** The block. */
	private LinearLayout block;

	/** The unit list. */
	private ItemList unitList;

	/** The resource header. */
	private TextView resourceHeader;

	/** The resource list. */
	private ItemList resourceList;

	/** The target. */
	private TroopMovementTargetItem target;

	/** The source list. */
	private ItemList sourceList;

	/** The destination list. */
	private ItemList destinationList;

	/**
	 * Gets the target.
	 * 
	 * @return the target
	 */
	public TroopMovementTargetItem getTarget() {
		// The field is set unconditionally in the constructor, so it is non-null once construction
		// completes.
		return target;
	}

	/**
	 * Instantiates a new habitat transit item.
	 * 
	 * @param parentContext
	 *            the parent context
	 * @param context
	 *            the context
	 * @param production
	 *            the production
	 * @param unitDetailButtonClickHandler
	 *            the unit detail button click handler
	 */
	public HabitatTransitUnitItem(BKGameUIActivity parentContext,
			Context context, BKServerTransit production,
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

		whereFrom = new TextView(this.getContext());
		whereFrom.setLayoutParams(layout);
		whereFrom.setTextAppearance(context, R.style.TextNormal);
		whereFrom
				.setText(context.getResources().getString(R.string.Source_habitat));
		block.addView(whereFrom);

		sourceList = new ItemList(context);
		// getSourceHabitat must return a habitat, since getId is called on it without a null
		// check.
		BKServerHabitat habitat = production.getSourceHabitat();
		String habitatname;
		// A source with id 0 is shown with the Market string. Any other id, say 17, gets the name
		// HabitatUtils builds for that habitat.
		if (habitat.getId() == 0) {
			habitatname = this.getContext().getResources()
					.getString(R.string.Market);
		} else {
			habitatname = HabitatUtils.getHabitatName(habitat, this.getContext());
		}
		// The source list always holds exactly this one row.
		TroopMovementSourceItem sourceitem = new TroopMovementSourceItem(
				context, habitatname);
		sourceList.addItem(sourceitem);
		block.addView(sourceList);

		destination = new TextView(this.getContext());
		destination.setLayoutParams(layout);
		destination.setTextAppearance(context, R.style.TextNormal);
		destination.setText(context.getResources().getString(R.string.Target_habitat));
		block.addView(destination);

		destinationList = new ItemList(context);
		// The target row receives both the transit and the activity, and the reference is kept for
		// getTarget.
		target = new TroopMovementTargetItem(context, production,
				parentContext);
		destinationList.addItem(target);
		
		block.addView(destinationList);

		// Each section is added only when its map is non-null and non-empty; otherwise its header
		// and list fields stay null.
		if (production.getUnitDictionary() != null
				&& production.getUnitDictionary().size() > 0) {
			unitHeader = new TextView(this.getContext());
			unitHeader.setLayoutParams(layout);
			unitHeader.setTextAppearance(context, R.style.TextNormal);
			unitHeader.setText(this.getContext().getResources()
					.getString(R.string.Units));
			block.addView(unitHeader);

			unitList = new ItemList(context);
			Map<Integer, Integer> units = production.getUnitDictionary();
			// The keys are sorted so rows appear in key order whatever the map's iteration order.
			for (Integer unitPK : CollectionUtils.sortKeys(units.keySet())) {
				BKServerUnit unit = BKServerSession.unitsDictionary
						.get(unitPK);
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
				// The unit key as tag lets the one shared handler tell the rows apart.
				uitem.setTag(unitPK);
				uitem.setOnClickListener(unitDetailButtonClickHandler);

				unitList.addItem(uitem);
			}
			block.addView(unitList);
		}

		if (production.getResourceDictionary() != null
				&& production.getResourceDictionary().size() > 0) {
			resourceHeader = new TextView(this.getContext());
			resourceHeader.setLayoutParams(layout);
			resourceHeader.setTextAppearance(context, R.style.TextNormal);
			resourceHeader.setText(this.getContext().getResources()
					.getString(R.string.Resources));
			block.addView(resourceHeader);

			resourceList = new ItemList(context);
			Map<Integer, Integer> resources = production
					.getResourceDictionary();
			for (Integer unitPK : CollectionUtils
					.sortKeys(resources.keySet())) {
				BKServerResource unit = BKServerSession.resourcesDictionary
						.get(unitPK);
				ResourceType restype = ResourceUtils.getType(unit);
				ResourceUtils.ResourceResources resource = ResourceUtils
						.getResources(restype);
				// Resource rows get no arrow, tag or listener.
				HabitatUnitItem uitem = new HabitatUnitItem(context,
						resource.icon, resource.name, resources.get(unitPK));
				resourceList.addItem(uitem);
			}
			block.addView(resourceList);
		}

		super.addView(block);
	}

}
