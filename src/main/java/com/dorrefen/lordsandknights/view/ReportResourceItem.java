/*
 * Builds a report row for one resource amount from a ResourceBean. ResourceUtils.getType turns the
 * resource id into a type, and that type's ResourceResources supplies both the icon and the name.
 * The row shows icon, name and amount from left to right. The name stretches with weight 1, so the
 * amount sits at the right.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.helper.ResourceUtils;
import com.dorrefen.lordsandknights.utils.ResourceBean;

public class ReportResourceItem extends Item
{

	public ImageView picture;
	public TextView description;
	public TextView count;

	public ReportResourceItem(Context context, ResourceBean res)  {
		super(context);

		ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		((LinearLayout.LayoutParams)layoutParams).setMargins(margin, margin, margin, margin);
		setLayoutParams(layoutParams);

		picture = new ImageView(context);
		// Wrap width with full height keeps the icon at its natural width while it matches the row
		// height.
		LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);				
		buttonParam.setMargins(margin, margin, margin, margin);
		picture.setLayoutParams(buttonParam);

        // One lookup serves both the icon and the name, so the two always belong to the same
        // resource type.
        ResourceUtils.ResourceResources t=ResourceUtils.getResources(ResourceUtils.getType(res.getResource()));

		int imageID = t.icon;
		picture.setImageResource(imageID);
		super.addView(picture);

		description = new TextView(context);
		LinearLayout.LayoutParams descriptionParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, (float) 1.0);				
		descriptionParam.setMargins(margin, margin, margin, margin);
		description.setGravity(Gravity.CENTER_VERTICAL);
		description.setLayoutParams(descriptionParam);
		description.setTextAppearance(context, R.style.TextNormal);
		description.setText(t.name);
		super.addView(description);

		count = new TextView(context);
		LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);				
		textParam.setMargins(margin, margin, margin, margin);
		count.setLayoutParams(textParam);
		count.setGravity(Gravity.CENTER);
		count.setTextAppearance(context, R.style.TextNormal);
		// getValue returns an object whose toString becomes the count text, so a null value throws
		// here instead of showing a blank count.
		count.setText(res.getValue().toString());

		super.addView(count);

	}
}
