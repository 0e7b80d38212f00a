/*
 * Tests the start screen. It covers a returning account connecting to its saved world, a new
 * player choosing a world and a nickname, a taken nickname, an account with no castle, the saved
 * preferences and quitting. App.startAs begins with stored login data and App.start with none.
 * Each test then taps through the screen and checks the top activity, the title bar text, the
 * session's player or the shared preferences.
 */
package com.dorrefen.lordsandknights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.ToggleButton;
import com.dorrefen.lordsandknights.activities.BKGameUIActivity;
import com.dorrefen.lordsandknights.activities.StartScreenActivity;
import com.dorrefen.lordsandknights.globals.LoginHelper;
import com.dorrefen.lordsandknights.model.BKServerSession;
import host.App;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import host.FreshProcess;

/** The start screen: worlds, a new game, connecting, preferences, quitting. */
@RunWith(FreshProcess.class)
public class StartTest {
	private App app;

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void returningPlayerHasTheWorldChosenAndConnects() throws Exception {
		app = App.startAs("player@example.com", App.hash("secret"));
		// The saved world's name and a left compound drawable show on the world button before
		// connecting.
		Button world = app.view("#worldChooserBtn");
		assertEquals("Stand-in World", world.getText().toString());
		assertNotNull("flag of the world's country", world.getCompoundDrawables()[0]);
		// The background tap connects. The title then shows the first castle's name.
		app.tap("#background");
		assertTrue(app.top() instanceof BKGameUIActivity);
		assertEquals("Castle One", app.text("#titleBarTitleText"));
	}

	@Test
	public void newPlayerChoosesTheWorldAndStartsAGame() throws Exception {
		app = App.start();
		assertEquals("Choose a World", app.text("#worldChooserBtn"));
		app.tap("No");
		// the world's flag shows within its padded icon
		android.view.View flag = app.in("Stand-in World", "@us");
		// The flag's width minus both paddings must be at least 16. For example, 48 wide with 16
		// padding on each side gives exactly 16.
		assertTrue(flag.getWidth() - flag.getPaddingLeft() - flag.getPaddingRight() >= 16);
		app.tap("Stand-in World");
		assertEquals("Stand-in World", app.text("#worldChooserBtn"));
		// Yes starts a new game. The nickname typed becomes the player's nick and names the castle
		// Hero's Castle.
		app.tap("#background").tap("Yes").type("#et_start_enter_nickname_nickname", "Hero").tap("Finish");
		assertTrue(app.top() instanceof BKGameUIActivity);
		assertEquals("Hero's Castle", app.text("#titleBarTitleText"));
		assertEquals("Hero", BKServerSession.player.getNick());
	}

	@Test
	public void takenNicknameShowsTheSuggestion() throws Exception {
		app = App.start();
		app.tap("No").tap("Stand-in World").tap("#background").tap("Yes");
		app.type("#et_start_enter_nickname_nickname", "Neighbour").tap("Finish");
		// The same suggestion rule as a rename: the taken name with 2 appended.
		assertTrue(app.shows("The name Neighbour is already taken. A possible name is Neighbour2."));
	}

	@Test
	public void playerWithoutCastlesIsOfferedANewOne() throws Exception {
		app = App.startAs("homeless@example.com", App.hash("homeless"));
		app.tap("#background");
		assertTrue(app.shows("You have no castle left. Do you want to start anew?"));
		// The dialog's positive button is pressed directly, and the new castle is named after the
		// account.
		app.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(app.top() instanceof BKGameUIActivity);
		assertEquals("Homeless's Castle", app.text("#titleBarTitleText"));
	}

	@Test
	public void preferencesAreSavedAndReadBack() throws Exception {
		app = App.start();
		app.tap("No").tap("Stand-in World").tap("#preferencesBtn");
		app.tap("#tb_prefs_notification_mission").tap("#tb_prefs_notification_transit").tap("#tb_prefs_wake_lock").tap("Done");
		android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", 0);
		// Each toggle sets its own key: mission_complete, transit_arrived and autoLock become
		// true, while research_complete, which was not toggled, stays false.
		assertTrue(prefs.getBoolean("mission_complete", false) && prefs.getBoolean("transit_arrived", false) && prefs.getBoolean("autoLock", false));
		assertTrue(!prefs.getBoolean("research_complete", false));
		app.tap("#preferencesBtn");
		// Reopening the preferences reads the saved values back into the toggles, and the
		// untouched unit notification stays off.
		assertTrue(((ToggleButton) app.view("#tb_prefs_notification_mission")).isChecked());
		assertTrue(((ToggleButton) app.view("#tb_prefs_wake_lock")).isChecked());
		assertTrue(!((ToggleButton) app.view("#tb_prefs_notification_unit")).isChecked());
	}

	@Test
	public void quitting() throws Exception {
		app = App.start();
		// back() on the start screen asks before quitting. Yes then finishes the top activity.
		app.tap("No").tap("Stand-in World").back();
		assertTrue(app.shows("Do you really want to quit?"));
		app.tap("Yes");
		assertTrue(app.top().isFinishing());
	}
}
