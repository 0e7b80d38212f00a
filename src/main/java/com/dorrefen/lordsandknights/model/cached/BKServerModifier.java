/*
 * Holds one modifier parsed from a server JSON object: its numeric type, a percentage, an order,
 * and optional target names and corps identifier. BKServerThing and BKServerUnit scan a habitat's
 * modifiers, compare getType against values of the nested Type enum, then read getTargetArray and
 * getPercentage to scale durations.
 */
package com.dorrefen.lordsandknights.model.cached;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BKServerModifier extends BKCachedServerObject {
	
	
	private int type;
	private String resourceIdentifier;
	private List<String> targetArray;
	private String corpsIdentifier;
	/**
	 * target, resourceIdentifier and corps are never filled by the constructor; they keep their
	 * defaults (0 or null) until a setter is called.
	 */
	private int target;
	private String corps;
	private double percentage;
	private int order;
	
	/**
	 * Maps named modifier kinds to the integer codes held in type; callers compare getType()
	 * against getValue(), since the field is a plain int and no lookup from int to constant exists
	 * here.
	 */
	public enum Type{
		
		UNIT_OFFENSE(1000),
		UNIT_DEFENSE(1001),
		RESOURCE_PRODUCTION(1002),
		INFANTRY_OFFENSE(1003),
		ARTILLERY_OFFENSE(1004),
		CAVALRY_OFFENSE(1005),
		INFANTRY_DEFENSE(1006),
		ARTILLERY_DEFENSE(1007),
		CAVALRY_DEFENSE(1008),
		MOVEMENT_SPEED(1009),
		MODIFIER_BUILDSPEED(1),
		MODIFIER_RESOURCE_PRODUCTION(3),
		MODIFIER_BATTLE_OFFENSE(4),
		MODIFIER_BATTLE_DEFENSE(5),
		MODIFIER_MOVEMENT_SPEED(6);
		
		private int value;
		
		Type(int type){
			this.value=type;
		}

		public int getValue() {
			return value;
		}	
	}
	
	/**
	 * primaryKey, type, percentage, order and identifier are required keys, so a missing one
	 * throws JSONException; targetArray and corpsIdentifier stay null when their keys are absent
	 * or JSON null.
	 */
	public BKServerModifier(JSONObject modifier) throws JSONException{
		primaryKey = modifier.getInt("primaryKey");
		type = modifier.getInt("type");
		percentage = modifier.getDouble("percentage");
		order = modifier.getInt("order");
		identifier = modifier.getString("identifier");
		
		if(modifier.isNull("targetArray") == false){
			JSONArray jsonArray = modifier.getJSONArray("targetArray");
			targetArray = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// Adding at index i keeps the list in the JSON array's order.
				targetArray.add(i, jsonArray.getString(i));
			}
			
		}
		if (modifier.isNull("corps") == false) {
			corpsIdentifier = modifier.getString("corps");

		}
		
	}

	public double getPercentage() {
		return percentage;
	}
	
	public int getType() {
		return type;
	}
	
	public List<String> getTargetArray(){
		return targetArray;
	}
	
	public String getCorpsIdentifier(){
		return corpsIdentifier;
	}
	
	public int getTarget() {
		return target;
	}


	public void setTarget(int target) {
		this.target = target;
	}

	public String getResourceIdentifier() {
		return resourceIdentifier;
	}

	public void setResourceIdentifier(String resourceIdentifier) {
		this.resourceIdentifier = resourceIdentifier;
	}

	

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getCorps() {
		return corps;
	}

	public void setCorps(String corps) {
		this.corps = corps;
	}
	
	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTargetArray(List<String> targetArray) {
		this.targetArray = targetArray;
	}

	public void setCorpsIdentifier(String corpsIdentifier) {
		this.corpsIdentifier = corpsIdentifier;
	}

}
