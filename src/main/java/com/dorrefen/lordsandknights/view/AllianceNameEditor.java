/*
 * Labelled field for editing an alliance name that copies every text change into the activity's
 * editedText, so the activity can read the current value without querying the view. The caller's
 * key listener is attached to the same field.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.activities.BKGameUIActivity;
import com.dorrefen.lordsandknights.helper.BKEditText;

public class AllianceNameEditor extends Item {
  BKEditText habitatEdit;

  private TextWatcher textChangeHandler = new TextWatcher() {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Stores the whole current text, not only the changed range, on every change.
      act.editedText = s;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }


  };

  BKGameUIActivity act;

  public AllianceNameEditor(Context context, Spanned text, View.OnKeyListener changeWatcher, BKGameUIActivity act) {
    super(context);
    // act must be set before the watcher is attached and the initial setText runs, because that
    // setText already fires onTextChanged and writes into act; a null act would throw there.
    this.act = act;

    TextView label = new TextView(context);
    setFillFill(label);
    label.setTextAppearance(context, R.style.TextNormal);
    label.setText(R.string.Alliance);
    label.setGravity(Gravity.CENTER_VERTICAL);
    super.addView(label);

    habitatEdit = new BKEditText(context);
    habitatEdit.setTextAppearance(context, R.style.TextNormal);
    habitatEdit.addTextChangedListener(this.textChangeHandler);
    habitatEdit.setGravity(Gravity.TOP);
    if (text != null) {
      habitatEdit.setText(text, TextView.BufferType.SPANNABLE);
    } else {
      habitatEdit.setText("", TextView.BufferType.SPANNABLE);
    }
    setFillFill(habitatEdit);
    // The key listener is attached without a null check, unlike in the description editor.
    habitatEdit.setOnKeyListener(changeWatcher);
    super.addView(habitatEdit);
  }

  public BKEditText getEditor() {
    return habitatEdit;
  }
}
