package com.dorrefen.lordsandknights.model.cached;

import com.dorrefen.lordsandknights.utils.DateConverter;
import com.dorrefen.lordsandknights.utils.JsonParseUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BKServerMission extends BKServerThing  implements Serializable {
	/**
	 * Changing the serialized fields without updating this UID breaks deserialization of stored
	 * missions.
	 */
	private static final long serialVersionUID =  -2877840300343786590L;

	public enum Type 
	{

		OVERTIME_LUMBERJACK(1),
		OVERTIME_QUARRY(2),
		OVERTIME_OREMINE(3),
		HUNT(4), 
		CHOP_WOOD(5), 
		SUPPORT_STONECUTTER(6), 
		CASTLE_CELEBRATION(7), 
		MARKET_DAY(8), 
		FEED_MINERS(9), 
		HIRE_STONECUTTERS(10), 
		COLLECT_TAXES(11), 
		DISPERSE_ROBBERS(12),
		JOUST(13);
		
		private int value;
		
		private Type(int value)
		{
			this.value = value;
		}
		
		public int getValue()
		{
			return value;
		}
	};

	/**
	 * This mission ID is used to reference the mission, it is different from the
	 * primaryKey
	 */
	private int missionId;

	// The mission's duration
	private int duration;

	/**
	 * Starts as an empty map, so it stays non-null when "resourceConsumption" is absent; the other
	 * three maps stay null in that case.
	 */
	public Map<Integer, Integer> resourceConsumption = new HashMap<Integer, Integer>();
	private Map<Integer, Integer> resourceProduction;
	private Map<Integer, Integer> unitConsumption;
	private Map<Integer, Integer> unitProduction;

	// The variance of unit production
	private float unitProductionVariance;

	// The variance of resource production
	private float resourceProductionVariance;

	/**
	 * The date and time when the mission will be completed.
	 */
	private Date complete;

	/**
	 * The duration factor of the mission.
	 */
	private float durationFactor = 0;

	/**
	 * The outstanding duration in seconds for the mission at the moment of its
	 * creation.
	 */
	private int durationInSeconds = 0;
	/**
	 * The calculated finish time of the mission
	 */
	private Date finishTime;
	
	/**
	 * One converter shared by all missions; it is static, so it is not part of the serialized
	 * state.
	 */
	private static DateConverter dc = new DateConverter();

	/**
	 * Initializes a mission with the specified JSONObject.
	 * 
	 * @param mission to initialize the object with
	 * @throws JSONException in case of a problem with retrieving the values from the json object
	 */
	public BKServerMission(JSONObject mission) throws JSONException {
		if (mission.isNull("missionId") == false) {
			this.missionId = mission.getInt("missionId");
		}
		if (mission.isNull("primaryKey") == false) {
			this.primaryKey = mission.getInt("primaryKey");
		}
		if (mission.isNull("identifier") == false) {
			this.identifier = mission.getString("identifier");
		}

		if (mission.isNull("buildSpeedupCost") == false) {
			this.buildSpeedupCost = mission.getInt("buildSpeedupCost");
		}

		if (mission.isNull("duration") == false) {
			this.duration = mission.getInt("duration");
		}

		if (mission.isNull("order") == false) {
			this.order = mission.getInt("order");
		}
		if (mission.isNull("unitProductionVariance") == false) {
			this.unitProductionVariance = (float)mission
					.getDouble("unitProductionVariance");
		}
		if (mission.isNull("resourceProductionVariance") == false) {
			this.resourceProductionVariance = (float)mission
					.getDouble("resourceProductionVariance");
		}

		if (mission.isNull("complete") == false) 
		{
			// The "complete" string is turned into a Date by DateConverter.
			this.complete = dc.convertStringToDate(mission.getString("complete"));
		}
		
		if (mission.isNull("durationFactor") == false) 
		{
			this.durationFactor = (float)mission.getDouble("durationFactor");
		}

		if (mission.isNull("durationInSeconds") == false) 
		{
			this.durationInSeconds = mission .getInt("durationInSeconds");
		}

		if (mission.isNull("unitConsumption") == false) {
			JSONObject dictionary = mission.getJSONObject("unitConsumption");
			// This Hashtable is replaced straight away by the result of makeHashtable.
			this.unitConsumption = new Hashtable<Integer, Integer>();
			JsonParseUtils jpu = new JsonParseUtils();
			this.unitConsumption = jpu.makeHashtable(dictionary);
		}

		if (mission.isNull("unitProduction") == false) {
			JSONObject dictionary = mission.getJSONObject("unitProduction");
			this.unitProduction = new Hashtable<Integer, Integer>();
			JsonParseUtils jpu = new JsonParseUtils();
			this.unitProduction = jpu.makeHashtable(dictionary);
		}

		if (mission.isNull("resourceConsumption") == false) {
			JSONObject dictionary = mission.getJSONObject("resourceConsumption");
			JsonParseUtils jpu = new JsonParseUtils();
			this.resourceConsumption = jpu.makeHashtable(dictionary);
		}

		if (mission.isNull("resourceProduction") == false) {
			JSONObject dictionary = mission.getJSONObject("resourceProduction");
			this.resourceProduction = new Hashtable<Integer, Integer>();
			JsonParseUtils jpu = new JsonParseUtils();
			this.resourceProduction = jpu.makeHashtable(dictionary);
		}

	}

	/**
	 * Get the unit consumption of the mission (types and quantity).
	 * 
	 * @return the Map of unit consumption.
	 */
	public Map<Integer, Integer> getUnitConsumption() {
		// Returns null when the JSON had no "unitConsumption".
		return unitConsumption;
	}

	/**
	 * Get the resource production of the mission (types and quantity).
	 * 
	 * @return the Map of resource production.
	 */
	public Map<Integer, Integer> getResourceProduction() {
		// Returns null when the JSON had no "resourceProduction".
		return resourceProduction;
	}

	/**
	 * Get the unit production of the mission (types and quantity).
	 * 
	 * @return the Map of unit production.
	 */
	public Map<Integer, Integer> getUnitProduction() {
		// Returns null when the JSON had no "unitProduction".
		return unitProduction;
	}

	/**
	 * Get the variance in the unit production. Determines a production interval
	 * which will have this variance.
	 * 
	 * @return the variance.
	 */
	public float getUnitProductionVariance() {
		return unitProductionVariance;
	}

	/**
	 * Gets the duration.
	 * 
	 * @return the duration.
	 */
	public int getDuration() {
		return this.duration;
	}

	/**
	 * Get the variance in the resource production determines a production
	 * interval which will have this variance.
	 * 
	 * @return
	 */
	public float getResourceProductionVariance() {
		return resourceProductionVariance;
	}

	/**
	 * Returns the completion date of the mission.
	 * 
	 * @return the complete date
	 */
	public Date getComplete() {
		return complete;
	}

	/**
	 * Returns the duration factor of the mission.
	 * 
	 * @return the durationFactor
	 */
	public float getDurationFactor() {
		return durationFactor;
	}

	/**
	 * Returns the duration in seconds of the mission.
	 * 
	 * @return the duration in seconds.
	 */
	public int getDurationInSeconds() {
		return durationInSeconds;
	}

	/**
	 * Returns the missionId specified for this object.
	 * 
	 * @return the missionId specified for this object.
	 */
	public int getMissionId() {
		return this.missionId;
	}

	/**
	 * Returns the finishTime of the mission.
	 * 
	 * @return the finishTime
	 */
	public Date getFinishTime() {
		// Returns null until setFinishTime has been called.
		return this.finishTime;
	}

	/**
	 * Set the finish time of the mission.
	 * 
	 * @param aFinishTime
	 */
	public void setFinishTime(Date aFinishTime) {
		this.finishTime = aFinishTime;
	}

	/**
	 * Return true, if the finish time on this object was set.
	 * 
	 * @return true or false
	 */
	public boolean hasCalculateFinishTime() {
		return (this.finishTime != null);
	}
}
