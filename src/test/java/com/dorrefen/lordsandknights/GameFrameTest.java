package com.dorrefen.lordsandknights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import host.App;
import host.FreshProcess;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import standin.GameServer;

/** The game frame: resource bar and session update, castle switch, quit and logout. */
@RunWith(FreshProcess.class)
public class GameFrameTest {
	private App app;

	@After
	public void stop() {
		app.stop();
	}

	private int wood() {
		return Integer.parseInt(app.text("#titleBarWoodText"));
	}

	@Test
	public void resourceBarCountsAndUpdateBringsTheServersState() throws Exception {
		GameServer server = GameServer.start(GameServer.appPort());
		// A 10 second timeout makes the periodic update come within 5 seconds, per the note below.
		server.setSessionTimeout(10);
		app = App.play(server);
		int before = App.resource(1);
		app.pass(3100);
		int after = App.resource(1);
		// 3600 wood an hour is one a second. 3.1 seconds gives at least 2, even with rounding at
		// both ends.
		assertTrue("3600 wood an hour, one a second: " + before + " then " + after, after - before >= 2);
		app.tap("#titleBarRightButton");
		// A delta of 1 allows for a tick between the two reads.
		assertEquals(App.resource(1), wood(), 1);
		// an hour passes on the server, which fills the wood store; the update that comes within
		// half the session timeout brings it
		server.advanceClock(3600);
		// The 25 second deadline leaves room for several 5 second update intervals.
		long deadline = System.currentTimeMillis() + 25000;
		while (wood() < 1500 && System.currentTimeMillis() < deadline) {
			app.pass(500);
		}
		// 1500 is the full wood store after the server's hour.
		assertEquals(1500, wood());
	}

	/** The headline has the space between the title buttons, on the castle and on a building screen. */
	@Test
	public void theHeadlineShowsBetweenTheTitleButtons() throws Exception {
		app = App.play();
		assertHeadlineBetweenTheButtons();
		app.tap("#titleBarLeftButton").tap("Lumberjack");
		assertHeadlineBetweenTheButtons();
	}

	private void assertHeadlineBetweenTheButtons() {
		View title = app.view("#titleBarTitleText");
		assertEquals("Castle One", app.text("#titleBarTitleText"));
		int button = app.view("#titleBarLeftButton").getRight();
		// The title must lie between the left button's right edge and the same distance from the
		// parent's right edge.
		assertTrue(title.getLeft() + "-" + title.getRight(), title.getWidth() > 0 && title.getLeft() >= button
				&& title.getRight() <= ((View) title.getParent()).getWidth() - button);
	}

	@Test
	public void switchTheCurrentCastle() throws Exception {
		app = App.play();
		app.tap("#resBarLayout").tap("Castle Two");
		assertEquals("Castle Two", app.text("#titleBarTitleText"));
		assertEquals(5005, GlobalHelper.currentHabitat.getId());
	}

	@Test
	public void quitTheGame() throws Exception {
		app = App.play();
		app.back();
		assertTrue(app.shows("Do you really want to quit?"));
		app.tap("OK");
		// the game frame closes, and the start screen below it ends the app
		assertTrue(app.top() instanceof com.dorrefen.lordsandknights.activities.StartScreenActivity);
		// Quitting leaves the start screen on top, and it is finishing too.
		assertTrue(app.top().isFinishing());
	}

	@Test
	public void logOut() throws Exception {
		app = App.play();
		String session = GlobalHelper.cookieList.get(0);
		// The session works before logout, so the check after logout means something.
		assertFalse(App.postAs(session, "SessionAction/update").contains("No session."));
		app.tap("Profile").tap("Logout");
		assertTrue(GlobalHelper.cookieList.isEmpty());
		// the session that the app held is gone on the server
		assertTrue(App.postAs(session, "SessionAction/update").contains("No session."));
	}
}
