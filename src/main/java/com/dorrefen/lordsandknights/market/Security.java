package com.dorrefen.lordsandknights.market;

import android.text.TextUtils;
import android.util.Log;

import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Security-related methods for supporting In-app Billing.
 */
public class Security {

	private static final String TAG = "Security";

	/**
	 * Encryption algorithm used for key generation for In-app
	 */
	private static final String KEY_FACTORY_ALGORITHM = "RSA";

	/**
	 * Encryption algorithm used for signature for In-app
	 */
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	/**
	 * Result of a purchase request: {@link com.dorrefen.lordsandknights.market.Security.VerifiedPurchase}.
	 */
	public static class VerifiedPurchase {

		/**
		 * Purchase state of the order
		 */
		public Consts.PurchaseState purchaseState;

		/**
		 * Notification ID of the purchase
		 */
		public String notificationId;

		/**
		 * Product identifier
		 */
		public String productId;

		/**
		 * Order ID
		 */
		public String orderId;

		/**
		 * Purchase time
		 */
		public long purchaseTime;

		/**
		 * Payload which was sent with the purchase request
		 */
		public String developerPayload;

		public VerifiedPurchase(Consts.PurchaseState purchaseState, String notificationId, String productId, String orderId, long purchaseTime,
				String developerPayload) {
			this.purchaseState = purchaseState;
			this.notificationId = notificationId;
			this.productId = productId;
			this.orderId = orderId;
			this.purchaseTime = purchaseTime;
			this.developerPayload = developerPayload;
		}

		public boolean isPurchased() {
			return purchaseState.equals(Consts.PurchaseState.PURCHASED);
		}
	}

	/**
	 * Retrieves a nonce (a number used once) from the server.
	 * 
	 * @return the nonce from the server, or -1 if an error happens
	 */
	public static long generateNonce() {
		JSONObject aNonceJSONObject = null;
		long aNonce = -1;
		String aServerActionResponse;
		try {
			// The nonce comes from the game server, not from a local random source.
			aServerActionResponse = ConnectionManager.googlePlayGenerateNonce();
			if (aServerActionResponse != null) {
				aNonceJSONObject = new JSONObject(aServerActionResponse);
			}

			if (aNonceJSONObject != null) {
				// optLong yields 0, not -1, when the response lacks "nonce", so callers can get 0
				// as well as -1.
				aNonce = aNonceJSONObject.optLong("nonce");
			}
			Log.i(Security.TAG, "Nonce generateD: " + aNonce);
		} catch (JSONException e) {
			// Every failure is only logged; the method then returns -1, or whatever value was set
			// before the failure.
			e.printStackTrace();
		} catch (NoConnectionToServerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SessionTimeOutException e) {
			e.printStackTrace();
		} catch (InternalErrorException e) {
			e.printStackTrace();
		} catch (InvalidLoginException e) {
			e.printStackTrace();
		}
		return aNonce;
	}

	/**
	 * Verifies an In-app Billing purchase on the server and builds the list of purchased orders.
	 * 
	 * @param signedData
	 *            string containing the signed JSON data from a response
	 * @param signature
	 *            digital signature (RSA) of the data
	 * @return a list of verified purchases, or null if the data is missing or invalid
	 */
	public static ArrayList<VerifiedPurchase> verifyPurchase(String signedData, String signature) {
		// Both values are forwarded to the server, so empty input is rejected before any network
		// call.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			Log.e(Security.TAG, "data or signature is null");
			return null;
		}
		JSONObject aPurchasesJSONObject = null;
		try {
			// Verification is done by the server; the signature algorithm constants are not used
			// here.
			String aServerActionResponse = ConnectionManager.googlePlayVerifyPurchase(signedData, signature);
			if (aServerActionResponse != null) {
				aPurchasesJSONObject = new JSONObject(aServerActionResponse);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoConnectionToServerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SessionTimeOutException e) {
			e.printStackTrace();
		} catch (InternalErrorException e) {
			e.printStackTrace();
		} catch (InvalidLoginException e) {
			e.printStackTrace();
		}

		// A failed call or unparseable response leaves this null, and the method returns null
		// rather than an empty list.
		if (aPurchasesJSONObject != null) {
			JSONArray anOrdersJSONArray = aPurchasesJSONObject.optJSONArray("orders");
			int numSuccess = 0;
			// A response without "orders" yields an empty list, not null.
			if (anOrdersJSONArray != null) {
				numSuccess = anOrdersJSONArray.length();
			}

			ArrayList<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
			for (int i = 0; i < numSuccess; i++) {
				JSONObject jElement;
				try {
					jElement = anOrdersJSONArray.getJSONObject(i);
					Consts.PurchaseState purchaseState = Consts.PurchaseState.valueOf(jElement.getInt("purchaseState"));
					String productId = jElement.getString("productId");
					// packageName is required, so its absence fails the whole batch, yet its value
					// is never stored.
					String packageName = jElement.getString("packageName");
					long purchaseTime = jElement.getLong("purchaseTime");
					String orderId = jElement.optString("orderId", "");
					String notifyId = null;
					if (jElement.has("notificationId")) {
						notifyId = jElement.getString("notificationId");
					}
					// developerPayload and notificationId stay null when absent, while orderId
					// becomes an empty string.
					String developerPayload = jElement.optString("developerPayload", null);
					purchases.add(new VerifiedPurchase(purchaseState, notifyId, productId, orderId, purchaseTime, developerPayload));
				} catch (JSONException e) {
					Log.e(TAG, "JSON exception: ", e);
					// One malformed order discards every order in the response, including ones
					// already parsed.
					return null;
				}
			}
			return purchases;
		}
		return null;
	}

	public static String getKeyFactoryAlgorithm() {
		return KEY_FACTORY_ALGORITHM;
	}

	public static String getSignatureAlgorithm() {
		return SIGNATURE_ALGORITHM;
	}
}
