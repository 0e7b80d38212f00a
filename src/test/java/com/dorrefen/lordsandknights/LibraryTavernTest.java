/*
 * Drives the library and tavern screens through the UI, one test per feature, under the
 * FreshProcess runner. Each test reaches its building through the castle's buildings list, then
 * checks the screen text together with the habitat's knowledge, order and mission lists and the
 * player's gold. The mission test runs its own game server, whose clock it moves forward so that
 * the app's next session update brings the result. stop() runs after each test and needs app to be
 * set.
 */
package com.dorrefen.lordsandknights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.dorrefen.lordsandknights.activities.BKCastleUnitsDetailsActivity;
import com.dorrefen.lordsandknights.activities.buildingdetail.KnowledgeActivity;
import com.dorrefen.lordsandknights.activities.buildingdetail.MissionActivity;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.model.BKServerSession;
import host.App;
import host.FreshProcess;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import standin.GameServer;

/** Library and tavern: research, speed-ups, knowledge and mission screens, missions. */
@RunWith(FreshProcess.class)
public class LibraryTavernTest {
	private App app;

	@After
	public void stop() {
		app.stop();
	}

	/**
	 * Returns the App so that callers can assign it to app, which stop() relies on.
	 */
	private App library() throws Exception {
		return App.play().tap("#titleBarLeftButton").tap("Library");
	}

	@Test
	public void researchAKnowledge() throws Exception {
		app = library();
		int wood = App.resource(1);
		long start = System.currentTimeMillis();
		app.tapIn("Stirrup", "@research");
		assertTrue(app.shows("Stirrup") && app.in("Stirrup", "@research_speedup").isShown());
		// 2 is Stirrup's knowledge id, as the finished research in speedUpAndFinishAResearch
		// shows.
		assertEquals(2, GlobalHelper.currentHabitat.getHabitatKnowledgeOrderArray().get(0).getPrimaryKey());
		// 250 is the wood cost that the Stirrup screen shows.
		assertTrue(App.spent(1, wood, start, 250));
	}

	@Test
	public void tooExpensiveKnowledgeHasNoResearchAction() throws Exception {
		app = library();
		// This precondition keeps the next assertion meaningful: Beer Tester must be unaffordable.
		assertTrue("Beer Tester costs 700 wood", App.resource(1) < 700);
		assertFalse(app.<View>in("Beer Tester", "@research").hasOnClickListeners());
		assertTrue(app.<View>in("Weaponsmith", "@research").hasOnClickListeners());
	}

	@Test
	public void speedUpAndFinishAResearch() throws Exception {
		app = library();
		app.tapIn("Stirrup", "@research").tapIn("Stirrup", "@research_speedup");
		assertTrue(app.shows("Research time reduction for Stirrup costs 3 Gold. You have 20 Gold."));
		app.tap("OK");
		// Each of the two steps costs 3 Gold: 20, then 17, then 14.
		assertEquals(17, BKServerSession.player.getGold());
		app.tapIn("Stirrup", "@research_finish").tap("OK");
		assertEquals(14, BKServerSession.player.getGold());
		assertTrue(GlobalHelper.currentHabitat.getHabitatKnowledgeArray().contains(2));
		assertTrue(GlobalHelper.currentHabitat.getHabitatKnowledgeOrderArray().isEmpty());
	}

	@Test
	public void knowledgeScreenShowsWhatItNeedsAndEnablesWithLinks() throws Exception {
		app = library();
		app.tap("Stirrup");
		assertTrue(app.screenActivity() instanceof KnowledgeActivity);
		assertTrue(app.shows("Required knowledge: Longbow") && app.shows("Enables") && app.shows("Modifies") && app.shows("250"));
		assertTrue(app.shows("Horse Armor") && app.shows("5% movement speed"));
		// The required-knowledge row is a link to Longbow's screen, which lists Archer as what it
		// enables.
		app.tap("Required knowledge: Longbow");
		assertTrue(app.shows("Archer"));
		app.tap("Archer");
		assertTrue(app.screenActivity() instanceof BKCastleUnitsDetailsActivity);
	}

	@Test
	public void runAMissionAndItsYieldArrivesWithTheUpdate() throws Exception {
		GameServer server = GameServer.start(GameServer.appPort());
		// A short session timeout makes the app send updates often, within half of it, so the
		// loops below end in seconds.
		server.setSessionTimeout(10);
		app = App.play(server);
		app.tap("#titleBarLeftButton").tap("Tavern");
		int ore = App.resource(3);
		long start = System.currentTimeMillis();
		app.tapIn("Overtime Lumberjack", "@mission");
		assertTrue(app.in("Overtime Lumberjack", "@mission_speedup").isShown());
		// an update that the server answered before the mission shows the old ore until the next update
		app.waitFor(() -> App.spent(3, ore, start, 20));
		assertEquals(1, GlobalHelper.currentHabitat.getHabitatMissionArray().size());
		// the mission ends on the server; the next update brings its wood and its report
		server.advanceClock(400);
		long deadline = System.currentTimeMillis() + 25000;
		// Polls in 500 ms steps, for at most 25 seconds, until an update clears the mission.
		while (!GlobalHelper.currentHabitat.getHabitatMissionArray().isEmpty() && System.currentTimeMillis() < deadline) {
			app.pass(500);
		}
		assertTrue(GlobalHelper.currentHabitat.getHabitatMissionArray().isEmpty());
		assertTrue(BKServerSession.player.getUnreadReportCount() > 0);
	}

	@Test
	public void speedUpAMission() throws Exception {
		app = App.play().tap("#titleBarLeftButton").tap("Tavern");
		app.tapIn("Overtime Quarry", "@mission").tapIn("Overtime Quarry", "@mission_speedup");
		assertTrue(app.shows("Mission time reduction for Overtime Quarry costs 2 Gold. You have 20 Gold."));
		app.tap("OK");
		// The mission speed-up costs 2 Gold: 20 - 2 = 18.
		assertEquals(18, BKServerSession.player.getGold());
	}

	@Test
	public void missionScreenShowsCostYieldAndDuration() throws Exception {
		app = App.play().tap("#titleBarLeftButton").tap("Tavern").tap("Overtime Lumberjack");
		assertTrue(app.screenActivity() instanceof MissionActivity);
		assertTrue(app.shows("Resources needed") && app.shows("Resources produced") && app.shows("Duration") && app.shows("00:06:00"));
	}
}
