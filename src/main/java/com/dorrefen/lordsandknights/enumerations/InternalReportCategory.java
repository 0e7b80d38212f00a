/*
 * Report categories with codes 1 to 6, read through getType, so no constant has code 0 and each
 * code is one above the ordinal.
 */
package com.dorrefen.lordsandknights.enumerations;

public enum InternalReportCategory {
	REPORTTYPE_DEFENSE(1),	//Verteidigung
	REPORTTYPE_OFFENSE(2),	//Angriff
	REPORTTYPE_TRANSIT(3),	//Transport
	REPORTTYPE_KNOWLEDGE(4),//Durchsuchen
	REPORTTYPE_MISSION(5),	//Kampfeinsatz 
	REPORTTYPE_SPY(6);
	
	private int type;
	
	private InternalReportCategory(int type) {
		this.type = type;
	}
	
	public int getType() {
		return type;
	}
}
