/*
 * Lays out one row for a mission the player can start. The row shows the mission type's icon, a
 * vertical block with the type's name and its duration formatted from seconds, and an optional
 * action image. The type is found once through MissionUtils and used for both the icon and the
 * name.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.helper.MissionUtils;
import com.dorrefen.lordsandknights.helper.StringUtils;
import com.dorrefen.lordsandknights.model.cached.BKServerMission;

/**
 * Row for a startable mission. The action image, if any, is left without a click handler for the
 * caller to attach.
 */
public class MissionAvailableItem extends Item {

	public TextView description;
	public ActionView action;

	public MissionAvailableItem(Context context, BKServerMission mission, boolean providesAction) {
		super(context);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.setMargins(margin, margin, margin, margin);
		this.setLayoutParams(params);

		// getResources(type) is looked up twice, once here for the icon and once below for the
		// name. Both values depend only on the type.
		BKServerMission.Type type = MissionUtils.getType(mission);
		int iconId = MissionUtils.getResources(type).icon;
		super.addView(new IconView(context, iconId));

		LinearLayout infoGroup = new LinearLayout(getContext());
		infoGroup.setOrientation(LinearLayout.VERTICAL);
		infoGroup.setGravity(Gravity.CENTER);
		this.setFillFill(infoGroup);

		TextView texttitle = new TextView(context);
		texttitle.setEllipsize(TextUtils.TruncateAt.END);
		// Single line with an end ellipsis keeps long mission names from growing the row's height.
		texttitle.setSingleLine();
		texttitle.setTextAppearance(context, R.style.TextNormal);

		texttitle.setText(MissionUtils.getResources(type).name);
		params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
		params.setMargins(0, 0, 0, 0);
		texttitle.setLayoutParams(params);
		infoGroup.addView(texttitle);

		TextView textcost = new TextView(context);
		textcost.setText(StringUtils.formatSecs(mission.getDuration()));
		// The duration label reuses the title's params, so both lines share the vertical space
		// with weight 1.0 and zero margins.
		textcost.setLayoutParams(params);
		infoGroup.addView(textcost);
		super.addView(infoGroup);

		// Only the image is set here. The caller must set a listener on the public action field
		// for a tap to do anything.
		if (providesAction) {
			// Setup the action image.
			action = new ActionView(context);
			action.setImageResource(R.drawable.mission);
			super.addView(action);
		}
	}
}
