/*
 * Holds a resource definition read from JSON: identifier, primaryKey and order, each required, so
 * a missing key makes the constructor throw JSONException.
 */
package com.dorrefen.lordsandknights.model.cached;

import org.json.JSONException;
import org.json.JSONObject;

public class BKServerResource extends BKCachedServerObject {

	/**
	 * Logging-Tag
	 */
	private static final String LOG = BKServerResource.class.getSimpleName();
	


	private int order;
	
	class BKServerResourceAmount extends BKCachedServerObjectAmount {
	}

	
	public BKServerResource(JSONObject resource) throws JSONException {

		identifier = resource.getString("identifier");
		primaryKey = resource.getInt("primaryKey");
		order = resource.getInt("order");
	}
	
	

	public int getOrder() {
		return order;
	}

	/**
	 * Returns the class's simple name, "BKServerResource".
	 */
	public static String getLog() {
		return LOG;
	}

	public void setOrder(int order) {
		this.order = order;
	}

}
