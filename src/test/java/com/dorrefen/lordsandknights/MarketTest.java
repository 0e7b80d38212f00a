/*
 * Runs the market's exchange screen end to end through App. The first test picks two carts, sets
 * the ratio slider and barters, then checks the resulting transit and the castle's transit list.
 * The second barters with no carts chosen and expects the capacity error while the exchange screen
 * stays open. Each test builds its own App, and the @After method stops it.
 */
package com.dorrefen.lordsandknights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrefen.lordsandknights.activities.buildingdetail.ExchangeActivity;
import com.dorrefen.lordsandknights.enumerations.BKServerTransitType;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.model.BKServerTransit;
import host.App;
import host.FreshProcess;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The market and the keep: trading resources. */
@RunWith(FreshProcess.class)
public class MarketTest {
	/**
	 * stop() calls this after every test, so each test assigns it as its first step.
	 */
	private App app;

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void tradeWoodForOreWithPushcarts() throws Exception {
		app = App.play();
		app.tap("#titleBarLeftButton").tap("Market").tap("Ore");
		assertTrue(app.screenActivity() instanceof ExchangeActivity);
		app.tapIn("Pushcart", "0").tapIn("Pushcart", "1");
		app.slide("2 Wood : 1 Ore", 50);
		// The amount of resource 1 and the time are taken just before the tap, so the spend check
		// compares against this starting amount.
		int wood = App.resource(1);
		long start = System.currentTimeMillis();
		app.tap("Barter for Ore");
		assertTrue(App.spent(1, wood, start, 100));
		// The barter appears as the first transit of the current habitat. Its entry under key
		// 10001 holds 2, one for each of the two pushcart taps above.
		BKServerTransit trade = GlobalHelper.currentHabitat.getHabitatTransitArray().get(0);
		assertEquals(BKServerTransitType.TRANSIT_TRANSPORT, trade.getTransitType());
		assertEquals(2, (int) trade.getUnitDictionary().get(10001));
		app.tap("Castle").tap("#titleBarRightButton");
		assertTrue(app.shows("Transits"));
	}

	@Test
	public void noTransportUnitsShowInsufficientCapacity() throws Exception {
		app = App.play();
		app.tap("#titleBarLeftButton").tap("Market").tap("Ore").tap("Barter for Ore");
		assertTrue(app.shows("Insufficient capacity"));
		assertTrue(app.screenActivity() instanceof ExchangeActivity);
	}
}
