/*
 * Tests local alarms, push messages and push registration through Robolectric shadows of the
 * notification, alarm and vibrator services. Small helpers return the application context, list
 * the notifications posted so far, return the shadow alarm manager and broadcast a push with a
 * JSON payload under the app's category. Tests set preferences and act in the app, then fire the
 * alarm or send the broadcasts themselves, and call settle() before reading results.
 */
package com.dorrefen.lordsandknights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.ToggleButton;
import com.dorrefen.lordsandknights.globals.LoginHelper;
import host.App;
import host.FreshProcess;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Local notifications, push messages and the push registration. */
@RunWith(FreshProcess.class)
public class NotificationsTest {
	private App app;

	@After
	public void stop() {
		app.stop();
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
	}

	private static void push(String payload) {
		// A receive intent with the app's category and a payload extra acts as a delivered push.
		// Each test supplies the payload's aps JSON.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.dorrefen.lkclientbeta").putExtra("payload", payload);
		context().sendBroadcast(push);
	}

	@Test
	public void anUpgradesCountdownSetsItsAlarmAndTheAlarmShowsTheNotification() throws Exception {
		// This preference is switched on before play(), so the build order below schedules an
		// alarm. aPreferenceSwitchedOffSchedulesNothing covers the case without it.
		context().getSharedPreferences("Preferences", 0).edit().putBoolean("castel_developed", true).commit();
		app = App.play().tap("#titleBarLeftButton");
		long start = System.currentTimeMillis();
		app.tapIn("Lumberjack", "@build");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// ten minutes from the tap, however long the tap takes
		long delay = alarm.triggerAtTime - start;
		// The trigger time must be more than 590000 ms after the time read before the tap, and at
		// most 600000 ms after now. If the tap takes 2 s, the delay from start is still close to
		// 600000, above the lower bound.
		assertTrue("about ten minutes: " + delay, delay > 590000 && alarm.triggerAtTime - System.currentTimeMillis() <= 600000);
		// The test sends the alarm's pending intent by hand, and settle() then lets the app post
		// its notification.
		alarm.operation.send();
		app.settle();
		Notification shown = notifications().get(0);
		assertEquals("A building was completed in Castle One", shadowOf(shown).getContentText());
		assertEquals("Building completed", shadowOf(shown).getContentTitle());
	}

	@Test
	public void aPreferenceSwitchedOffSchedulesNothing() throws Exception {
		app = App.play().tap("#titleBarLeftButton").tapIn("Lumberjack", "@build");
		// The upgrade is queued, yet with the preference left at its default no alarm is
		// scheduled.
		assertEquals(1, com.dorrefen.lordsandknights.global.GlobalHelper.currentHabitat.habitatBuildingUpgradeArray.size());
		assertNull(alarms().getNextScheduledAlarm());
	}

	@Test
	public void pushMessagesShowNotificationToastAndVibration() throws Exception {
		app = App.play();
		// Only the first loc-arg, Neighbour, appears in the resulting text. The same text must
		// also show as a toast, with a 2000 ms vibration.
		push("{\"aps\":{\"alert\":{\"loc-key\":\"You have a new message.\",\"loc-args\":[\"Neighbour\",\"x\",\"y\"]}}}");
		app.settle();
		assertEquals("You have a new message from Neighbour.", shadowOf(notifications().get(0)).getContentText());
		assertEquals("You have a new message from Neighbour.", ShadowToast.getTextOfLatestToast());
		assertEquals(2000, shadowOf((Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// The five loc-args fill the attack text in order: attacker, attacker's castle, target
		// castle, coordinates and time.
		push("{\"aps\":{\"alert\":{\"loc-key\":\"You are under attack!\",\"loc-args\":[\"Rival\",\"Rival Hold\",\"Castle One\",\"16,16\",\"12:00\"]}}}");
		app.settle();
		assertEquals("Rival from Rival Hold attacks Castle One (16,16) at 12:00!", ShadowToast.getTextOfLatestToast());
		// A key with no loc-args is shown unchanged.
		push("{\"aps\":{\"alert\":{\"loc-key\":\"The harvest is in.\"}}}");
		app.settle();
		assertEquals("The harvest is in.", ShadowToast.getTextOfLatestToast());
		// An empty loc-key must post no notification, so the count read before and after must be
		// equal.
		int shown = notifications().size();
		push("{\"aps\":{\"alert\":{\"loc-key\":\"\"}}}");
		app.settle();
		assertEquals(shown, notifications().size());
	}

	@Test
	public void pushToggleRegistersAndThePushServicesReplyReachesTheServer() throws Exception {
		String password = App.hash("secret");
		// Tapping the push toggle starts a service with the register action, and the last started
		// service shows it.
		app = App.startAs("player@example.com", password).tap("#preferencesBtn").tap("#tb_prefs_push");
		assertEquals("com.google.android.c2dm.intent.REGISTER", app.startedServices.get(app.startedServices.size() - 1).getAction());
		// the host's push service, which is not here, answers with this device's token
		context().sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory("com.dorrefen.lkclientbeta")
				.putExtra("registration_id", "token-1"));
		// settle() delivers the token reply before Done closes the preferences.
		app.settle().tap("Done");
		// the start screen loads the worlds again when the login data screen closes
		app.tap("#loginDataBtn").tap("Cancel");
		// The registration reply's token has been stored in LoginHelper.
		assertEquals("token-1", LoginHelper.deviceToken);
		app.tap("#preferencesBtn");
		assertTrue(((ToggleButton) app.view("#tb_prefs_push")).isChecked());
		app.tap("#tb_prefs_push");
		// Switching off starts the unregister action, and the unregistered reply below answers it.
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", app.startedServices.get(app.startedServices.size() - 1).getAction());
		context().sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory("com.dorrefen.lkclientbeta")
				.putExtra("unregistered", "com.dorrefen.lkclientbeta"));
		app.settle();
		// The server itself is asked: its worlds answer for this login no longer contains a
		// deviceToken, so the unregistration reached it.
		assertTrue(!App.post("worlds", "login", "player@example.com", "password", password).contains("deviceToken"));
	}
}
