/*
 * Builds the block for one group of habitat units. It shows the given habitat name as a header,
 * one clickable row per unit type, an optional recall or send-home button, and a next-battle line
 * when a battle is pending. Unit rows carry their key as tag and use unitDetailButtonClickHandler;
 * the button carries the whole BKServerHabitatUnit as tag and uses actionClickHandler. Whether the
 * battle line appears depends first on isOwnHabitat, which checks the session's player data, and
 * then on the battle date.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.helper.CollectionUtils;
import com.dorrefen.lordsandknights.helper.ReportTitleHelper;
import com.dorrefen.lordsandknights.helper.UnitUtils;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerHabitatUnit;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.cached.BKServerUnit;
import com.dorrefen.lordsandknights.utils.DateTimeUtilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * The Class HabitatUnitBlockItem.
 */

public class HabitatUnitBlockItem extends Item {

	/** The where from. */
	private TextView whereFrom;

	/** The block. */
	private LinearLayout block;

	/** The unit list. */
	private ItemList unitList;

	/** The button. */
	private PictureButtonItem button;

	/**
	 * This is created only by addNextBattleText, so it stays null when no battle line is shown.
	 */
	private TextView nextBattle;

	/**
	 * Instantiates a new habitat unit block item.
	 * 
	 * @param context
	 *            the context
	 * @param dependentUnits
	 *            the dependent units
	 * @param unitDetailButtonClickHandler
	 *            the unit detail button click handler
	 */
	public HabitatUnitBlockItem(Context context,
			BKServerHabitatUnit dependentUnits, String habitatName,
			View.OnClickListener actionClickHandler,
			View.OnClickListener unitDetailButtonClickHandler, int showButton) {
		super(context);

		LayoutParams layout;
		layout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		layout.setMargins(margin, margin, margin, margin);
		this.setLayoutParams(layout);

		layout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 1);
		layout.setMargins(margin, margin, margin, margin);

		block = new LinearLayout(this.getContext());
		block.setOrientation(LinearLayout.VERTICAL);
		setFillWrap(block);

		whereFrom = new TextView(this.getContext());
		whereFrom.setLayoutParams(layout);
		whereFrom.setTextAppearance(context, R.style.TextNormal);
		whereFrom.setText(habitatName);
		block.addView(whereFrom);

		unitList = new ItemList(context);
		Map<Integer, Integer> units = dependentUnits
				.getHabitatUnitDictionary();
		// Sorted keys give a fixed row order, and each key is looked up in the static
		// unitsDictionary.
		for (Integer unitPK : CollectionUtils.sortKeys(units.keySet())) {
			BKServerUnit unit = BKServerSession.unitsDictionary
					.get(unitPK);
			BKServerUnit.Type unittype = UnitUtils.getType(unit);
			UnitUtils.UnitResources resource = UnitUtils.getResources(unittype);
			HabitatUnitItem uitem = new HabitatUnitItem(context,
					resource.icon, resource.name, units.get(unitPK));

			LayoutParams clickLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.FILL_PARENT, 0);
			clickLayout.setMargins(margin, margin, margin, margin);

			ImageView clickIcon = new ImageView(context);
			setWrapWrap(clickIcon);
			clickIcon.setLayoutParams(clickLayout);
			clickIcon.setImageDrawable(context.getResources().getDrawable(
					R.drawable.clickable_arrow));

			uitem.addView(clickIcon);
			uitem.setTag(unitPK);
			uitem.setOnClickListener(unitDetailButtonClickHandler);

			unitList.addItem(uitem);
		}
		
		// Add Return button if set
		int iconid;
		// Battle type 2 picks the attack-return icon; every other value picks the defense-return
		// icon.
		if (dependentUnits.getBattleType() != 2) {
			iconid = R.drawable.transit_defense_return;
		} else {
			iconid = R.drawable.transit_attack_return;
		}

		// showButton 1 adds a recall button and 2 a send-home button; any other value adds none
		// and leaves button null. The button goes into unitList after all the unit rows.
		if (showButton == 1) {
			button = new PictureButtonItem(context, iconid, context.getResources().getString(R.string.Recall_troops),
					actionClickHandler);
			// The tag hands the whole unit group to actionClickHandler.
			button.setTag(dependentUnits);
			unitList.addItem(button);
		} else if (showButton == 2) {
			button = new PictureButtonItem(context, iconid, context.getResources()
					.getString(R.string.Send_troops_home), actionClickHandler);
			button.setTag(dependentUnits);
			unitList.addItem(button);
		}

		block.addView(unitList);
		
		BKServerHabitat targetHabitat = dependentUnits.getHabitat();
		// This defaults to true, so for a habitat that is not the player's own, only the date
		// decides whether the line is shown.
		boolean habitatUnderAttack = true;
		if (isOwnHabitat(targetHabitat)) {
			// For an own habitat, the copy from the player's dictionary replaces the one attached
			// to dependentUnits. Both the battle date and the attacking-troops check are then read
			// from that copy.
			targetHabitat = (BKServerHabitat) BKServerSession.player.getHabitatDictionary().get(targetHabitat.getId());
			habitatUnderAttack = targetHabitat.attackingTroopsArrived();
		} 
		Date battle = targetHabitat.getNextBattleDate();
		// The line is shown only when a date exists, the date is not in the past, and the habitat
		// counts as under attack.
		if (null != battle && 
				!DateTimeUtilities.isDateInPast(battle) &&
				habitatUnderAttack) {
			this.addNextBattleText(layout, context, battle);
		}

		super.addView(block);
	}

	/**
	 * Returns true when the habitat's id is a key in the player's habitat dictionary;
	 * targetHabitat must be non-null.
	 */
	private boolean isOwnHabitat(BKServerHabitat targetHabitat) {
		return CollectionUtils.containsKey(BKServerSession.player.getHabitatDictionary().keySet(), targetHabitat.getId());
	}

	/**
	 * Formats the date as day.month.year hours:minutes:seconds in 24-hour time and the default
	 * time zone. It substitutes the result into the Next_battle_ps string through
	 * ReportTitleHelper and appends the text to block, which must already exist.
	 */
	private void addNextBattleText( LayoutParams layout, Context context, Date battle) {
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern("dd.MM.yyyy HH:mm:ss");
		String battleText = ReportTitleHelper.convertString(context.getResources()
				.getString( R.string.Next_battle_ps), new String[] {sdf.format(battle)});
		nextBattle = new TextView(this.getContext());
		nextBattle.setLayoutParams(layout);
		nextBattle.setTextAppearance(context, R.style.TextNormal);
		nextBattle.setText( battleText);
		block.addView(nextBattle);
	}

}
