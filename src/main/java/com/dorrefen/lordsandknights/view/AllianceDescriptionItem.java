/*
 * Read-only counterpart of the description editor: a TextView that shows the alliance text with
 * clickable web links.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

public class AllianceDescriptionItem extends Item {
  TextView habitatEdit;
  public AllianceDescriptionItem(Context context, SpannableString text) {
    super(context);

    habitatEdit = new TextView(context);
    habitatEdit.setTextAppearance(context, R.style.Field);
    habitatEdit.setGravity(Gravity.TOP);
    if (text != null) {
      Linkify.addLinks(text, Linkify.WEB_URLS);
      habitatEdit.setText(text);
    } else {
      habitatEdit.setText("");
    }
    setFillFill(habitatEdit);
    
    habitatEdit.setAutoLinkMask(Linkify.WEB_URLS);
    habitatEdit.setLinksClickable(true);
    // LinkMovementMethod is what lets taps on the URL spans open them; without it the links are
    // drawn but do not react.
    habitatEdit.setMovementMethod(LinkMovementMethod.getInstance());
    // The minimum height grows with the character count, e.g. 200 characters give 210 pixels and
    // null text gives 10.
    habitatEdit.setMinHeight(10 + (text != null ? text.length() : 0));
    
    habitatEdit.setSingleLine(false);
    super.addView(habitatEdit);
  }
  
  public TextView getEditor() {
    return habitatEdit;
  }
}
