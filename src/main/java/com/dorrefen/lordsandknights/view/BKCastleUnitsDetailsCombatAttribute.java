/*
 * Row for one battle value: the type icon, the translated name, then the offense and defense
 * figures, each shown as a captioned icon.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.helper.BattlevalueUtils;
import com.dorrefen.lordsandknights.model.BattleValue;

public class BKCastleUnitsDetailsCombatAttribute extends Item {
  public ImageView picture;
  public TextView description;

  public ImageView action;
  public TextView level;
  
  public BKCastleUnitsDetailsCombatAttribute(Context context, BattleValue entry) {
    super(context);

    LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    params.setMargins(margin, margin, margin, margin);
    this.setLayoutParams(params);
    
    ImageView picture = new ImageView(context);
    this.setWrapFill(picture);
    // getType is turned into a string because BattlevalueUtils looks icons up by string.
    picture.setImageResource(BattlevalueUtils.getIcon(String.valueOf(entry.getType())));
    super.addView(picture);
    
    description = new TextView(context);
    description.setText(entry.getTranslationName());
    description.setTextAppearance(context, R.style.TextNormal);
    // A single line with weight 1 keeps long names from wrapping and gives them the width left by
    // the two stat icons.
    description.setSingleLine();
    super.addView(description, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));

    // getOffense and getDefense must be non-null, since toString is called on them directly.
    Captionimage offensecapimage= new Captionimage(context, R.drawable.attack_icon, entry.getOffense().toString());
    super.addView(offensecapimage, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    
    Captionimage defensecapimage= new Captionimage(context, R.drawable.defense_icon, entry.getDefense().toString());
    super.addView(defensecapimage, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
   
  }
}
