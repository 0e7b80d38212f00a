/*
 * Shared default values for initializing fields; DATE is one Date captured when the class loads
 * and shared by every user.
 */
package com.dorrefen.lordsandknights.helper;

import java.util.Date;

public class InitValueHelper {
    public static final double DOUBLE = 0.0;
    public static final int INTEGER = 0;
    public static final long LONG = 0l;
    public static final String STRING = "";
    public static final Boolean BOOLEAN = false;
    public static final Date DATE = new Date();
}
