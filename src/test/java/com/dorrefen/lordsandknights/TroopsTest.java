/*
 * Tests recruiting in the arsenal and market, paid queue slots, the troops overview, speeding up
 * and finishing orders, and sending foreign defenders home. Tests act through App and read results
 * from GlobalHelper.currentHabitat and BKServerSession.player. stationed() reads a unit's count
 * among the troops stationed in the current castle. The last test first has the neighbour send
 * units through a separate GameServer client and advances the server clock before the app logs in
 * by hand.
 */
package com.dorrefen.lordsandknights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrefen.lordsandknights.activities.BKCastleUnitsDetailsActivity;
import com.dorrefen.lordsandknights.activities.BKUnitDetailViewActivity;
import com.dorrefen.lordsandknights.activities.BKUnitItemViewActivity;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.market.ShopActivity;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.utils.UnitBean;
import host.App;
import host.FreshProcess;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import standin.GameServer;

/** Troops: recruiting, the troops overview, speeding up, sending defenders home. */
@RunWith(FreshProcess.class)
public class TroopsTest {
	private App app;

	@After
	public void stop() {
		app.stop();
	}

	private int stationed(int unit) {
		// getOrDefault gives 0 when no unit with that key is stationed.
		return com.dorrefen.lordsandknights.helper.UnitUtils.getStationedUnit(GlobalHelper.currentHabitat.getHabitatUnitArray())
				.getHabitatUnitDictionary().getOrDefault(unit, 0);
	}

	@Test
	public void recruitSpearmenInTheArsenal() throws Exception {
		app = App.play();
		app.tap("#titleBarLeftButton").tap("Arsenal").tapIn("10 x Spearman", "@recruit");
		assertTrue(app.screenActivity() instanceof BKUnitItemViewActivity);
		// Three plus taps and one minus leave 3, with a shown cost of 60. The spend check after
		// the order expects that same 60.
		app.tap("+").tap("+").tap("+").tap("-");
		assertEquals("3", app.text("#bk_unit_item_seekBar_current_text"));
		assertTrue(app.shows("60"));
		int wood = App.resource(1);
		long start = System.currentTimeMillis();
		app.tap("#bk_unit_item_button");
		assertTrue(app.shows("Unit Recruiting") && app.shows("Spearman"));
		// The new order is the first of the habitat and holds the three units.
		assertEquals(3, GlobalHelper.currentHabitat.getHabitatUnitOrderArray().get(0).getOrderAmount());
		assertTrue(App.spent(1, wood, start, 60));
	}

	@Test
	public void afterAPauseTheRecruitedAmountIsTheShownOne() throws Exception {
		app = App.play();
		app.tap("#titleBarLeftButton").tap("Arsenal").tapIn("10 x Spearman", "@recruit");
		app.tap("+").tap("+").tap("+");
		// The order must match whatever the counter shows after the resume, whether or not that is
		// still 3.
		app.pauseAndResume();
		int shown = Integer.parseInt(app.text("#bk_unit_item_seekBar_current_text"));
		app.tap("#bk_unit_item_button");
		assertEquals(shown, GlobalHelper.currentHabitat.getHabitatUnitOrderArray().get(0).getOrderAmount());
	}

	@Test
	public void recruitACartAtTheMarketAndAPaidSlotWhenTheQueueIsFull() throws Exception {
		app = App.play();
		app.tap("#titleBarLeftButton").tap("Market").tapIn("4 x Pushcart", "@recruit").tap("#bk_unit_item_button");
		app.tapIn("4 x Pushcart", "@recruit").tap("#bk_unit_item_button");
		// Two orders are queued without a charge. The third asks for a paid slot of 1 gold, and OK
		// takes it: 20 - 1 = 19, with three orders queued.
		assertEquals(2, GlobalHelper.currentHabitat.getHabitatUnitOrderArray().size());
		app.tapIn("4 x Pushcart", "@recruit").tap("#bk_unit_item_button");
		assertTrue(app.shows("Your unit order queue is full. An additional slot costs 1 Gold. You have 20 Gold."));
		app.tap("OK");
		assertEquals(3, GlobalHelper.currentHabitat.getHabitatUnitOrderArray().size());
		assertEquals(19, BKServerSession.player.getGold());
	}

