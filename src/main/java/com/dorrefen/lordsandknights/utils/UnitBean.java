package com.dorrefen.lordsandknights.utils;

import com.dorrefen.lordsandknights.model.cached.BKServerUnit;

import java.io.Serializable;

/**
 * A unit with a count, as in a report's or battle party's unit list. Two beans are equal when they
 * hold the same unit, whatever their counts, so BKBattleParty can merge them.
 */
public class UnitBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private BKServerUnit unit;
	private Integer value;

	public UnitBean(BKServerUnit unit, Integer value) {
		this.unit = unit;
		this.value = value;
	}

	public BKServerUnit getUnit() {
		return unit;
	}

	public Integer getValue() {
		return value;
	}

	/**
	 * The count does not take part in equals or hashCode, so changing it keeps the bean findable
	 * in a set or map.
	 */
	public void setValue(Integer value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		// Compares the unit by identity, not by equals. Beans match only when they hold the very
		// same BKServerUnit instance, whatever their counts.
		return o instanceof UnitBean && ((UnitBean) o).unit == unit;
	}

	@Override
	public int hashCode() {
		// The identity hash agrees with the identity equals. Beans with a null unit hash to 0 and
		// equal each other.
		return System.identityHashCode(unit);
	}
}
