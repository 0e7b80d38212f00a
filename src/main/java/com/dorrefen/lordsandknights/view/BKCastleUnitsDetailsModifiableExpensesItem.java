/*
 * Same cost block as the unit expenses item, but filled in later: it starts with zero resources
 * and no duration. Each setter stores its value and updates the matching captioned icon at once.
 * Getters return the stored fields, so they match what is shown only as long as values are changed
 * through the setters.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

import java.util.ArrayList;
import java.util.List;

/**
 * item to hold the expenses of a unit.
 */
public class BKCastleUnitsDetailsModifiableExpensesItem extends Item {

  /**
   * These fields are initialised before the constructor body runs, so the icons first show "0".
   */
  int wood = 0;
  int stone = 0;
  int ore = 0;
  int people = 0;
  /**
   * duration starts as null and is passed to its icon as is until setDuration is called.
   */
  String duration;

  Captionimage woodIcon;
  Captionimage stoneIcon;
  Captionimage oreIcon;
  Captionimage peopleIcon;
  Captionimage durationIcon;


  public BKCastleUnitsDetailsModifiableExpensesItem(Context context) {
    super(context);

    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    setFillWrap(layout);

    TextView tv = new TextView(context);
    tv.setTextAppearance(context, R.style.TextNormal);
    tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    tv.setText(context.getString(R.string.Cost));
    layout.addView(tv);

    LinearLayout costs = new LinearLayout(context);
    LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    costs.setOrientation(LinearLayout.HORIZONTAL);
    costs.setLayoutParams(lp);
    setFillFill(costs);

    List<View> costViews = new ArrayList<View>();

    woodIcon = new Captionimage(context, R.drawable.wood_icon, String.valueOf(wood));
    stoneIcon = new Captionimage(context, R.drawable.stone_icon, String.valueOf(stone));
    oreIcon = new Captionimage(context, R.drawable.ore_icon, String.valueOf(ore));
    peopleIcon = new Captionimage(context, R.drawable.people_icon, String.valueOf(people));
    durationIcon = new Captionimage(context, R.drawable.duration, duration);
    costViews.add(woodIcon);
    costViews.add(stoneIcon);
    costViews.add(oreIcon);
    costViews.add(peopleIcon);
    costViews.add(durationIcon);

    for (View v : costViews) {
      // Weight 1 splits the row width equally between the five icons.
      v.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
      costs.addView(v);
    }
    layout.addView(costs);

    layout.setGravity(Gravity.CENTER);
    super.addView(layout);
  }

  /**
   * The field and the icon are updated together; assigning wood directly would leave the icon
   * showing the old number.
   */
  public void setWood(int wood) {
    this.wood = wood;
    woodIcon.setText(String.valueOf(wood));
  }

  public int getWood() {
    return this.wood;
  }

  public int getStone() {
    return stone;
  }

  public void setStone(int stone) {
    this.stone = stone;
    stoneIcon.setText(String.valueOf(stone));
  }

  public int getOre() {
    return ore;
  }

  public void setOre(int ore) {
    this.ore = ore;
    oreIcon.setText(String.valueOf(ore));
  }

  public int getPeople() {
    return people;
  }

  public void setPeople(int people) {
    this.people = people;
    peopleIcon.setText(String.valueOf(people));
  }

  /**
   * The duration string is shown exactly as given, with no formatting applied here.
   */
  public void setDuration(String string) {
    this.duration = string;
    durationIcon.setText(duration);
  }

  /**
   * Returns null if setDuration has never been called.
   */
  public String getDuration() {
    return duration;
  }

}