	@Test
	public void aPaidSlotBeyondTheGoldOffersTheShop() throws Exception {
		app = App.play();
		app.tap("#titleBarLeftButton").tap("Arsenal").tapIn("10 x Spearman", "@recruit").tap("#bk_unit_item_button");
		app.tapIn("10 x Spearman", "@recruit").tap("#bk_unit_item_button");
		// With the slider at 25, the third order's slot costs 26 gold, more than the 20 held. Both
		// OKs lead to the shop, and only two orders remain.
		app.tapIn("10 x Spearman", "@recruit").slide("#bk_unit_item_seekBar_current_text", 25).tap("#bk_unit_item_button");
		assertTrue(app.shows("Your unit order queue is full. An additional slot costs 26 Gold. You have 20 Gold."));
		app.tap("OK");
		assertTrue(app.shows("You need 26 but have only 20 gold. Do you want to buy more gold?"));
		app.tap("OK");
		assertTrue(app.screenActivity() instanceof ShopActivity);
		assertEquals(2, GlobalHelper.currentHabitat.getHabitatUnitOrderArray().size());
	}

	@Test
	public void viewTheTroopsAUnitsGroupAndItsStats() throws Exception {
		app = App.play();
		// The right title button opens the troops overview, and the defending troops entry opens
		// the castle's unit detail.
		app.tap("#titleBarRightButton");
		assertTrue(app.shows("Defending troops"));
		app.tap("#defending_troops");
		assertTrue(app.screenActivity() instanceof BKUnitDetailViewActivity);
		assertTrue(app.shows("Castle One"));
		app.tap("Spearman*");
		assertTrue(app.screenActivity() instanceof BKCastleUnitsDetailsActivity);
		assertTrue(app.shows("Corps") && app.shows("Speed"));
	}

	@Test
	public void troopCountsStayWhenTheOverviewComesBack() throws Exception {
		app = App.play();
		app.tap("#titleBarRightButton");
		// The text from Defending troops onward must be the same after a pause and resume, so
		// counts must not change or reset.
		String troops = app.screen().substring(app.screen().indexOf("Defending troops"));
		app.pauseAndResume();
		assertEquals(troops, app.screen().substring(app.screen().indexOf("Defending troops")));
	}

	@Test
	public void speedUpAndFinishRecruiting() throws Exception {
		app = App.play();
		app.tap("#titleBarLeftButton").tap("Arsenal").tapIn("10 x Spearman", "@recruit").tap("#bk_unit_item_button");
		// The speed-up costs 1 gold (20 to 19), and finishing costs 1 more (to 18). The finished
		// order adds to the count of unit 1, which must reach 11.
		app.tapIn("Spearman", "@recruit_speedup");
		assertTrue(app.shows("Reducing the recruiting time for 1 x Spearman costs 1 Gold. You have 20 Gold."));
		app.tap("OK");
		assertEquals(19, BKServerSession.player.getGold());
		app.tapIn("Spearman", "@recruit_finish").tap("OK");
		assertEquals(18, BKServerSession.player.getGold());
		assertEquals(11, stationed(1));
	}

	@Test
	public void notEnoughGoldToSpeedUpRecruitingOffersTheShop() throws Exception {
		// The neighbour's account is used here, and its gold falls short of the speed-up price, so
		// Not enough gold leads to the shop.
		app = App.startAs("neighbour@example.com", App.hash("neighbour"));
		app.tap("#background").tap("#titleBarLeftButton").tap("Arsenal").tapIn("10 x Spearman", "@recruit").tap("#bk_unit_item_button");
		app.tapIn("Spearman", "@recruit_speedup").tap("OK");
		assertTrue(app.shows("Not enough gold"));
		app.tap("OK");
		assertTrue(app.screenActivity() instanceof ShopActivity);
	}

	@Test
	public void sendForeignDefendersHome() throws Exception {
		GameServer server = GameServer.start(GameServer.appPort());
		// Before the app connects, the neighbour sends 3 of unit 1 from 5002 to 5001. The server
		// clock then moves 3600 seconds, and the castle later lists them under Neighbour Keep.
		new App.Other("neighbour@example.com", App.hash("neighbour"))
				.post("TransitAction/startTransit", "sourceHabitatID", "5002", "destinationHabitatID", "5001", "transitType", "0", "unitDictionary", "{1=3;}", "resourceDictionary", "{}");
		server.advanceClock(3600);
		app = App.start(App.MAC, server);
		// The login data is typed into the dialogs by hand, then the background tap connects.
		app.tap("Yes").tap("Yes").type("Address", "player@example.com").type("Password", "secret").tap("Save").tap("#background");
		app.tap("#titleBarRightButton").tap("#defending_troops");
		assertTrue(app.shows("Neighbour Keep"));
		// Sending them home leaves one transit carrying all 3 units, and the detail screen stays
		// open.
		app.tapIn("Neighbour Keep", "Send troops home");
		assertTrue(app.screenActivity() instanceof BKUnitDetailViewActivity);
		assertEquals(1, GlobalHelper.currentHabitat.getHabitatTransitArray().size());
		assertEquals(3, (int) GlobalHelper.currentHabitat.getHabitatTransitArray().get(0).getUnitDictionary().get(1));
		app.tap("#titleBarLeftButton");
		assertTrue(app.shows("Transits"));
	}
}
