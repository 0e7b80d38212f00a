package com.dorrefen.lordsandknights.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a Product object with the keys
 * "sort" : the sort number
 * "active" : YES/NO if it is active
 * "id" : the id identifier
 * "identifier" : a some kind of id
 */
public class Product 
{
	/**
	 * Fields that are missing or JSON-null in the input stay null, so callers must null-check,
	 * especially before unboxing active or sort.
	 */
	public String id;
	public String identifier;
	public Boolean active;
	public Integer sort;
	
	public Product(JSONObject product) throws JSONException
	{
		setProductObjectData(product);
	}
	
	/** 
	 * Sets the values of a productObject which was received as JSONObject
	 * @param product
	 * @throws JSONException
	 */
	private void setProductObjectData(JSONObject product) throws JSONException
	{
		// Each key is read only when present and not JSON-null; a value of the wrong type throws
		// JSONException.
		if (product.isNull("identifier") == false)
		{
			this.identifier = product.getString("identifier");
		}
		if (product.isNull("id") == false)
		{
			this.id = product.getString("id");
		}
		if (product.isNull("active") == false)
		{
			this.active = product.getBoolean("active");
		}
		if (product.isNull("sort") == false)
		{
			this.sort = product.getInt("sort");
		}
	}
}
