package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.helper.KnowledgeUtils;
import com.dorrefen.lordsandknights.model.cached.BKServerKnowledge;

/**
 * List item for a knowledge that can be researched.
 */
public class KnowledgeAvailableItem extends Item {
	/**
	 * Stays null when actionIcon is false.
	 */
	public ActionView action;
	
	/**
	 * Constructor for generic knowledge item view
	 * @param context the activity context
	 * @param knowledge the knowledge object
	 * @param actionIcon defines if the action icon should be displayed
	 */
	public KnowledgeAvailableItem(final Context context,final BKServerKnowledge knowledge,final boolean actionIcon) {
		super(context);

		LinearLayout.LayoutParams l1_layout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		l1_layout.setMargins(margin,margin,margin,margin);
		this.setLayoutParams(l1_layout);
		
		// 1st column contains the knowledge icon
		final BKServerKnowledge.Type type = KnowledgeUtils.getType(knowledge);
		// The icon is looked up from the knowledge type, not from the knowledge object itself.
		final int tropetype = KnowledgeUtils.getResources(type).icon;
		
		final View pic1 = new IconView(context,tropetype);
		this.setWrapFill(pic1);
		super.addView(pic1);		
	
		// 2nd column contains the knowledge name
		final TextView resource = new TextView(this.getContext());
		this.setFillFill(resource);
		resource.setTextAppearance(this.getContext(), R.style.TextNormal);
		resource.setGravity(Gravity.CENTER_VERTICAL);			
		resource.setText(KnowledgeUtils.getResources(type).name);
		super.addView(resource);
		
		// 3rd is an action icon
		if (actionIcon) {
			// The action icon keeps the layout params ActionView sets for itself, since no helper
			// is applied to it.
			this.action  = new ActionView(context);
			action.setImageResource(R.drawable.research);
			super.addView(action);
		}
	}
}
