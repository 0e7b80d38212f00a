/*
 * Opens the shop from the profile's Gold entry and checks three things: the balance of 20 with the
 * products, the message shown when BillingService is stopped, and a purchase the server does not
 * confirm. In the last test BillingService is told to report purchases. The app then asks the
 * server for a nonce and a verification, and with no confirmed order no dialog shows and the gold
 * stays at 20.
 */
package com.dorrefen.lordsandknights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorrefen.lordsandknights.market.BillingService;
import com.dorrefen.lordsandknights.market.ShopActivity;
import com.dorrefen.lordsandknights.model.BKServerSession;
import host.App;
import host.FreshProcess;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The shop: its products, and buying gold through the billing stand-in. */
@RunWith(FreshProcess.class)
public class ShopTest {
	private App app;

	@After
	public void stop() {
		app.stop();
	}

	private App shop() throws Exception {
		return App.play().tap("Profile").tap("Gold");
	}

	@Test
	public void shopShowsTheGoldAndTheProducts() throws Exception {
		app = shop();
		assertTrue(app.screenActivity() instanceof ShopActivity);
		assertEquals("20", app.text("#shop_gold"));
		assertTrue(app.shows("100 Gold") && app.shows("500 Gold"));
	}

	@Test
	public void withoutBillingTheAppSaysSo() throws Exception {
		// With BillingService stopped before the tap, tapping a product shows the unsupported
		// message.
		app = shop().stopServices(BillingService.class).tap("100 Gold");
		assertTrue(app.shows("Billing not supported"));
	}

	@Test
	public void aReportedPurchaseIsCheckedByTheServerWhichConfirmsNone() throws Exception {
		app = shop();
		BillingService.reportPurchases(true);
		app.tap("500 Gold");
		// Both calls must appear in the server's record of requests: the nonce request and the
		// verification.
		assertTrue(app.server.asked.contains("GooglePlayAction/generateNonce") && app.server.asked.contains("GooglePlayAction/verifyPurchase"));
		// the server's check confirms no order: nothing is bought
		assertNull(app.dialog());
		assertEquals(20, BKServerSession.player.getGold());
		assertEquals("20", app.text("#shop_gold"));
	}
}
