/*
 * Turns one battle party from a report into up to two sections, surviving units and lost units.
 * Each section has a header naming the party's habitat and an ItemList of ReportUnitItem rows. A
 * section is added only when its list is non-null and non-empty, so a party with neither list adds
 * no children and both header fields stay null. Header text comes from a string resource whose
 * placeholder ReportTitleHelper.convertString fills with the habitat name.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.helper.ReportTitleHelper;
import com.dorrefen.lordsandknights.utils.BKBattleParty;
import com.dorrefen.lordsandknights.utils.HabitatUtils;
import com.dorrefen.lordsandknights.utils.UnitBean;

import java.util.List;

/**
 * View element for a battle party shown in a battle report.
 */
public class BattlePartyItem extends Item {
	public TextView unitsheader;
	public TextView lossheader;

	public BattlePartyItem(Context context, BKBattleParty manager) {
		super(context);
		// the 'remains' section
		List<UnitBean> units = manager.getUnits();
		// Survivors are listed as unit rows under their header, like the losses section.
		if (units != null && units.size() > 0) {
			unitsheader = new TextView(context);
			LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.FILL_PARENT);
			param.setMargins(margin, margin, margin, margin);
			unitsheader.setTextAppearance(context, R.style.TextNormal);
			unitsheader.setLayoutParams(param);
			String header = context.getString(R.string.ps__battle_survivors);
			String location = HabitatUtils.getHabitatName(manager.getHabitate(),
					context);
			// The array has exactly one entry, the habitat name, which fills the single
			// placeholder of the survivors resource.
			unitsheader.setText(ReportTitleHelper.convertString(header, new String[] { location }));
			super.addView(unitsheader);
			ItemList unitlist = new ItemList(context, null);
			for (UnitBean unit : units) {
				unitlist.addItem(new ReportUnitItem(context, unit));
			}
			super.addView(unitlist);
		}

		// the 'losses' header section
		List<UnitBean> loss = manager.getLoss();
		// Losses are handled after survivors, so when both lists have entries the losses section
		// appears below the survivors.
		if (loss != null && loss.size() > 0) {
			lossheader = new TextView(context);
			LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.FILL_PARENT);
			param.setMargins(margin, margin, margin, margin);
			lossheader.setLayoutParams(param);
			ItemList list = new ItemList(context, null);
			String city = HabitatUtils.getHabitatName(manager.getHabitate(), context);
			String header = context.getString(R.string.ps__battle_losses);
			header = ReportTitleHelper.convertString(header, new String[] { city });
			lossheader.setTextAppearance(context, R.style.TextNormal);
			lossheader.setText(header);
			for (UnitBean unit : loss) {
				Item item = new ReportUnitItem(context, unit);
				list.addItem(item);
			}
			// The header is added before its list, which keeps each header directly above its own
			// rows.
			super.addView(lossheader);
			super.addView(list);
		}
	}
}
