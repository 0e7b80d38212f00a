/*
 * Builds a row for a resource type and amount given as plain ints: an IconView with the type's
 * icon, then a horizontal block with the name on the left and the amount on the right. The name
 * takes weight 1 and is ellipsized at its end, so a long name is cut short instead of crowding out
 * the amount.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.helper.ResourceUtils;

public class ResourceItem extends Item
{
    public ImageView picture;
	public LinearLayout description;

	public ResourceItem(Context context, int resourcetype, int amount)  {
		super(context);

        // The type is looked up twice, here for the icon and again below for the name, both from
        // the same resourcetype.
        int imageID = ResourceUtils.getResources(ResourceUtils.getType(resourcetype)).icon;

		picture=new IconView(context,imageID);
	
		super.addView(picture);

		description = new LinearLayout(getContext());
		description.setOrientation(LinearLayout.HORIZONTAL);
		setFillFill(description);

		//TextView
		TextView textView1 = new TextView(context);
		TextView amountText=new TextView(context);
		textView1.setEllipsize(TextUtils.TruncateAt.END);
		textView1.setTextAppearance(context, R.style.TextNormal);
		textView1.setText(ResourceUtils.getResources(ResourceUtils.getType(resourcetype)).name);
		amountText.setEllipsize(TextUtils.TruncateAt.END);
		amountText.setTextAppearance(context, R.style.TextNormal);
		amountText.setText(String.valueOf(amount));
		// Zero margins keep the name flush against the amount, and weight 1 lets the name take the
		// width the amount leaves free.
		LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1);
		lp.setMargins(0,0,0,0);
		textView1.setLayoutParams(lp);
		description.addView(textView1);
		description.addView(amountText);

		super.addView(description);
	}
}
