/*
 * Builds a report row for one building from a BKServerBuilding. ResourcesHelper looks up both the
 * icon and the name string by the building's order, and a level label follows them. The three
 * children are added left to right in that order. The middle name takes the leftover width through
 * its layout weight, so the icon sits at the start and the level at the end.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.helper.ReportTitleHelper;
import com.dorrefen.lordsandknights.helper.ResourcesHelper;
import com.dorrefen.lordsandknights.model.cached.BKServerBuilding;

public class ReportBuildingItem extends Item
{

	public ImageView picture;
	public TextView description;
	public TextView count;
	/**
	 * Created in the constructor and used only there, to map the building order to drawable and
	 * string resource IDs.
	 */
	private ResourcesHelper commons;

	public ReportBuildingItem(Context context, BKServerBuilding res)  {
		super(context);

		// The row's own params are LinearLayout params with the inherited margin on all sides, so
		// those margins take effect only when the row sits in a LinearLayout parent.
		ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		((LinearLayout.LayoutParams)layoutParams).setMargins(margin, margin, margin, margin);
		setLayoutParams(layoutParams);

		commons = new ResourcesHelper();

		picture = new ImageView(context);
		LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);				
		buttonParam.setMargins(margin, margin, margin, margin);
		picture.setLayoutParams(buttonParam);

		int imageID = commons.getResourceID(ResourcesHelper.BUILDING_ICON, res.getOrder());
		picture.setImageResource(imageID);
		super.addView(picture);

		description = new TextView(context);
		// Weight 1 with wrap width lets the name take all the space the icon and level leave free,
		// which pushes the level to the right edge.
		LinearLayout.LayoutParams descriptionParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, (float) 1.0);				
		descriptionParam.setMargins(margin, margin, margin, margin);
		description.setGravity(Gravity.CENTER_VERTICAL);
		description.setLayoutParams(descriptionParam);
		description.setTextAppearance(context, R.style.TextNormal);
		description.setText(
				context.getString(commons.getResourceID(ResourcesHelper.BUILDING_STRING, res.getOrder()))
				);
		super.addView(description);

		count = new TextView(context);
		LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);				
		textParam.setMargins(margin, margin, margin, margin);
		count.setLayoutParams(textParam);
		count.setGravity(Gravity.CENTER);
		count.setTextAppearance(context, R.style.TextNormal);
		// The building level is passed as the only argument to fill the Level_pd template.
		count.setText(
				ReportTitleHelper.convertString(context.getString(R.string.Level_pd), new Integer[] {
						res.getLevel()
				})
				);
		super.addView(count);

	}
}
