/*
 * Map actions with codes 1 to 5; the constructor argument is stored in value and returned by
 * getValue.
 */
package com.dorrefen.lordsandknights.enumerations;

public enum MapActionType {
	SEND_UNITS(1), SEND_RESOURCES(2), SEND_FIGHTERS(3), SEND_SPY(4), EXCHANGE_RESOURCES(5);

	private int value;

	private MapActionType(int type) {
		this.value = type;
	}

	public int getValue() {
		return value;
	}
}
