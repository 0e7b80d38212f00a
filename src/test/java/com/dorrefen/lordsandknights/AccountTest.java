/*
 * Drives the login data screens through App's UI helpers and checks the results in the app's
 * shared preferences and on screen. E-mail login stores the login and the hashed password, and the
 * device account becomes portable under a new e-mail. A password change is stored only when the
 * server accepts it and the verify field matches, and a reset puts back the device login with its
 * SHA-1 hash. Tests that need a prepared server account start GameServer on the app port, post to
 * it, write the preferences, and only then launch the app with that server.
 */
package com.dorrefen.lordsandknights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import com.dorrefen.lordsandknights.activities.BKGameUIActivity;
import com.dorrefen.lordsandknights.activities.subactivities.ChangePasswordActivity;
import host.App;
import host.FreshProcess;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import standin.GameServer;

/** The login data screen: e-mail login, portable device account, password. */
@RunWith(FreshProcess.class)
public class AccountTest {
	/**
	 * Assigned by each test and stopped after it by stop.
	 */
	private App app;

	@After
	public void stop() {
		app.stop();
	}

	/** The device account's password: the hash of the Wi-Fi address. */
	private static String deviceHash() {
		// Hashes App.MAC with SHA-1 through the app's own MessageDigestHelper, so the value equals
		// what the app keeps as the device account's password.
		return new MessageDigestHelper().getHashValueForPasswordWithAlgorithm(App.MAC, "SHA-1");
	}

	private static SharedPreferences prefs(String name) {
		// Mode 0 is Context.MODE_PRIVATE; these are the same named files the app writes, such as
		// LoginAndPassword with its login and password keys.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	private App asExamplePlayer() throws Exception {
		// Starts already logged in with the hash of "secret", which the password tests expect to
		// find either kept or replaced.
		return App.startAs("player@example.com", App.hash("secret"));
	}

	@Test
	public void logInWithAnEmailAccount() throws Exception {
		app = App.start();
		// Answers the two first-start prompts with Yes to reach the address and password form.
		app.tap("Yes").tap("Yes");
		app.type("Address", "player@example.com").type("Password", "secret").tap("Save");
		assertEquals("player@example.com", prefs("LoginAndPassword").getString("login", null));
		// The password is stored as its hash, not as typed.
		assertEquals(App.hash("secret"), prefs("LoginAndPassword").getString("password", null));
		assertEquals("Stand-in World", app.text("#worldChooserBtn"));
		app.tap("#background");
		assertTrue(app.top() instanceof BKGameUIActivity);
		assertEquals("Castle One", app.text("#titleBarTitleText"));
	}

	@Test
	public void emptyAddressAsksForIt() throws Exception {
		app = App.start();
		// Save with both fields still empty.
		app.tap("Yes").tap("Yes").tap("Save");
		assertTrue(app.shows("Please enter email and password"));
	}

	@Test
	public void makeTheDeviceAccountPortable() throws Exception {
		GameServer server = GameServer.start(GameServer.appPort());
		String devicePassword = deviceHash();
		// The server account must exist under the device login and hash before the app starts, or
		// the app could not log in as the device.
		App.post("LoginAction/create", "nick", "Device", "login", App.MAC, "password", devicePassword, "worldId", "1");
		// Marks the stored login as a device account, which is the state that offers Make portable
		// Account.
		prefs("DeviceAccount").edit().putBoolean("deviceAccount", true).commit();
		prefs("LoginAndPassword").edit().putString("login", App.MAC).putString("password", devicePassword).commit();
		app = App.start(App.MAC, server);
		app.tap("#loginDataBtn").tap("Make portable Account");
		app.type("Address", "device@example.com").type("Password", "pass1").type("Retype password", "pass1").tap("Save");
		// Saving sets the portable flag and replaces the stored login, yet the castle afterwards
		// is still the device account's.
		assertTrue(prefs("Portable").getBoolean("portable", false));
		assertEquals("device@example.com", prefs("LoginAndPassword").getString("login", null));
		app.tap("#background");
		assertEquals("Device's Castle", app.text("#titleBarTitleText"));
	}

	@Test
	public void changePassword() throws Exception {
		app = asExamplePlayer();
		app.tap("#loginDataBtn").tap("Change Password");
		app.type("Old Password", "secret").type("New Password", "better").type("Verify", "better");
		// the request runs off the UI thread, so the progress dialog shows while it runs
		app.view("Save").performClick();
		assertTrue(app.dialog() instanceof ProgressDialog);
		app.settle();
		assertEquals(App.hash("better"), prefs("LoginAndPassword").getString("password", null));
		app.tap("#background");
		assertEquals("Castle One", app.text("#titleBarTitleText"));
	}

	@Test
	public void changePasswordThatTheServerRefusesIsNotTakenForDone() throws Exception {
		app = asExamplePlayer();
		// the password was changed on another device meanwhile
		App.post("LoginAction/changePassword", "login", "player@example.com", "password", App.hash("secret"), "newPassword", App.hash("other"));
		app.tap("#loginDataBtn").tap("Change Password");
		app.type("Old Password", "secret").type("New Password", "better").type("Verify", "better").tap("Save");
		// A refused change keeps the change screen open and leaves the stored hash untouched.
		assertTrue(app.top() instanceof ChangePasswordActivity);
		assertEquals(App.hash("secret"), prefs("LoginAndPassword").getString("password", null));
	}

	@Test
	public void changePasswordWithAWrongVerifyKeepsTheOld() throws Exception {
		app = asExamplePlayer();
		app.tap("#loginDataBtn").tap("Change Password");
		app.type("Old Password", "secret").type("New Password", "better").type("Verify", "other").tap("Save");
		// A mismatched verify field ends with this toast and the stored hash as it was.
		assertEquals("Password verification does not match the password you entered.", ShadowToast.getTextOfLatestToast());
		assertEquals(App.hash("secret"), prefs("LoginAndPassword").getString("password", null));
	}

	@Test
	public void lostPassword() throws Exception {
		app = asExamplePlayer();
		app.tap("#loginDataBtn").tap("Lost Password");
		assertEquals("We sent you an email with instructions to recover your password.", ShadowToast.getTextOfLatestToast());
		// The toast is the only feedback; no dialog is left open.
		assertTrue(app.dialog() == null);
	}

	@Test
	public void resetTheAccountToTheDevice() throws Exception {
		app = asExamplePlayer();
		// BUTTON_POSITIVE confirms the reset; the stored login then goes back to App.MAC.
		app.tap("#loginDataBtn").tap("Reset Account").press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(App.MAC, prefs("LoginAndPassword").getString("login", null));
		assertEquals(deviceHash(), prefs("LoginAndPassword").getString("password", null));
	}
}
