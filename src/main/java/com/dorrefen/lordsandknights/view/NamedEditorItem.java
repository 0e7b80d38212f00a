/*
 * Builds a labelled text input with the label stacked above an edit field. The field can be set to
 * hide its text as a password, and it reports key events to a caller-supplied listener. Its editor
 * and width can be read or changed after creation.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.helper.BKEditText;

/**
 * Vertical pair of a caption and a BKEditText, used for named form input.
 */
public class NamedEditorItem extends Item {


	BKEditText editField;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public NamedEditorItem(Context context, String textname, String text, Boolean ispasswordfield, OnKeyListener watcher) {
	         super(context);
	         
	         
	         TextView textlabel = new TextView(context);
	         // The vertical orientation puts the label above the edit field instead of beside it.
	         super.setOrientation(LinearLayout.VERTICAL);
	         this.setWrapFill(textlabel);
	         textlabel.setTextAppearance(context, R.style.TextNormal);
	         textlabel.setText(textname);
	         textlabel.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
	         super.addView(textlabel);
	         
	         
                
	         //Setup the edit field			 
	         editField = new BKEditText(context);
	         
	         // Password fields get masked input and the password input type. Only non-password
	         // fields receive the TextNormal appearance.
	         if (ispasswordfield) {
	        	 editField.setTransformationMethod(PasswordTransformationMethod.getInstance());
	        	 editField.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
	         }
	         else {
	        	 editField.setTextAppearance(context, R.style.TextNormal);
	        	 
	         }
	         
	         // A null text gives an empty field instead of passing null to setText.
	         if (text != null)
	        	 editField.setText(text);
	         else
	        	 editField.setText("");
	         
	         this.setFillFill(editField);
	         
	         editField.setOnKeyListener(watcher);
	         
	         super.addView(editField);
	 }
	
	public BKEditText getEditor() {
		return editField;
	}
	
	/**
	 * A view's width is 0 until it has been laid out, so this returns 0 if called before the first
	 * layout pass.
	 */
	public int getEditFieldWidth() {
		return editField.getWidth();
	}
	
	/**
	 * TextView.setWidth fixes the field to exactly this many pixels.
	 */
	public void setEditFieldWidth(int resizewidth) {
		editField.setWidth(resizewidth);
	}
}
