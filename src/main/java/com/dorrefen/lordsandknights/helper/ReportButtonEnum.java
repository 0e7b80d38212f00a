/*
 * Names six report kinds, whose ordinals run from DEFENSE at 0 to SPY at 5.
 */
package com.dorrefen.lordsandknights.helper;

public enum ReportButtonEnum {

	DEFENSE, ATTACK, TRADE, RESEARCH, MISSION, SPY;

}
