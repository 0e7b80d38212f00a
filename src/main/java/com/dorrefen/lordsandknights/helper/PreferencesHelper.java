/*
 * Reads and writes boolean flags in the private SharedPreferences file named Preferences, and
 * mirrors the auto-lock flag in the static windowLocking field. Each method reopens the file from
 * the passed Context and stores it in the shared mPrefs field. Writes use commit, which saves
 * synchronously before returning.
 */
package com.dorrefen.lordsandknights.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;

public class PreferencesHelper {
	public static final String AUTO_LOCK = "autoLock";
	public static final String PUSH = "push";
	public static final String DEV_WORLD = "devWorld"; 
	
	/**
	 * Set by saveOnDeviceAutoLock, setLockScreenProperty and setGlobalWakeLock; only
	 * saveOnDeviceAutoLock also persists the value.
	 */
	public static boolean windowLocking;	

	public static final String NOTIFICATION_TRANSIT_ARRIVED = "transit_arrived";	
	public static final String NOTIFICATION_UNIT_RECRUT = "unit_recrut";
	public static final String NOTIFICATION_CASTLE_DEVELOPED = "castel_developed";
	public static final String NOTIFICATION_RESEARCH_COMPLETE = "research_complete";
	public static final String NOTIFICATION_BATTLE_BEATEN = "battle_beaten";
	public static final String NOTIFICATION_MISSION_COMPLETE = "mission_complete";

	static SharedPreferences mPrefs;
	public static PowerManager pm;
	public static PowerManager.WakeLock wakelock;

	public static void saveForKeyAndValue(Context contex, String key, boolean value) {
		mPrefs = contex.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		final SharedPreferences.Editor mEditor = mPrefs.edit();
		mEditor.putBoolean(key, value);
		mEditor.commit();
	}

	/**
	 * Any key that was never saved reads as false.
	 */
	public static boolean checkForKey(Context context, String key) {
		mPrefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		return mPrefs.getBoolean(key, false);
	}

	public static void saveOnDeviceAutoLock(Context context, boolean autolock)
	{
		windowLocking = autolock;
		mPrefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		final SharedPreferences.Editor mEditor = mPrefs.edit();
		mEditor.putBoolean(AUTO_LOCK, autolock);
		mEditor.commit();
	}

	public static boolean checkOnDeviceAutoLock(Context context)
	{
		mPrefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		// Defaults to true here, whereas checkForKey, which setGlobalWakeLock uses for the same
		// key, defaults to false, so with nothing saved the two report different values.
		return mPrefs.getBoolean(AUTO_LOCK, true);
	}
	
	public static void savePushNotificationState(Context context, boolean pushOn)
	{
		mPrefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		final SharedPreferences.Editor mEditor = mPrefs.edit();
		mEditor.putBoolean(PUSH, pushOn);
		mEditor.commit();
	}
	
	public static boolean checkPushNotificationState(Context context)
	{
		mPrefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		return mPrefs.getBoolean(PUSH, false);
	}
	
	
	public static void setLockScreenProperty(boolean isLocked)
	{
		windowLocking = isLocked;
	}
	
	
	/**
	 * Copies the saved auto-lock flag into windowLocking; call it after the flag has been saved,
	 * because an unsaved flag yields false.
	 */
	public static void setGlobalWakeLock(Context context)
	{
		if(checkForKey(context, AUTO_LOCK))
		{
			windowLocking = true;
		}
		else{
			windowLocking = false;
		}
	}
	
}
