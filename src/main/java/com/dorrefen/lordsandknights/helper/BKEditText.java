/*
 * Edit text that aligns its text to the top. When Back reaches it before the soft keyboard, it
 * asks the enclosing game UI activity to show its bottom bar.
 */
package com.dorrefen.lordsandknights.helper;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;

import com.dorrefen.lordsandknights.activities.BKGameUIActivity;
import com.dorrefen.lordsandknights.activities.BKTabTitleBarActivity;
import com.dorrefen.lordsandknights.activities.subactivities.LoginDataActivity;

/**
 * Should only be a normal edit text, for chat and so on
 *
 */
public class BKEditText extends EditText {
	
	public BKEditText(Context context) {
		super(context);
		setGravity(Gravity.TOP);
		
		
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {

		// Outside LoginDataActivity, the context must be a BKTabTitleBarActivity whose parent is a
		// BKGameUIActivity, or the casts throw ClassCastException.
		if (keyCode == KeyEvent.KEYCODE_BACK && !this.getContext().getClass().equals(LoginDataActivity.class)) {
			BKTabTitleBarActivity bkTTBa = (BKTabTitleBarActivity)this.getContext();
			BKGameUIActivity act = (BKGameUIActivity)bkTTBa.getParent();
			act.makeBottomBarVisible();
		}
		
		// Returning false leaves the Back key to the keyboard, so the keyboard still closes.
		return false;
	}
}
