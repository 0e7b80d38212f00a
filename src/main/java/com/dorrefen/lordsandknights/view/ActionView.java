/*
 * Square, button-styled icon whose opacity shows whether it can be pressed: it starts dimmed and
 * turns fully opaque once a click listener is attached.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorrefen.lkclientbeta.R;

public class ActionView extends ImageView {
  public ActionView(Context context) {
    super(context);
    this.setBackgroundResource(R.drawable.ui_selector_button);
    // Width and height both come from icon_base_size, so the icon is square, and the same margin
    // is applied on all four sides.
    Integer size = context.getResources().getDimensionPixelSize(R.dimen.icon_base_size);
    Integer margin = context.getResources().getDimensionPixelSize(R.dimen.item_element_margin);
    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(size, size);
    p.setMargins(margin, margin, margin, margin);
    this.setLayoutParams(p);
    this.deactivate();
  }
  
  public void deactivate() {
    // Alpha uses the 0–255 scale, so 80 leaves the icon at roughly a third of full opacity.
    this.setAlpha(80);
  }
  
  public void activate() {
    this.setAlpha(255);
  }
  
  @Override
  public void setOnClickListener(View.OnClickListener l) {
    // Any listener, even null, makes the icon opaque; it only dims again when deactivate is
    // called.
    super.setOnClickListener(l);
    this.activate();
  };
}
