/*
 * Builds one row for a unit type that can be recruited: its icon, "amount x name" on top, and
 * below either how many are affordable or which knowledge is still needed. A recruit button sits
 * at the end. Callers reach it through the public action field to attach their own listener, since
 * this class sets none.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.helper.KnowledgeUtils;
import com.dorrefen.lordsandknights.helper.ReportTitleHelper;
import com.dorrefen.lordsandknights.helper.UnitUtils;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.cached.BKServerKnowledge;
import com.dorrefen.lordsandknights.model.cached.BKServerUnit;

public class UnitView extends Item
{

	public UnitView(Context context, BKServerUnit unit, int amount, Integer possible, Boolean hasKnowledge)
	{
		super(context);

		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp.setMargins(margin, margin, margin, margin);

		setLayoutParams(lp);

		BKServerUnit.Type type = UnitUtils.getType(unit);
		ImageView picture = new IconView(context, UnitUtils.getResources(type).icon);
		setWrapFill(picture);
		super.addView(picture);

		LinearLayout description = new LinearLayout(getContext());
		description.setOrientation(LinearLayout.VERTICAL);
		description.setGravity(Gravity.CENTER);
		setFillFill(description);

		TextView topView = new TextView(context);
		topView.setTextAppearance(context, R.style.TextNormal);
		topView.setText(amount + " x " + context.getString(UnitUtils.getResources(type).name));
		description.addView(topView);
		topView.setSingleLine(true);
		topView.setEllipsize(TextUtils.TruncateAt.END);


		TextView bottomView = new TextView(context);

		// With the knowledge, the possible count fills the "affordable" text. Without it, the row
		// names a missing knowledge instead.
		if (hasKnowledge)
		{
			String percentage = ReportTitleHelper.convertString(context.getString(R.string.pd_affordable), new Object[]{possible});
			topView.setTextAppearance(context, R.style.TextNormal);
			bottomView.setText(percentage);
		}
		else
		{
			String requiredKnowledge;
			// Only the first entry of the unit's required knowledge list is looked up and named,
			// so a unit must list at least one when hasKnowledge is false.
			BKServerKnowledge knowledge = BKServerSession.knowledgesDictionary.get(unit.requiredKnowledgeArray.get(0));

			BKServerKnowledge.Type knowledgetype = KnowledgeUtils.getType(knowledge);

			requiredKnowledge = context.getString(KnowledgeUtils.getResources(knowledgetype).name);
			String missingKnowledge = ReportTitleHelper.convertString(context.getString(R.string.Required_knowledge_ps),
					new Object[]{requiredKnowledge});

			bottomView.setText(missingKnowledge);
		}

		// Both text lines are kept to a single line and cut with an ellipsis at the end, so long
		// names do not change the row height.
		bottomView.setSingleLine(true);
		bottomView.setEllipsize(TextUtils.TruncateAt.END);

		description.addView(bottomView);
		super.addView(description);

		action = new ActionView(context);
		action.setImageResource(R.drawable.recruit);
		setWrapWrap(action);
		super.addView(action);
	}

	/**
	 * Created in the constructor and never given a click listener here.
	 */
	public ActionView action;

}
