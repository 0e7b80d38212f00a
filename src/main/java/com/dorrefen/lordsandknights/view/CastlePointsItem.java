/*
 * Builds a list item for one castle that shows a picture, the castle's name and its point total,
 * and keeps the castle so code holding the item can get it back through getCastle.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.utils.HabitatUtils;

public class CastlePointsItem extends Item {

	public ImageView picture;
	public TextView description;
	/**
	 * Kept only so getCastle can return it; the shown texts are copied from it once in the
	 * constructor and are not refreshed if the castle changes later.
	 */
	private BKServerHabitat referencedCastle;
	public TextView points;

	/**
	 * Every child gets the inherited margin on all four sides. The name's weight of 1 lets it take
	 * the space left over, while the points view's weight of 0 keeps it at its natural width at
	 * the end.
	 */
	public CastlePointsItem(Context context, Drawable imageResource, BKServerHabitat castle) {
		super(context);
		LinearLayout.LayoutParams layoutParams =  new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			layoutParams.setMargins(margin, margin, margin, margin);
		setLayoutParams(layoutParams);
		this.referencedCastle = castle;
		
        picture =new ImageView(context);
        layoutParams = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
					layoutParams.setMargins(margin, margin, margin, margin);
        picture.setLayoutParams(layoutParams);
        picture.setImageDrawable(imageResource);
        super.addView(picture);
        
        description =new TextView(context);
        layoutParams = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT,1f);
					layoutParams.setMargins(margin, margin, margin, margin);
        description.setGravity(Gravity.CENTER_VERTICAL);
		description.setLayoutParams(layoutParams);
		description.setTextAppearance(context, R.style.TextNormal);
		// The name comes from HabitatUtils rather than the castle directly, so any formatting it
		// applies shows here.
		description.setText(HabitatUtils.getHabitatName(castle, context));
        super.addView(description);
       
        layoutParams =  new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT, 0f);
				layoutParams.setMargins(margin, margin, margin, margin);
        points = new TextView(context);
        points.setLayoutParams(layoutParams);
        points.setGravity(Gravity.CENTER);
        points.setTextAppearance(context, R.style.TextNormal);
        // Points are shown as a plain decimal integer, for example 1234 becomes "1234", with no
        // grouping.
        points.setText(Integer.toString(castle.getPoints()));
        super.addView(points);
	}
	
	public BKServerHabitat getCastle(){
		return referencedCastle;
	}
	
	
}
