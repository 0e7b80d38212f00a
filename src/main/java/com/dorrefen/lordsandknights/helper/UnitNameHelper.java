package com.dorrefen.lordsandknights.helper;

/**
 * Unit names as plain strings; they must match the identifiers compared elsewhere exactly,
 * including "Swordman" and the space in "Scorpion Rider".
 */
public class UnitNameHelper {
	
	/**
	 * Unit Name: Archer
	 */
	public static final String ARCHER = "Archer";
	
	/**
	 * Unit Name: Lancer
	 */
	public static final String LANCER = "Lancer";

	/**
	 * Unit Name: Swordman
	 */
	public static final String SWORDMAN = "Swordman";
	
	/**
	 * Unit Name: Spearman
	 */
	public static final String SPEARMAN = "Spearman";
	
	/**
	 * Unit Name: Crossbowman
	 */
	public static final String CROSSBOWMAN = "Crossbowman";
	
	/**
	 * Unit Name: Oxcart
	 */
	public static final String OXCART = "Oxcart";	
	
	/**
	 * Unit Name: Pushcart
	 */
	public static final String PUSHCART = "Pushcart";
	
	/**
	 * Unit Name: Scorpion Rider
	 */
	public static final String SCORPIONRIDER = "Scorpion Rider";
	
}
