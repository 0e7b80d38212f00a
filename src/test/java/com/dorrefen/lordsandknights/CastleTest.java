/*
 * Drives the castle tab through its UI under the FreshProcess runner. App.play brings the game up
 * on the castle screen. Taps select views by their shown text or by a "#"-prefixed id, and the
 * assertions read both the screen text and the game state held in GlobalHelper.currentHabitat and
 * BKServerSession.player. Gold checks follow from the player's 20 Gold, which the dialogues quote.
 */
package com.dorrefen.lordsandknights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import com.dorrefen.lordsandknights.activities.BKUnitViewActivity;
import com.dorrefen.lordsandknights.activities.BuildingsOverview;
import com.dorrefen.lordsandknights.activities.buildingdetail.DetailposterActivity;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.market.ShopActivity;
import com.dorrefen.lordsandknights.model.BKServerSession;
import host.App;
import host.FreshProcess;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The castle tab: the castle picture, the buildings, upgrades and building screens. */
@RunWith(FreshProcess.class)
public class CastleTest {
	/**
	 * Each test assigns this first, because stop() calls it after every test without a null check.
	 */
	private App app;

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void castlePictureDrawsTheBuildingsAndOpensThem() throws Exception {
		app = App.play();
		// The castle picture is the first child of the first child of the activity's content
		// frame.
		View castle = ((ViewGroup) ((ViewGroup) app.screenActivity().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// The trailing space in each searched name keeps, for example, keep1 from also matching a
		// longer name such as keep10.
		String drawn = app.draw(castle);
		// level 1 of 5: the keep's second of its seven stages, the quarry's first of four
		assertTrue(drawn, drawn.contains("drawable/keep1 ") && drawn.contains("drawable/quarry0 ") && drawn.contains("drawable/wall1 "));
		// the keep stands at (15, 30) of the castle's 320 x 367 plan
		float scale = castle.getHeight() / 1468f;
		app.tapAt(castle, 70 * scale + (castle.getWidth() - 1280 * scale) / 2, 130 * scale);
		// Only the keep's screen offers renaming, so this text shows that the tap reached the
		// keep.
		assertTrue(app.shows("Rename Habitat"));
		app.tap("#titleBarLeftButton");
		// The first back tap returns from the keep to the castle, and the same left button there
		// opens the buildings list.
		app.tap("#titleBarLeftButton");
		assertTrue(app.screenActivity() instanceof BuildingsOverview);
		// From the list, the left button returns to the castle, whose right button opens the unit
		// view.
		app.tap("#titleBarLeftButton").tap("#titleBarRightButton");
		assertTrue(app.screenActivity() instanceof BKUnitViewActivity);
	}

	@Test
	public void buildingsListShowsTheBuildingsInOrder() throws Exception {
		app = App.play();
		app.tap("#titleBarLeftButton");
		String screen = app.screen();
		String[] order = { "Keep", "Lumberjack", "Wood Store", "Quarry", "Stone Store", "Ore Mine", "Ore Store", "Farm", "Market", "Library", "Tavern", "Wall", "Arsenal" };
		int at = 0;
		for (String building : order) {
			// Each search starts where the previous building was found. A building that is
			// missing, or that comes too early, yields -1 and fails. The "\nLevel 1\n" suffix ties
			// the name to its row, not to other text.
			int next = screen.indexOf(building + "\nLevel 1\n", at);
			assertTrue(building + " after the one before it", next >= at);
			at = next;
		}
		// Nothing has been built yet, so the section for running upgrades is absent.
		assertFalse(app.shows("Running Building Upgrades"));
	}

	@Test
	public void upgradeFromTheListAndFromABuildingScreen() throws Exception {
		app = App.play();
		app.tap("#titleBarLeftButton");
		int before = App.resource(1);
		long start = System.currentTimeMillis();
		app.tapIn("Lumberjack", "@build");
		// Resource 1 is wood. The check compares the wood before the tap with the wood now, using
		// the tap time and 120.
		assertTrue(App.spent(1, before, start, 120));
		assertTrue(app.shows("Running Building Upgrades"));
		assertTrue(app.shows("Level 2 done in*"));
		// This upgrade is started from the Quarry's own screen, through the build action in its
		// "Level 2" row.
		app.tap("Quarry").tapIn("Level 2", "@build");
		assertEquals(2, GlobalHelper.currentHabitat.habitatBuildingUpgradeArray.size());
		// the queue is full: the third upgrade takes a paid slot
		app.tap("#titleBarLeftButton").tapIn("Farm", "@build");
		// 20 - 4 leaves the 16 Gold checked below once the slot is paid for.
		assertTrue(app.shows("Your building upgrade queue is full. An additional slot costs 4 Gold. You have 20 Gold."));
		app.tap("OK");
		assertEquals(3, GlobalHelper.currentHabitat.habitatBuildingUpgradeArray.size());
		assertEquals(16, BKServerSession.player.getGold());
	}

	@Test
	public void notEnoughResourcesLeavesTheBuildButtonInactive() throws Exception {
		app = App.play();
		app.tap("#titleBarLeftButton");
		// The third build opens the paid-slot dialogue that OK confirms. Three upgrades leave less
		// wood than one more needs.
		app.tapIn("Lumberjack", "@build").tapIn("Lumberjack", "@build").tapIn("Lumberjack", "@build").tap("OK");
		assertTrue("wood left: " + App.resource(1), App.resource(1) < 120);
		assertFalse(app.<View>in("Quarry", "@build").hasOnClickListeners());
		// This is the same check as assertFalse: an inactive button has no click listener.
		assertTrue(app.<View>in("Lumberjack", "@build").hasOnClickListeners() == false);
	}

	@Test
	public void everyBuildingScreenOpens() throws Exception {
		app = App.play();
		app.tap("#titleBarLeftButton");
		// Each pair holds a building's name and a text that only its screen shows. "Level 2"
		// stands for the next level that the stores list.
		String[][] screens = { { "Keep", "Rename Habitat" }, { "Lumberjack", "Wood Store" }, { "Wood Store", "Level 2" }, { "Quarry", "Stone Store" },
				{ "Stone Store", "Level 2" }, { "Ore Mine", "Ore Store" }, { "Ore Store", "Level 2" }, { "Farm", "People" }, { "Market", "Distance to market" },
				{ "Library", "Longbow" }, { "Tavern", "Overtime Lumberjack" }, { "Wall", "Modifier" }, { "Arsenal", "10 x Spearman" } };
		for (String[] screen : screens) {
			app.tap(screen[0]);
			assertTrue(screen[0] + " shows " + screen[1] + ":\n" + app.screen(), app.shows(screen[1]));
			// Going back to the list each time makes the next building's name tappable.
			app.tap("#titleBarLeftButton");
		}
		// The first tap opens the Wall screen. The second tap, on the name within that screen,
		// opens its poster.
		app.tap("Wall").tap("Wall");
		assertTrue(app.screenActivity() instanceof DetailposterActivity);
		assertTrue(app.view("#poster").isShown());
	}

	@Test
	public void speedUpAndFinishAnUpgrade() throws Exception {
		app = App.play();
		app.tap("#titleBarLeftButton").tapIn("Lumberjack", "@build");
		app.tapIn("Level 2 done in*", "@build_speedup");
		assertTrue(app.shows("Build time reduction for Lumberjack level 2 costs 4 Gold. You have 20 Gold."));
		app.tap("OK");
		// The speed-up took 4 of the 20 Gold and halved the upgrade's duration factor. Finishing
		// then costs 4 more, leaving 12.
		assertEquals(16, BKServerSession.player.getGold());
		assertEquals(0.5f, GlobalHelper.currentHabitat.habitatBuildingUpgradeArray.get(0).durationFactor, 0.01);
		app.tapIn("Level 2 done in*", "@build_finish").tap("OK");
		assertEquals(12, BKServerSession.player.getGold());
		assertTrue(GlobalHelper.currentHabitat.habitatBuildingUpgradeArray.isEmpty());
		assertTrue(app.shows("Level 2"));
	}

	@Test
	public void notEnoughGoldForASpeedupOffersTheShop() throws Exception {
		// A second account logs in with App.hash of its password. It has 0 Gold, so the speed-up
		// cannot be paid.
		app = App.startAs("neighbour@example.com", App.hash("neighbour"));
		app.tap("#background").tap("#titleBarLeftButton").tapIn("Lumberjack", "@build");
		app.tapIn("Level 2 done in*", "@build_speedup").tap("OK");
		assertTrue(app.shows("You need 4 but have only 0 gold. Do you want to buy more gold?"));
		app.tap("OK");
		assertTrue(app.screenActivity() instanceof ShopActivity);
	}

	@Test
	public void renameTheCastleAtTheKeep() throws Exception {
		app = App.play();
		app.tap("#titleBarLeftButton").tap("Keep");
		// The name is typed into the field labelled "Rename Habitat" and submitted. Both the title
		// bar and the habitat model must then carry it.
		app.type("Rename Habitat", "High Tower").enter("Rename Habitat");
		assertEquals("High Tower", app.text("#titleBarTitleText"));
		assertEquals("High Tower", GlobalHelper.currentHabitat.getName());
	}

	@Test
	public void keepsGoldRowOpensTheShop() throws Exception {
		app = App.play();
		app.tap("#titleBarLeftButton").tap("Keep").tap("Gold");
		assertTrue(app.screenActivity() instanceof ShopActivity);
		// The shop shows the same 20 Gold that the player starts with.
		assertEquals("20", app.text("#shop_gold"));
	}
}
