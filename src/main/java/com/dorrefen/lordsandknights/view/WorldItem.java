/*
 * Builds a list row for a game world with an icon padded by 15 px and the world name cut off with
 * an ellipsis at the end. When a last-visit date is given, it is shown below the name in
 * "dd.MM.yyyy HH:mm" form.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WorldItem extends Item {

	public ImageView picture;
	public ActionView action;
	public LinearLayout description;

	public WorldItem(Context context, int iconId, String worldName, Date datelastvisited) {
		super(context);

		picture = new IconView(context, iconId);
		picture.setPadding(15, 15, 15, 15);
		super.addView(picture);

		description = new LinearLayout(getContext());
		description.setOrientation(LinearLayout.VERTICAL);
		setFillFill(description);
		TextView topView = new TextView(context);
		topView.setEllipsize(TextUtils.TruncateAt.END);
		topView.setTextAppearance(context, R.style.TextNormal);
		topView.setText(worldName);
		// The same weight-1 params object is given to the name view and the date view, so when a
		// date is present the two share the height equally.
		LinearLayout.LayoutParams td = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		td.setMargins(0, 0, 0, 0);
		topView.setLayoutParams(td);
		description.addView(topView);

		// Without a date, only the name is added, and it is centered vertically in the full
		// height.
		if (datelastvisited == null){
			topView.setGravity(Gravity.CENTER_VERTICAL);
		} else{
			TextView bottomView = new TextView(context);
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
			bottomView.setText(sdf.format(datelastvisited));
			bottomView.setLayoutParams(td);
			description.addView(bottomView);
		}
		super.addView(description);
	}
}
