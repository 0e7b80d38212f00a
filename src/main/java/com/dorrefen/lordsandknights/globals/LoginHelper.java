/*
 * Keeps the account, chosen world, generated device credentials and nickname as mutable static
 * fields, so every screen shares one copy of the login state for the life of the process. Each
 * value stays null, false, 0 or its shown default until code assigns it.
 */
package com.dorrefen.lordsandknights.globals;

import com.dorrefen.lordsandknights.global.Worlds;

public class LoginHelper {
	public static boolean credentials = false;
	public static String login;
	public static String password;
	public static Worlds.World choosedWorld;
	public static String generatedMacAddress;
	public static String generatedPassword;
	
	public static String nick;
	public static int nicknameId;
	
	public static String testMacAddress = "71:71:F1:F1:E1:E1";

	public static String deviceId;
	public static String deviceToken;
	public static String deviceType;
	
	public static String possibleNickname = "";
	public static String newPassword = "";
	public static String sampleMail = "example@provider.com";
	
	public static boolean isFirstConnectRequestToWorldServer = false;
	public static boolean wasCreateSuccesfull = false;
}
