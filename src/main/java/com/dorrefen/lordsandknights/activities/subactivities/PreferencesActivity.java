/*
 * Shows the client's settings screen and keeps the toggles in step with stored preferences.
 * onCreate first builds all listeners in initEventistener, then sets each ToggleButton from
 * PreferencesHelper, LoginHelper or a stored key, and only then attaches the listeners. The
 * auto-lock toggle saves the opposite of PreferencesHelper.windowLocking and sets or clears
 * FLAG_KEEP_SCREEN_ON on GlobalHelper.gameUiWindow. The push toggle saves its state and sends a
 * C2DM register or unregister intent. Each notification toggle writes one boolean key. The
 * dev-world toggle writes a key, clears LoginHelper.choosedWorld and updates
 * GlobalHelper.devWorldChoosed. Back is ignored, and the Done button finishes the activity.
 */
package com.dorrefen.lordsandknights.activities.subactivities;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.activities.BKTitleBarActivity;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.globals.LoginHelper;
import com.dorrefen.lordsandknights.helper.PreferencesHelper;

/**
 * Einstellungen des Clients: Bildschirmsperre, Push Notifications, Benachrichtigungen und Dev-Welt.
 */
public class PreferencesActivity extends BKTitleBarActivity{
	
	/**
	 * Log tag taken from the simple class name and returned by getLog.
	 */
	private static final String LOG = PreferencesActivity.class.getSimpleName();
	
	/**
	 * All of these are assigned in initEventistener, so they stay null until it has run.
	 */
	private CompoundButton.OnCheckedChangeListener mAutoLockChangeListener, mPushNotificationChangeListener, mDevWorldChangeListener,
									notifMissioinChangeListener, notifCastleChangeListener, notifResearchChangeListener,
									notifUnitChangeListener, notifTransitChangeListener, notifBattleChangeListener;
	
	private View.OnClickListener rightButtonClickListener;
	
