/*
 * Builds the input row for a new alliance. It shows the alliance button icon, a "Nickname"
 * caption, and a single-line edit field that reports key events to the caller. Callers read the
 * typed name through getEditor.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.helper.BKEditText;

/**
 * Row pairing the alliance icon and caption with a one-line name field.
 */
public class NewAllianceItem extends Item {

    public ImageView picture;
    public LinearLayout description;
    public BKEditText habitatEdit;
    public ImageView action;

    /**
     * Constructor
     *
     * @param context
     */
    public NewAllianceItem(Context context, OnKeyListener watcher) {

        super(context);
        int iconId = R.drawable.buttonalliance;
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        params.setMargins(margin, margin, margin, margin);
        this.setLayoutParams(params);

        LayoutParams paramsPicture = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        paramsPicture.setMargins(margin, margin, margin, margin);

        picture = new ImageView(context);
        picture.setLayoutParams(paramsPicture);
        picture.setImageResource(iconId);
        super.addView(picture);


        // Setup name label
        TextView habitatName = new TextView(context);
        this.setWrapFill(habitatName);
        habitatName.setTextAppearance(context, R.style.TextNormal);
        habitatName.setText(R.string.Nickname);
        habitatName.setGravity(Gravity.CENTER_VERTICAL);
        super.addView(habitatName);


        // Setup name text field
        habitatEdit = new BKEditText(context);
        habitatEdit.setTextAppearance(context, R.style.TextNormal);
        habitatEdit.setOnKeyListener(watcher);
        habitatEdit.setGravity(Gravity.TOP);
        // The SPANNABLE buffer type makes the field start empty with a Spannable backing its text.
        habitatEdit.setText("", TextView.BufferType.SPANNABLE);
        // Placed after the gravity and text setup and before single-line mode is turned on. The
        // field takes the remaining space beside the caption.
        this.setFillFill(habitatEdit);
        habitatEdit.setSingleLine();
        super.addView(habitatEdit);

    }


    public BKEditText getEditor() {
        return habitatEdit;
    }
}
