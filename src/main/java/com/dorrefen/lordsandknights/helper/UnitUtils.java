/*
 * Maps unit types to Android resource ids and to the server's integer keys, and offers small
 * lookups over unit lists and maps. A static block fills both lookup maps once when the class
 * loads, so getResources and both getType overloads need no setup call. getType(BKServerUnit)
 * looks a unit up by its primary key in a map keyed by each enum constant's value, so the two
 * numbers must agree.
 */
package com.dorrefen.lordsandknights.helper;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.model.BKServerHabitatUnit;
import com.dorrefen.lordsandknights.model.cached.BKServerUnit;
import com.dorrefen.lordsandknights.utils.UnitBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnitUtils {

	/**
	 * Holds entries for eight types only, so getResources returns null for any other type.
	 */
	private static Map<BKServerUnit.Type, UnitResources> unitResourceMap;
	private static Map<Integer, BKServerUnit.Type> typeMap;
	public static int UNIT_STATIONED = 0;

	static {
		unitResourceMap = new HashMap<BKServerUnit.Type, UnitResources>();
		unitResourceMap.put(BKServerUnit.Type.CROSSBOWMAN, new UnitResources(R.drawable.crossbowman_icon, R.string.Crossbowman, R.drawable.crossbowman, R.string.BKServerUnit102));
		unitResourceMap.put(BKServerUnit.Type.SPEARMAN, new UnitResources(R.drawable.spearman_icon, R.string.Spearman, R.drawable.spearman, R.string.BKServerUnit1));
		unitResourceMap.put(BKServerUnit.Type.SWORDSMAN, new UnitResources(R.drawable.swordman_icon, R.string.Swordman, R.drawable.swordman, R.string.BKServerUnit2));
		unitResourceMap.put(BKServerUnit.Type.ARCHER, new UnitResources(R.drawable.archer_icon, R.string.Archer, R.drawable.archer, R.string.BKServerUnit101));
		unitResourceMap.put(BKServerUnit.Type.SCORPIONRIDER, new UnitResources(R.drawable.scorpion_rider_icon, R.string.Scorpion_Rider, R.drawable.scorpion_rider, R.string.BKServerUnit201));
		unitResourceMap.put(BKServerUnit.Type.LANCER, new UnitResources(R.drawable.lancer_icon, R.string.Lancer, R.drawable.lancer, R.string.BKServerUnit202));
		unitResourceMap.put(BKServerUnit.Type.PUSHCART, new UnitResources(R.drawable.pushcart_icon, R.string.Pushcart, R.drawable.pushcart, R.string.BKServerUnit10001));
		unitResourceMap.put(BKServerUnit.Type.OXCART, new UnitResources(R.drawable.oxcart_icon, R.string.Oxcart, R.drawable.oxcart, R.string.BKServerUnit10002));

		typeMap = new HashMap<Integer, BKServerUnit.Type>();
		// Keys each enum constant by getValue(). If two constants shared a value, the later one in
		// values() order would win.
		for (BKServerUnit.Type aType : BKServerUnit.Type.values()) {
			typeMap.put(aType.getValue(), aType);
		}
	}

	/**
	 * Returns the stationed unit object
	 * 
	 * @param units
	 * @return
	 */
	public static BKServerHabitatUnit getStationedUnit(List<BKServerHabitatUnit> units) {
		// Returns the first group whose battle type equals UNIT_STATIONED, or null when none does
		// or the list is empty.
		for (BKServerHabitatUnit anItem : units) {
			if (anItem.getBattleType() == UnitUtils.UNIT_STATIONED) return anItem;
		}
		return null;
	}

	/**
	 * Bundles four Android resource ids per unit type: an icon drawable, a name string, a poster
	 * drawable and a description string.
	 */
	public static class UnitResources {

		public UnitResources(int icon, int name, int poster, int description) {
			this.icon = icon;
			this.name = name;
			this.poster = poster;
			this.description = description;
		}

		public int icon;
		public int name;
		public int poster;
		public int description;
	}

	/**
	 * Returns the seconds per field for the _slowest_ unit in a list of units
	 * 
	 * @return seconds per field for selected slowest unit
	 */
	public static Long getMaxFieldSecondsBySlowestUnit(Collection<UnitBean> allunits) {
		List<BKServerUnit> units = new ArrayList<BKServerUnit>();
		for (UnitBean aUnitSet : allunits) {
			// Only units with a positive count take part, so a unit with 0 selected is ignored
			// when choosing the slowest.
			if (aUnitSet.getValue() > 0) {
				units.add(aUnitSet.getUnit());
			}
		}
		// Takes the first element in BKServerUnit's own sort order. At least one entry must have a
		// positive value, otherwise get(0) throws IndexOutOfBoundsException.
		Collections.sort(units);
		BKServerUnit slow = units.get(0);
		return new Long(slow.getSecondsPerField());
	}

	public static List<BKServerUnit> getUnits(Map<Integer, BKServerUnit> unitMap, Collection<Integer> unitKeys) {
		List<BKServerUnit> units = new ArrayList<BKServerUnit>();

		// Keeps the order of unitKeys. A key absent from unitMap adds a null element rather than
		// being skipped.
		for (Integer aKey : unitKeys) {
			units.add(unitMap.get(aKey));
		}

		return units;
	}

	public static UnitResources getResources(BKServerUnit.Type type) {
		return unitResourceMap.get(type);
	}

	public static BKServerUnit.Type getType(BKServerUnit unit) {
		Integer id = unit.getPrimaryKey();
		return typeMap.get(id);
	}

	public static BKServerUnit.Type getType(Integer pk) {
		return typeMap.get(pk);
	}

	public static Integer getStationedAmount(Map<Integer, Integer> habitatUnitDictionary, int primaryKey) {
		Integer amount = habitatUnitDictionary.get(primaryKey);
		// A missing key counts as 0, so callers get 0 rather than null for unit types the habitat
		// has none of.
		return amount == null ? 0 : amount.intValue();
	}

	public static List<BKServerUnit.BKServerUnitOrder> filter(Collection<BKServerUnit.BKServerUnitOrder> orders, Collection<BKServerUnit.Type> types) {
		List<BKServerUnit.BKServerUnitOrder> filtered = new ArrayList<BKServerUnit.BKServerUnitOrder>();
		for (BKServerUnit.BKServerUnitOrder order : orders) {
			// Keeps orders in their input order. An order whose unit id maps to no type is tested
			// as types.contains(null).
			if (types.contains(getType(order.getUnitId()))) {
				filtered.add(order);
			}
		}
		return filtered;
	}

	/**
	 * Comparator ORDER_BY_FIELDSECONDS orders a list of {@link BKServerUnit} by {@link BKServerUnit#getSecondsPerField()}
	 */
	static Comparator<BKServerUnit> ORDER_BY_FIELDSECONDS = new Comparator<BKServerUnit>() {
		@Override
		public int compare(BKServerUnit e1, BKServerUnit e2) {
			// Sorts in ascending order, so the unit with the fewest seconds per field (the
			// fastest) comes first.
			return Integer.valueOf(e1.getSecondsPerField()).compareTo(e2.getSecondsPerField());
		}
	};
}
