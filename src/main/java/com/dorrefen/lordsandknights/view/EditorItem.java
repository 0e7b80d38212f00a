/*
 * Shows a text editor that fills the item, with the text aligned to the top, starts with the given
 * text or empty text, and reports the user's changes to the caller's watcher.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView.BufferType;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.helper.BKEditText;

public class EditorItem extends Item {
	
	BKEditText habitatEdit;
	
	@SuppressWarnings("static-access")
	public EditorItem(Context context, Spanned text, TextWatcher textChangeHandler) {
		super(context);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		layoutParams.setMargins(margin, margin, margin, margin);
		setLayoutParams(layoutParams);
		
		habitatEdit = new BKEditText(context);
		habitatEdit.setTextAppearance(context, R.style.TextNormal);
		habitatEdit.setGravity(Gravity.TOP);
		// A null text gives an empty field.
		if (text != null)
		{
			habitatEdit.setText(text, BufferType.SPANNABLE);
		}
		else
		{
			habitatEdit.setText("", BufferType.SPANNABLE);
		}
		setFillFill(habitatEdit);
		// The watcher is attached after the initial text is set, so it sees only later edits and
		// not the initial fill.
		habitatEdit.addTextChangedListener(textChangeHandler);
		super.addView(habitatEdit);
	}
	
	public BKEditText getEditor()
	{
		return this.habitatEdit;
	}
}
