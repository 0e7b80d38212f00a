package com.dorrefen.lordsandknights.market;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's link to the store's billing service (BillingService, also a stand-in).
 * A purchase the store reports as paid goes to the game server's check (Security.verifyPurchase)
 * with the order the store would sign; once the server has confirmed it as purchased, the
 * completed handler gets a message. The stand-in store has no key, so its signature is no signature.
 */
public class BillingHelper {

	private static Handler completedHandler;

	public static void setCompletedHandler(Handler handler) {
		completedHandler = handler;
	}

	public static boolean isBillingSupported() {
		return BillingService.isRunning();
	}

	public static void requestPurchase(Context context, String productIdentifier, String developerPayload) {
		Consts.PurchaseState state = BillingService.purchase(productIdentifier);
		if (state != Consts.PurchaseState.PURCHASED) {
			return;
		}
		try {
			JSONObject order = new JSONObject();
			order.put("purchaseState", state.ordinal());
			order.put("productId", productIdentifier);
			order.put("packageName", context.getPackageName());
			order.put("purchaseTime", System.currentTimeMillis());
			order.put("developerPayload", developerPayload);
			JSONObject signedData = new JSONObject();
			signedData.put("nonce", Security.generateNonce());
			signedData.put("orders", new JSONArray().put(order));
			// the purchase is complete only for an order that the server's check confirms as purchased
			ArrayList<Security.VerifiedPurchase> verified = Security.verifyPurchase(signedData.toString(), "unsigned");
			for (int i = 0; verified != null && i < verified.size(); i++) {
				if (verified.get(i).isPurchased() && completedHandler != null) {
					completedHandler.sendEmptyMessage(0);
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
