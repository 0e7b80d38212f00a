/*
 * Resource kinds with codes 1 to 7, read through getValue; each code is one above the constant's
 * ordinal.
 */
package com.dorrefen.lordsandknights.enumerations;

public enum ResourceType {
	WOOD (1),
	STONE (2),
	ORE (3),
	PEOPLE (4),
	COPPER (5),
	SILVER (6),
	GOLD (7);
	
	private int value;
	
	private ResourceType(int type) {
		this.value = type;
	}

	public int getValue() {
		return value;
	}
}
