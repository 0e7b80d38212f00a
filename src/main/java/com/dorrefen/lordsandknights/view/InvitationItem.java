/*
 * Builds one horizontal list row for an invited player: a column with the nick and point count, an
 * optional red delete button, and a trailing arrow icon. The delete button carries the player id
 * as its tag, so one listener shared by all rows can read back which player was clicked.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.model.BKServerPlayer;

/**
 * List item showing an invited player, optionally with a delete button.
 */
public class InvitationItem extends Item {	
	public LinearLayout description;
	/**
	 * Stays null when the row is built without a delete button, so callers must check it before
	 * use.
	 */
	public Button deleteInvitation;

	public InvitationItem(final Context context, final BKServerPlayer player,final boolean deleteButton, final View.OnClickListener invitationListener) {
		super(context);
		
		LinearLayout.LayoutParams l1_layout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		l1_layout.setMargins(this.margin, this.margin, this.margin, this.margin);
		this.setLayoutParams(l1_layout);
		
		// 1st column contains player name and points
		this.description = new LinearLayout(this.getContext());
		this.description.setOrientation(LinearLayout.VERTICAL);
		// Weight 1 lets the text column take the width left over by the button and the arrow.
		this.setFillFill(this.description);
		
		// This one params object is given to both text lines below, so both get weight 1 and the
		// same margins.
		LinearLayout.LayoutParams playername_layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1.0F);
		playername_layout.setMargins(this.margin, this.margin, this.margin, this.margin);
		
		TextView playername = new TextView(context);
		playername.setEllipsize(TextUtils.TruncateAt.END);
		playername.setSingleLine();
		playername.setTextAppearance(context, R.style.TextNormal);
		playername.setText(player.getNick());
		playername.setLayoutParams(playername_layout);			
		description.addView(playername);

		TextView alliance = new TextView(context);
		alliance.setText(Integer.valueOf(player.getPoints()).toString()+" "+context.getString(R.string.Points));
		alliance.setTextAppearance(context, R.style.TextSmallGrey);			
		alliance.setLayoutParams(playername_layout);
		description.addView(alliance);
		
		super.addView(description);
		
		if (deleteButton == true) {
			// 2nd column contains the delete button
			LayoutParams button_layout = new LinearLayout.LayoutParams(200,80);
			button_layout.setMargins(this.margin, this.margin, this.margin, this.margin);
			
			this.deleteInvitation = new Button(context);
			this.deleteInvitation.setOnClickListener(invitationListener);
			this.deleteInvitation.setText(context.getString(R.string.Delete));
			// The Integer player id is stored as the tag so a shared listener can tell which row's
			// button was pressed.
			this.deleteInvitation.setTag(Integer.valueOf(player.getId()));
			this.deleteInvitation.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
			this.deleteInvitation.setTextColor(Color.WHITE);
			this.deleteInvitation.setLayoutParams(button_layout);
			super.addView(this.deleteInvitation);
		}
		
		// 3rd column is the clickable arrow icon
		LayoutParams pointer_layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		pointer_layout.setMargins(this.margin, this.margin, this.margin, this.margin);
		
		ImageView pointer = new ImageView(context);
		this.setWrapWrap(pointer);
		// These params replace the ones setWrapWrap assigned just before, so the arrow has wrap
		// width and fills the row height.
		pointer.setLayoutParams(pointer_layout);
		pointer.setImageDrawable(context.getResources().getDrawable(R.drawable.clickable_arrow));
		super.addView(pointer);
		
	}

}
