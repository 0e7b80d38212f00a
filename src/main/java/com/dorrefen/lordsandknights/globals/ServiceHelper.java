/*
 * Creates one ConnectionManager and one ActionManager when the class loads and shares both through
 * public static fields.
 */
package com.dorrefen.lordsandknights.globals;

import com.dorrefen.lordsandknights.ActionManager;
import com.dorrefen.lordsandknights.ConnectionManager;

public class ServiceHelper {
	public static ConnectionManager connectionManager = new ConnectionManager();
	public static ActionManager actionManager = new ActionManager();
}
