/*
 * Builds a unit definition from a server JSON object, filling the inherited BKServerThing fields
 * plus corps and a battle value map keyed by corps name. Scalar keys are required and throw
 * JSONException when absent, while list and dictionary keys are optional. The inner
 * BKServerUnitOrder parses a queued unit order, turning its completion string into a Date through
 * a DateConverter shared by every order.
 */
package com.dorrefen.lordsandknights.model.cached;

import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.model.BattleValue;
import com.dorrefen.lordsandknights.utils.DateConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BKServerUnit extends BKServerThing {

	public enum Type {

		SPEARMAN(1), SWORDSMAN(2),

		ARCHER(101), CROSSBOWMAN(102),

		SCORPIONRIDER(201), LANCER(202),

		PUSHCART(10001), OXCART(10002);

		private int value;

		Type(int type) {
			this.value = type;
		}

		public int getValue() {
			return value;
		}
	}

	private Map<String, BattleValue> battleValueDictionary = new HashMap<String, BattleValue>();
	/**
	 * Static, so one converter serves all units and every BKServerUnitOrder.
	 */
	private static DateConverter dc = new DateConverter();
	private String corps;



	/**
	 * Leaves every field at the BKServerThing defaults, such as order -1 and empty modifier and
	 * knowledge lists.
	 */
	public BKServerUnit() {
		super();
	}

	public BKServerUnit(JSONObject unit) throws JSONException {

		primaryKey = unit.getInt("primaryKey");
		identifier = unit.getString("identifier");
		buildSpeedupCost = unit.getInt("buildSpeedupCost");
		buildDuration = unit.getInt("buildDuration");
		volumeResource = unit.getInt("volumeResource");
		corps = unit.getString("corps");
		order = unit.getInt("order");
		storeAmount = unit.getInt("storeAmount");
		volumeAmount = unit.getInt("volumeAmount");
		secondsPerField = unit.getInt("secondsPerField");
		JSONArray jsonArray;
		int i;

		// storeResourceArray
		if (unit.isNull("storeResourceArray") == false) {
			jsonArray = unit.getJSONArray("storeResourceArray");
			this.storeResourceArray = new ArrayList<Integer>();
			if (jsonArray != null) {
				for (i = 0; i < jsonArray.length(); i++) {
					this.storeResourceArray.add(i, jsonArray.getInt(i));
				}
			}
		}

		// requiredKnowledgeArray
		if (unit.isNull("requiredKnowledgeArray") == false) {
			jsonArray = unit.getJSONArray("requiredKnowledgeArray");
			this.requiredKnowledgeArray = new ArrayList<Integer>();
			for (i = 0; i < jsonArray.length(); i++) {
				this.requiredKnowledgeArray.add(i, jsonArray.getInt(i));
			}
		}

		// battlevaluedictionary
		if (unit.isNull("battleValueDictionary") == false) {
			JSONObject jsonBattleValueDictionary = unit
					.getJSONObject("battleValueDictionary");

			// Replaces the initial HashMap with a Hashtable; Cavalry, Infantry and Artillery must
			// all be present, since a missing one makes getJSONObject throw JSONException.
			this.battleValueDictionary = new Hashtable<String, BattleValue>();
			if (jsonBattleValueDictionary != null) {

				putSpecificValueInBattleValueDictionary(
						jsonBattleValueDictionary, "Cavalry");
				putSpecificValueInBattleValueDictionary(
						jsonBattleValueDictionary, "Infantry");
				putSpecificValueInBattleValueDictionary(
						jsonBattleValueDictionary, "Artillery");
			}
		}

		// buildResourceDictionary
		if (unit.isNull("buildResourceDictionary") == false) {

			JSONObject jsonBuildResourceDictionary = unit
					.getJSONObject("buildResourceDictionary");

			if (unit.isNull("buildResourceDictionary") == false) {

				this.buildResourceDictionary = new Hashtable<Integer, Integer>();
				int amount;
				// Keys are read as the strings "1" to "n", where n is the object's key count, so
				// they must run consecutively from 1: {"1":50,"2":30} becomes {1=50, 2=30}, while
				// {"1":50,"3":30} throws on the missing "2".
				for (i = 1; i <= jsonBuildResourceDictionary.length(); i++) {
					amount = jsonBuildResourceDictionary.getInt(Integer
							.toString(i));
					this.buildResourceDictionary.put(i, amount);
				}
			}
		}
	}

	/**
	 * Wraps the sub-object under key in a BattleValue stored under that same key.
	 */
	private void putSpecificValueInBattleValueDictionary(
			JSONObject jsonDictionary, String key) throws JSONException {

		JSONObject jsonBattleValueType = jsonDictionary.getJSONObject(key);
		this.battleValueDictionary.put(key, new BattleValue(key,
				jsonBattleValueType));
	}

	public String getCorps() {
		return corps;
	}

	public Map<String, BattleValue> getBattleValueDictionary() {
		return battleValueDictionary;
	}

	/**
	 * Computes the same value as the inherited getBuildDuration: the last matching build-speed
	 * modifier targeting "Unit" sets percent, so buildDuration 300 with percent 0.5 gives
	 * round(300.1 * 0.5) = 150.
	 */
	public int getBuildDurationWithModifier() {
		double percent = 1;

		Collection<BKServerModifier> currentHabitatModifiers = GlobalHelper.currentHabitat
				.getHabitatModifiers().values();
		if (currentHabitatModifiers != null
				&& currentHabitatModifiers.size() > 0) {
			for (BKServerModifier modi : currentHabitatModifiers) {
				if (modi.getType() == BKServerModifier.Type.MODIFIER_BUILDSPEED
						.getValue()
						&& modi.getTargetArray().contains("Unit")) {
					percent = modi.getPercentage();
				}
			}
		}
		return (int) Math.round((buildDuration + 0.1) * (percent) / 100 * 100);
	}

	/**
	 * As an inner class, each order needs an enclosing BKServerUnit instance; thing and
	 * singleDuration are not filled by its constructor.
	 */
	public class BKServerUnitOrder extends BKServerThingOrder {

		protected int orderAmount;
		private Date finishTime;
		protected int durationPerUnitInSeconds;
		protected int unitId;

		/**
		 * Every key read here is required; complete is parsed by the shared DateConverter, and the
		 * JSON key "id" supplies primaryKey.
		 */
		public BKServerUnitOrder(JSONObject unitOrder) throws JSONException {
			super();
			this.durationFactor = (float) unitOrder.getDouble("durationFactor");
			this.orderAmount = unitOrder.getInt("orderAmount");
			this.complete = dc.convertStringToDate(unitOrder
					.getString("complete"));
			this.primaryKey = unitOrder.getInt("id");
			this.durationPerUnitInSeconds = unitOrder
					.getInt("durationPerUnitInSeconds");
			this.unitId = unitOrder.getInt("unitId");

		}

		public int getDurationPerUnitInSeconds() {
			return this.durationPerUnitInSeconds;
		}

		public int getOrderAmount() {
			return this.orderAmount;
		}

		public int getUnitId() {
			return this.unitId;
		}

		public Date getFinishTime() {
			return this.finishTime;
		}

		public void setFinishTime(Date finishTime) {
			this.finishTime = finishTime;
		}

		/**
		 * finishTime is never set by the constructor, so this stays false until setFinishTime is
		 * called with a non-null Date.
		 */
		public boolean hasCalculateFinishTime() {
			return this.finishTime != null;
		}
	}
}
