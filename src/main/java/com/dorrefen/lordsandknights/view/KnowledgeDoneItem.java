package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.helper.KnowledgeUtils;
import com.dorrefen.lordsandknights.model.cached.BKServerKnowledge;

/**
 * List item for a knowledge that has already been researched.
 */
public class KnowledgeDoneItem extends Item {

	/**
	 * Constructor for generic knowledge item view
	 * @param context the activity context
	 * @param knowledge the knowledge object
	 */
	public KnowledgeDoneItem(final Context context,final BKServerKnowledge knowledge) {
		super(context);

		LinearLayout.LayoutParams l1_layout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		l1_layout.setMargins(margin,margin,margin,margin);
		this.setLayoutParams(l1_layout);
		
		// 1st column contains the knowledge icon
		final BKServerKnowledge.Type type = KnowledgeUtils.getType(knowledge);	// the knowledge type from the enumeration
		final int tropetype = KnowledgeUtils.getResources(type).icon;			// the knowledge type image 
		
		final View knowledgeimage = new IconView(context,tropetype);
		this.setWrapFill(knowledgeimage);
		// Goes through addView, so any subclass override applies, while the confirmation icon
		// below calls super directly.
		this.addView(knowledgeimage);		
	
		// 2nd column contains the knowledge name
		final TextView resource = new TextView(this.getContext());
		this.setFillFill(resource);
		resource.setTextAppearance(this.getContext(), R.style.TextNormal);
		resource.setGravity(Gravity.CENTER_VERTICAL);			
		resource.setText(KnowledgeUtils.getResources(type).name);
		this.addView(resource);
		
		// 3rd is a confirmation icon
		Integer iconsize 	= context.getResources().getDimensionPixelSize(R.dimen.icon_base_size);
		// This local shadows the inherited margin field, but both read the same dimension.
		Integer margin 		= context.getResources().getDimensionPixelSize(R.dimen.item_element_margin);		

		LinearLayout.LayoutParams l2_layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		l2_layout.setMargins(margin,margin,margin,margin);
		ImageView more_icon = new ImageView(context);
		more_icon.setImageResource(R.drawable.confirmation_icon);
		more_icon.setLayoutParams(l2_layout);
		// A minimum height only; the width wraps the drawable, unlike the fixed square of
		// IconView.
		more_icon.setMinimumHeight(iconsize);
		super.addView(more_icon);
	}
}
