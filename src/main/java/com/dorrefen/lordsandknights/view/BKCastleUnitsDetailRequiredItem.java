/*
 * Row naming a knowledge that a unit requires. Its icon and name come from KnowledgeUtils for the
 * knowledge's type, the name turns red when hasTech is false, and a trailing arrow marks the row
 * as clickable.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.helper.KnowledgeUtils;
import com.dorrefen.lordsandknights.model.cached.BKServerKnowledge;

public class BKCastleUnitsDetailRequiredItem extends Item {
  public ImageView picture;
  public TextView description;
  public TextView level;
  public ImageView action;
  
  public BKCastleUnitsDetailRequiredItem(Context context, BKServerKnowledge knowledge, Boolean hasTech) {
    super(context);
    
    LayoutParams p = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    p.setMargins(margin, margin, margin, margin);
    this.setLayoutParams(p);
    
    // The type is resolved first because the resource lookup takes a type, not the knowledge
    // object.
    BKServerKnowledge.Type type = KnowledgeUtils.getType(knowledge);
    KnowledgeUtils.KnowledgeResources res = KnowledgeUtils.getResources(type);
    
    picture = new ImageView(context);
    this.setWrapFill(picture);
    picture.setImageResource(res.icon);
    super.addView(picture);
    
    description = new TextView(context);
    this.setFillFill(description);
    description.setText(R.string.Required_knowledge);
    description.setGravity(Gravity.CENTER_VERTICAL);
    description.setTextAppearance(context, R.style.TextNormal);
    super.addView(description);
    
    level = new TextView(context);
    this.setWrapFill(level);
    level.setText(res.name);
    level.setGravity(Gravity.CENTER_VERTICAL);
    // hasTech is a Boolean that is unboxed here, so passing null throws.
    if (!hasTech) {
      // A red style signals the missing knowledge; otherwise the name uses the normal style.
      level.setTextAppearance(context, R.style.TextNormalRed);
    } else {
      level.setTextAppearance(context, R.style.TextNormal);
    }
    super.addView(level);

    LayoutParams p2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
    p2.setMargins(margin, margin, margin, margin);

    // The arrow is only a visual hint: no listener is attached here, so the caller has to make the
    // row clickable.
    ImageView clickIcon = new ImageView(context);
    setWrapWrap(clickIcon);
    clickIcon.setLayoutParams(p2);
    clickIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.clickable_arrow));
    super.addView(clickIcon);
  }
}
