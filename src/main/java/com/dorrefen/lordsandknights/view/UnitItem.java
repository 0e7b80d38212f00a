/*
 * Builds a row for a unit type and count given as ints: an IconView with the unit's icon, a
 * horizontal block with the unit name and amount, and a trailing clickable_arrow. UnitUtils maps
 * the int to a type and that type to its icon and name. The name takes weight 1 and is ellipsized
 * at its end, so a long name gives way to the amount and the arrow.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.helper.UnitUtils;

public class UnitItem extends Item
{
	public ImageView picture;
	public LinearLayout description;

	public UnitItem(Context context, int unittype, int amount) 
	{
		super(context);

		LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);				
		buttonParam.setMargins(margin, margin, margin, margin);
		setLayoutParams(buttonParam);
		// The type lookup is repeated below for the name; both calls use the same unittype, so the
		// icon and name match.
		int imageID=UnitUtils.getResources(UnitUtils.getType(unittype)).icon;
		
		// Built here but applied only to the name line: full size, weight 1, no margins.
		LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1);
		lp.setMargins(0,0,0,0);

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
		textView1.setText(UnitUtils.getResources(UnitUtils.getType(unittype)).name);
		textView1.setGravity(Gravity.CENTER_VERTICAL);
		amountText.setEllipsize(TextUtils.TruncateAt.END);
		amountText.setTextAppearance(context, R.style.TextNormal);
		amountText.setText(String.valueOf(amount));
		amountText.setGravity(Gravity.CENTER_VERTICAL);
		textView1.setLayoutParams(lp);
		description.addView(textView1);
		description.addView(amountText);

		// create arrow for clickable units
		LayoutParams arrowParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, (float) 0.0);				
		arrowParam.setMargins(margin, margin, margin, margin);
		ImageView arrow = new ImageView(context);
		setWrapWrap(arrow);
		arrow.setLayoutParams(arrowParam);
		arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.clickable_arrow));
		
		// The block is added before the arrow so that the arrow ends the row, even though the
		// arrow was built first.
		super.addView(description);
		super.addView(arrow);
	}
	
}