	PowerManager.WakeLock wakelock;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_preferences);
		// Must run before the setOnCheckedChangeListener calls below, otherwise those calls would
		// receive null fields and the toggles would get no handlers.
		this.initEventistener();
		
		// TitleBar 
		this.initTitleBar(getResources().getString(R.string.Preferences), "", getResources().getString(R.string.Done), 1);
		// The Done button calls finish(); because onBackPressed does nothing, this is the only way
		// this class closes the screen.
		this.getTitleBarRightButton().setOnClickListener(rightButtonClickListener);
		
		ToggleButton tb_lock 	 	= (ToggleButton) findViewById(R.id.tb_prefs_wake_lock);
		ToggleButton tb_mission	 	= (ToggleButton) findViewById(R.id.tb_prefs_notification_mission);
		ToggleButton tb_castle	 	= (ToggleButton) findViewById(R.id.tb_prefs_notification_castle);
		ToggleButton tb_research 	= (ToggleButton) findViewById(R.id.tb_prefs_notification_research);
		ToggleButton tb_unit 	 	= (ToggleButton) findViewById(R.id.tb_prefs_notification_unit);
		ToggleButton tb_transit  	= (ToggleButton) findViewById(R.id.tb_prefs_notification_transit);
		ToggleButton tb_battle   	= (ToggleButton) findViewById(R.id.tb_prefs_notification_battle);
		ToggleButton tb_push	 	= (ToggleButton) findViewById(R.id.tb_prefs_push);
		ToggleButton tb_dev 	 	= (ToggleButton) findViewById(R.id.tb_prefs_devMode);
		
		// Initial states are set before any listener is attached, so restoring them does not fire
		// onCheckedChanged, write the values back or flip the wake setting.
		tb_lock.setChecked(PreferencesHelper.windowLocking);

		// holen alle temporären benachrichtigungen die sich der benutzer gesetzt hat
		tb_mission.setChecked(PreferencesHelper.checkForKey(this.getApplicationContext(),  "mission_complete"));
		// These key strings must match exactly the ones the listeners in initEventistener save, or
		// a toggle would show one setting and write another.
		tb_castle.setChecked(PreferencesHelper.checkForKey(this.getApplicationContext(),   "castel_developed"));
		tb_research.setChecked(PreferencesHelper.checkForKey(this.getApplicationContext(), "research_complete"));
		tb_unit.setChecked(PreferencesHelper.checkForKey(this.getApplicationContext(),     "unit_recrut"));
		tb_transit.setChecked(PreferencesHelper.checkForKey(this.getApplicationContext(),  "transit_arrived"));
		tb_battle.setChecked(PreferencesHelper.checkForKey(this.getApplicationContext(),   "battle_beaten"));
		
		tb_lock.setOnCheckedChangeListener(mAutoLockChangeListener);
		tb_mission.setOnCheckedChangeListener(notifMissioinChangeListener);
		tb_castle.setOnCheckedChangeListener(notifCastleChangeListener);
		tb_research.setOnCheckedChangeListener(notifResearchChangeListener);
		tb_unit.setOnCheckedChangeListener(notifUnitChangeListener);
		tb_transit.setOnCheckedChangeListener(notifTransitChangeListener);
		tb_battle.setOnCheckedChangeListener(notifBattleChangeListener);

		// Below FROYO the push label and row are hidden and tb_push gets no listener, so push
		// registration can never be started from this screen.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {
			findViewById(R.id.tv_prefs_push).setVisibility(View.GONE);
			findViewById(R.id.rl_prefs_push).setVisibility(View.GONE);
		}
		else {
			// The checked state comes from whether LoginHelper currently holds a device token, not
			// from the saved push preference.
			if (LoginHelper.deviceToken != null) {
				tb_push.setChecked(true);
			}
			else {
				tb_push.setChecked(false);
			}
			tb_push.setOnCheckedChangeListener(mPushNotificationChangeListener);
		}
		
		// The dev-world row stays visible and gets its listener only when checkSupportApp returns
		// true; otherwise the row is hidden.
		if(checkSupportApp("com.dorrefen.support.lordsandknights"))
		{
			tb_dev.setChecked(PreferencesHelper.checkForKey(this.getApplicationContext(), "devWorld"));
			tb_dev.setOnCheckedChangeListener(mDevWorldChangeListener);
		}
		else
		{
			findViewById(R.id.rl_prefs_devMode).setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Returns true only when getPackageInfo finds the package and checkSignatures reports
	 * SIGNATURE_MATCH; a package that is not installed throws NameNotFoundException, which is
	 * swallowed, so the result stays false.
	 */
	protected boolean checkSupportApp(String packageName){
		boolean checkResult=false;

		// Only users with the support application can change this option. Checks whether the given package is
		// installed and signed with the same signature as this client application.
		String myApp 	  = getPackageName();		
		PackageManager pm = getPackageManager();

		try {
			// Flags 0 ask for no extra package data; only pi.packageName is used afterwards.
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			if (pm.checkSignatures(myApp, pi.packageName) == PackageManager.SIGNATURE_MATCH)
				checkResult = true;					
		} catch (PackageManager.NameNotFoundException e) {}

		return checkResult;
	}
	
	/**
	 * Is needed for prevent the lock of display on different devices.
 	 */
	public void initWakeLock(){
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Each call creates a new screen-dim wake lock, but only the first one is kept in the
		// shared PreferencesHelper.wakelock; later calls discard theirs. Nothing here acquires the
		// lock.
		PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My wakelook");
  	
		if(PreferencesHelper.wakelock == null) 
			PreferencesHelper.wakelock = wakelock;
	}
	
	/**
	 * Only starts the request: the "app" extra is a broadcast PendingIntent that identifies this
	 * application to the Google services package, and "sender" is read from a string resource.
	 * Nothing here waits for or reads a registration result.
	 */
	public void registerWithCloud(){
		Log.w("C2DM", "start registration process");
		//REGISTER
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage("com.google.android.gsf");
		intent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		intent.putExtra("sender", this.getResources().getString(R.string.pushRegistrationEmail));
		this.startService(intent);
	}
	
	/**
	 * Same request as registerWithCloud, but with the UNREGISTER action and no sender extra.
	 */
	public void unregisterWithCloud(){
		Log.w("C2DM", "start unregistration process");
		//UNREGISTER
		Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		unregIntent.setPackage("com.google.android.gsf");
		unregIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		startService(unregIntent);
	}
	
	/**
	 * Not calling super prevents the default back handling, which would finish the activity.
	 */
	@Override
		public void onBackPressed() {
		// nothing to do, leave the preferences by clicking at done
	}
	
	/********************** Eventlistener **********************/
	
	private void initEventistener() {
	
		// Eventlistener um abhängig vom ToogleButton den WakeLock für das Smartphone zu aktivieren oder zu deaktivieren
		this.mAutoLockChangeListener = new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Both outer branches are identical, so isChecked does not affect the result: the
				// saved value is always the opposite of PreferencesHelper.windowLocking. For
				// example, windowLocking true saves false and clears FLAG_KEEP_SCREEN_ON. With no
				// game window registered, only the stored setting changes.
				if (isChecked) {
				    if(PreferencesHelper.windowLocking) {
				     	PreferencesHelper.saveOnDeviceAutoLock(getApplicationContext(), false);
				     	if (GlobalHelper.gameUiWindow != null) GlobalHelper.gameUiWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				    }
				    else {
				    	PreferencesHelper.saveOnDeviceAutoLock(getApplicationContext(), true);
				    	if (GlobalHelper.gameUiWindow != null) GlobalHelper.gameUiWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				    }
				}
				else {
				    if(PreferencesHelper.windowLocking) {
				    	PreferencesHelper.saveOnDeviceAutoLock(getApplicationContext(), false);
				    	if (GlobalHelper.gameUiWindow != null) GlobalHelper.gameUiWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				    }
				    else {
				    	PreferencesHelper.saveOnDeviceAutoLock(getApplicationContext(), true);
				    	if (GlobalHelper.gameUiWindow != null) GlobalHelper.gameUiWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				    }
				}
			}
		};
		
		// Legt fest ob ein Smartphone Push Notification bekommt oder nicht
		this.mPushNotificationChangeListener = new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The stored state is written before the C2DM request, so the saved preference
				// follows the toggle whatever the service later does.
				if (isChecked){
					PreferencesHelper.savePushNotificationState(getApplicationContext(), true);
					registerWithCloud();
				}
				else{
					PreferencesHelper.savePushNotificationState(getApplicationContext(), false);
					unregisterWithCloud();
				}
			}
		};
		
		// Legt fest ob nur die Dev Welt oder alle Welten angezeigt werden. (Nur sichtbar, wenn die Support-App installiert ist.)
		this.mDevWorldChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// After saving, any world already chosen is dropped, and devWorldChoosed mirrors
				// the new state in memory for other classes to read.
				PreferencesHelper.saveForKeyAndValue(getApplicationContext(), "devWorld", isChecked);			
				LoginHelper.choosedWorld = null;
				
				GlobalHelper.devWorldChoosed = isChecked;
			}
		};
		
		// Ein- oder Ausschalten der Push Notification für abgeschlossene Missionen
		this.notifMissioinChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each notification listener writes only its own key; it changes no other state
				// and sends nothing to a server.
				PreferencesHelper.saveForKeyAndValue(getApplicationContext(), "mission_complete", isChecked);
			}
		};
		
		// Ein- oder Ausschalten der Push Notification für abgeschlossene Gebäude
		this.notifCastleChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferencesHelper.saveForKeyAndValue(getApplicationContext(), "castel_developed", isChecked);
			}
		};
		
		// Ein- oder Ausschalten der Push Notification für Abgeschlossene Forschungen
		this.notifResearchChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferencesHelper.saveForKeyAndValue(getApplicationContext(), "research_complete", isChecked);

			}
		};
		
		// Ein- oder Ausschalten der Push Notification für beendete Schlachten
		this.notifBattleChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferencesHelper.saveForKeyAndValue(getApplicationContext(), "battle_beaten", isChecked);
			}
		};
		
		// Ein- oder Ausschalten der Push Notification für ankommenden Transport oder Waren
		this.notifTransitChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferencesHelper.saveForKeyAndValue(getApplicationContext(), "transit_arrived", isChecked);
			}
		};
		
		// Ein- oder Ausschalten der Push Notification falls neue Einheiten fertig sind
		this.notifUnitChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferencesHelper.saveForKeyAndValue(getApplicationContext(), "unit_recrut", isChecked);
			}
		};
		
		// Beenden der Einstellungen mit dem Klick auf die Done-Schaltfläche
		this.rightButtonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without calling setResult, so a caller waiting for a result sees the
				// default result code.
				finish();
			}
		};
		
	}

	/**
	 * Static accessor for the class's log tag.
	 */
	public static String getLog() {
		return LOG;
	}
}
