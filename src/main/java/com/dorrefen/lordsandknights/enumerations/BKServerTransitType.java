/*
 * Transit kinds with codes 0 to 9: each base kind has an even code, and its TRANSIT_ form takes
 * the next odd number.
 */
package com.dorrefen.lordsandknights.enumerations;

public enum BKServerTransitType {
	DEFENSE (0),
	TRANSIT_DEFENSE (1),
	ATTACKER (2),
	TRANSIT_ATTACKER (3),
	TRANSPORT (4),
	TRANSIT_TRANSPORT (5),
	SPY (6),
	TRANSIT_SPY (7),
	CREATECAMP (8),
	TRANSIT_CREATECAMP (9);
	
	private int type;
	
	private BKServerTransitType(int type) {
		this.type = type;
	}
	
	public int getType() {
		return type;
	}
}
