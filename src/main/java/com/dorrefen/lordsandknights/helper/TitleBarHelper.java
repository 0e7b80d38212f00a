package com.dorrefen.lordsandknights.helper;

/**
 * NO_CHANGES and LEFT_BUTTON share the value 0, so a receiver cannot tell them apart.
 */
public class TitleBarHelper {

	/**
	 * no changes should be made
	 */
	public static final int NO_CHANGES   = 0;
	/**
	 * change left title bar button's image and handler
	 */
	public static final int LEFT_BUTTON  = 0;
	/**
	 * change right title bar button's image and handler
	 */
	public static final int RIGHT_BUTTON = 1;
	/**
	 * change both buttons
	 */
	public static final int BOTH_BUTTON  = 2;
	/**
	 * change no button
	 */
	public static final int NO_BUTTON    = 3;
}
