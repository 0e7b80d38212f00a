package com.dorrefen.lordsandknights.helper;

import com.dorrefen.lordsandknights.model.cached.BKServerUnit;

import java.io.Serializable;

/**
 * Helper class for list entries that pair a headline with a unit.
 */
public class UnitItemHelper implements Serializable {
	/**
	 * Keep this value unless the serialized form changes, or stored entries stop loading.
	 */
	private static final long serialVersionUID = 1L;
	private String headline;
	/**
	 * The unit must itself be serializable for this entry to serialize.
	 */
	private BKServerUnit itemType;

	/**
	 * One entry to display.
	 * 
	 * @param headline
	 *            Headline of that entry
	 * @param itemType
	 *            Holds the BKServerUnit object
	 */
	public UnitItemHelper(String headline, BKServerUnit itemType) {
		super();
		this.headline = headline;
		this.itemType = itemType;
	}

	/**
	 * @return Get current headline
	 */
	public String getHeadline() {
		return headline;
	}

	/**
	 * @param headline
	 *            Set current headline
	 */
	public void setHeadline(String headline) {
		this.headline = headline;
	}

	/**
	 * @return Get current unit - Values/variables can be retrieved from
	 *         this object
	 */
	public BKServerUnit getItemType() {
		return itemType;
	}

	/**
	 * @param itemType
	 *            Set current unit
	 */
	public void setItemType(BKServerUnit itemType) {
		this.itemType = itemType;
	}

}
