/*
 * Three battle roles with codes 0 to 2, read through getType.
 */
package com.dorrefen.lordsandknights.enumerations;

public enum BattleType {
	OWN_HABITAT(0), EXTERNAL_UNITS_TO_DEFENSE(1), ATTACKER(2);
	
	private int type;
	
	private BattleType(int type) {
		this.type = type;
	}
	
	public int getType() {
		return type;
	}
}
