/*
 * Shows a text resource centred in the row. Tapping the row copies the given link to the clipboard
 * and shows a short toast with the same text.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrefen.lkclientbeta.R;

public class LinkuriItem extends Item {

    public LinkuriItem(Context context, final int textid, final String link) {
        super(context);

        final TextView text = new TextView(context);
        text.setText(textid);
        text.setTextAppearance(context, R.style.TextNormal);

        this.setGravity(Gravity.CENTER);

        // Copies the link to the clipboard on click
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the older android.text ClipboardManager, which holds plain text through
                // setText.
                ClipboardManager clip = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(link);
                // The toast reuses textid, so it repeats the row's own label.
                Toast.makeText(context, textid, Toast.LENGTH_SHORT).show();
            }
        });
        this.addView(text);
    }
}
