/*
 * Renders one battle value as a row: a type icon, the translated name, then two captioned icons
 * holding its pure offense and pure defense. The icon is looked up by passing the string form of
 * the type to BattlevalueUtils.getIcon. Each number is shown through a Captionimage built with the
 * attack or the defense drawable. Children are added in that order, so the name sits between the
 * icon and the numbers.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.helper.BattlevalueUtils;
import com.dorrefen.lordsandknights.model.BattleValue;

public class BKCastleWallCombatAttribute extends Item {

    public ImageView picture;
    public TextView description;
    public TextView level;
    public ImageView action;

    public BKCastleWallCombatAttribute(Context context, BattleValue current) {
        super(context);
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        lp.setMargins(margin, margin, margin, margin);
        this.setLayoutParams(lp);

        // Picture
        ImageView picture = new ImageView(context);
        setWrapFill(picture);
        picture.setImageResource(BattlevalueUtils.getIcon(String.valueOf(current.getType())));
        super.addView(picture);
        // Description
        description = new TextView(context);
        description.setText(current.getTranslationName());
        description.setTextAppearance(context, R.style.TextNormal);
        description.setSingleLine();
        // Weight 1 lets the name take the row's spare width, which pushes the two caption icons to
        // the right end. Single-line keeps a long name from making the row taller.
        super.addView(description, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                1));

        // The offense value goes through toString, so the caption shows its plain text form. The
        // defense caption below follows the same pattern.
        Captionimage offensecapimage = new Captionimage(context,
                R.drawable.attack_icon, current.getPureOffense()
                        .toString());

        super.addView(offensecapimage,
                new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT));

        Captionimage defensecapimage = new Captionimage(context,
                R.drawable.defense_icon, current.getPureDefense()
                        .toString());

        super.addView(defensecapimage,
                new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT));

    }

}
