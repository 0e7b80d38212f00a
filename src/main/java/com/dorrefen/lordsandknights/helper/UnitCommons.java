package com.dorrefen.lordsandknights.helper;

import com.dorrefen.lordsandknights.activities.BKTabTitleBarActivity;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.cached.BKServerUnit;

/**
 * Lookups over the session's unit array; a null array throws.
 */
public class UnitCommons extends BKTabTitleBarActivity {
	/**
	 * Returns the unit with the given id.
	 * 
	 * @param id UnitId of the unit.
	 * @return Returns the matching unit, or null.
	 */
	public BKServerUnit getCurrentUnit(Integer id) {
		BKServerUnit u = null;
		BKServerUnit[] units = BKServerSession.units;
		// The scan does not stop on a match, so with duplicate ids the last match is returned.
		for (int j = 0; j < units.length; j++) {
			if (id.intValue() == units[j].getPrimaryKey()) {
				u = units[j];
			}
		}
		return u;
	}
	/**
	 * Returns the unit with the given identifier.
	 * 
	 * @param string Identifier of the unit.
	 * @return Returns the matching unit, or null.
	 */
	public BKServerUnit getCurrentUnit(String string) {
		BKServerUnit u = null;
		BKServerUnit[] units = BKServerSession.units;
		// A null identifier throws; with duplicates the last match wins.
		for (int j = 0; j < units.length; j++) {
			if (string.equals(units[j].getIdentifier())) {
				u = units[j];
			}
		}
		return u;
	}
}
