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

/** The shop: its products, and buying gold through the billing stand-in (job C25). */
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
	public void aPurchaseEndsUnpaid() throws Exception {
		app = shop().tap("100 Gold");
		assertNull(app.dialog());
		assertEquals(20, BKServerSession.player.getGold());
	}

	@Test
	public void withoutBillingTheAppSaysSo() throws Exception {
		app = shop().stopServices(BillingService.class).tap("100 Gold");
		assertTrue(app.shows("Billing not supported"));
	}

	@Test
	public void aReportedPurchaseIsCheckedByTheServerAndTheShopRefreshed() throws Exception {
		app = shop();
		BillingService.reportPurchases(true);
		app.tap("500 Gold");
		// the server's check confirms no order, so no gold comes; the app's own path runs on
		assertTrue(app.shows("Gold bought successfully."));
		app.tap("OK");
		assertTrue(app.screenActivity() instanceof ShopActivity);
		assertEquals("20", app.text("#shop_gold"));
	}
}
