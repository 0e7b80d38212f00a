/*
 * Multi-line, editable alliance description in which web addresses are turned into links. A caller
 * can pass a key listener to watch edits, and can later lock the field read-only through
 * disableInput.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.text.Spannable;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.helper.BKEditText;

public class AllianceDescriptionEditor extends Item {
  BKEditText habitatEdit;
  public AllianceDescriptionEditor(Context context, Spannable text, View.OnKeyListener changeWatcher) {
    super(context);

    habitatEdit = new BKEditText(context);
    habitatEdit.setTextAppearance(context, R.style.TextNormal);
    habitatEdit.setGravity(Gravity.TOP);
    // A null text gives an empty spannable buffer, so the editor always holds spannable content.
    if (text != null) {
      // Linkify adds the URL spans to the caller's Spannable itself, so the object that was passed
      // in is changed.
      Linkify.addLinks(text, Linkify.WEB_URLS);
      habitatEdit.setText(text, TextView.BufferType.SPANNABLE);
    } else {
      habitatEdit.setText("", TextView.BufferType.SPANNABLE);
    }
    setFillFill(habitatEdit);
    if (changeWatcher != null) {
      habitatEdit.setOnKeyListener(changeWatcher);
    }
    
    habitatEdit.setAutoLinkMask(Linkify.WEB_URLS);
    habitatEdit.setLinksClickable(true);
    // A minimum of 500 pixels keeps the edit area tall even when the description is empty.
    habitatEdit.setMinHeight(500);
    
    habitatEdit.setSingleLine(false);
    super.addView(habitatEdit);
  }
  
  public void disableInput() {
    habitatEdit.setLinksClickable(true);
    // Removing focusability for both key and touch input stops editing, while the text and its
    // links stay visible.
    habitatEdit.setFocusable(false);
    habitatEdit.setFocusableInTouchMode(false);
  }

  public BKEditText getEditor() {
    return habitatEdit;
  }
}
