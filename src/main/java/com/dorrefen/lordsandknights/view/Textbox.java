/*
 * Builds a row holding a single TextView whose text comes from a string resource id, styled
 * TextNormal and filling the row with the shared margin on every side.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

public class Textbox extends Item
{
    public TextView textView;

    public Textbox(Context context, int resource) {
        super(context);

        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ((LinearLayout.LayoutParams) layoutParams).setMargins(margin, margin, margin, margin);
        setLayoutParams(layoutParams);

        textView = new TextView(context);
        // getText keeps any styling stored in the resource, whereas getString would return plain
        // text.
        textView.setText(context.getText(resource));
        // Weight 1 with full width and height lets the text take the whole row.
        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        buttonParam.setMargins(margin, margin, margin, margin);
        textView.setLayoutParams(buttonParam);
        textView.setTextAppearance(context, R.style.TextNormal);
        super.addView(textView);
    }
}
