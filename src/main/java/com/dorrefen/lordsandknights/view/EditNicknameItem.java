/*
 * Shows a label and a nickname editor. Each text change is copied into the game activity's
 * editedText, key events go to a listener supplied by the caller, and getEditor exposes the field.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.activities.BKGameUIActivity;
import com.dorrefen.lordsandknights.helper.BKEditText;

public class EditNicknameItem extends Item {
	
	BKEditText editNickname;
	BKGameUIActivity act;
	/**
	 * Reads act, which the constructor sets before attaching this watcher.
	 */
	private TextWatcher textChangeHandler = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			act.editedText = s;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Doing nothing
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Doing nothing
		}
	};
	
	
	public LinearLayout description;

	@SuppressWarnings("static-access")
	public EditNicknameItem(Context context, Spanned nickName, View.OnKeyListener eniObserver, BKGameUIActivity parentContext) {
		super(context);
		// Must come before the watcher is attached and setText runs, since onTextChanged
		// dereferences act.
		this.act = parentContext;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		layoutParams.setMargins(margin, margin, margin, margin);
		setLayoutParams(layoutParams);

		TextView descriptionLeft = new TextView(context);
		setFillFill(descriptionLeft);
		descriptionLeft.setTextAppearance(context, R.style.TextNormal);
		descriptionLeft.setText(R.string.Nickname);
		descriptionLeft.setGravity(Gravity.CENTER_VERTICAL);
		super.addView(descriptionLeft);

		editNickname = new BKEditText(this.getContext());
		editNickname.addTextChangedListener(textChangeHandler);
		editNickname.setTextAppearance(context, R.style.TextNormal);

		editNickname.setGravity(Gravity.LEFT);
		// A null nickname gives an empty field. Because the watcher is already attached,
		// editedText is set to this initial text at once.
		if (nickName != null)
		{
			editNickname.setText(nickName, BufferType.SPANNABLE);
		}
		else
		{
			editNickname.setText("", BufferType.SPANNABLE);
		}
		setFillFill(editNickname);
		// Key presses in the field go to the caller's listener, which decides what submitting the
		// nickname does.
		editNickname.setOnKeyListener(eniObserver);
		super.addView(editNickname);

	
	}
	
	public EditText getEditor()
	{
		return this.editNickname;
	}
}
