package com.dorrefen.lordsandknights.market;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the app store's billing service, which is not here. While it runs, billing is
 * supported; it answers every purchase request unpaid (canceled). Only a test's own call to
 * reportPurchases makes it report a request as purchased.
 */
public class BillingService extends Service {

	private static boolean running;

	private static boolean reportsPurchases;

	/** For tests only: the following purchase requests are reported as paid. */
	public static void reportPurchases(boolean report) {
		reportsPurchases = report;
	}

	static boolean isRunning() {
		return running;
	}

	/** The store's answer to a purchase request. */
	static Consts.PurchaseState purchase(String productId) {
		return reportsPurchases ? Consts.PurchaseState.PURCHASED : Consts.PurchaseState.CANCELED;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
	}

	@Override
	public void onDestroy() {
		running = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
