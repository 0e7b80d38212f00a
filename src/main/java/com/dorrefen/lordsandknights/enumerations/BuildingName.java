/*
 * Building codes read through getValue; no constant has 7, so the codes jump from ORESTORE 6 to
 * FARM 8.
 */
package com.dorrefen.lordsandknights.enumerations;

public enum BuildingName {
	KEEP (0),
	LUMBERJACK (1),
	WOODSTORE (2),
	QUARRY (3),
	STONESTORE (4),
	OREMINE (5),
	ORESTORE (6),
	FARM (8),
	MARKET (9),
	LIBRARY (10),
	TAVERN (11),
	WALL (12),
	ARSENAL (13);
	
	private int value;
	
	private BuildingName(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
	
}
