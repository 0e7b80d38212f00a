/*
 * Builds a report row for one unit count from a UnitBean. UnitUtils.getType maps the unit id to a
 * BKServerUnit.Type, and UnitUtils.getResources gives that type's icon and a string resource for
 * its name. Icon, name and count are added left to right, and the name takes the spare width
 * through weight 1.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.helper.UnitUtils;
import com.dorrefen.lordsandknights.model.cached.BKServerUnit;
import com.dorrefen.lordsandknights.utils.UnitBean;

public class ReportUnitItem extends Item
{

	public ImageView picture;
	public TextView description;
	public TextView count;

	public ReportUnitItem(Context context, UnitBean unit)  {
		super(context);

		ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		((LinearLayout.LayoutParams)layoutParams).setMargins(margin, margin, margin, margin);
		setLayoutParams(layoutParams);

		picture = new ImageView(context);
		LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);				
		buttonParam.setMargins(margin, margin, margin, margin);
		picture.setLayoutParams(buttonParam);

		// Mapping happens in two steps, id to Type and then Type to its icon and name, so a single
		// Type drives both.
		BKServerUnit.Type t=UnitUtils.getType(unit.getUnit());

		UnitUtils.UnitResources ur=UnitUtils.getResources(t);

        int imageID = ur.icon;
		picture.setImageResource(imageID);
		super.addView(picture);

		description = new TextView(context);
		LinearLayout.LayoutParams descriptionParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, (float) 1.0);				
		descriptionParam.setMargins(margin, margin, margin, margin);
		description.setGravity(Gravity.CENTER_VERTICAL);
		description.setLayoutParams(descriptionParam);
		description.setTextAppearance(context, R.style.TextNormal);
        // ur.name is a string resource id here, resolved through the view's resources with
        // getText, whereas ReportResourceItem hands its name straight to setText.
        description.setText(getResources().getText(ur.name));
        super.addView(description);

		count = new TextView(context);
		LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);				
		textParam.setMargins(margin, margin, margin, margin);
		count.setLayoutParams(textParam);
		count.setGravity(Gravity.CENTER);
		count.setTextAppearance(context, R.style.TextNormal);
		// As in ReportResourceItem, the count is the value's toString, so a null value throws
		// instead of showing blank.
		count.setText(unit.getValue().toString());

		super.addView(count);

	}
}
