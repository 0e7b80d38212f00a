package com.dorrefen.lordsandknights.model.cached;

import com.dorrefen.lordsandknights.helper.BuildingUtils;
import com.dorrefen.lordsandknights.model.BattleValue;
import com.dorrefen.lordsandknights.utils.JsonParseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All the Buildings available in the game. Lumberjack, Keep, Farm, Arsenal
 * etc...
 * 
 */
public class BKServerBuilding extends BKServerThing {

	public int getUpgradeOf() {
		return upgradeOf;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * The numeric values are not contiguous because 7 is skipped, so use getValue rather than
	 * ordinal().
	 */
	public enum Type {
		

		KEEP(0),
		LUMBERJACK(1), 
		WOODSTORE(2), 
		QUARRY(3), 
		STONESTORE(4), 
		OREMINE(5),
		ORESTORE(6),
		FARM(8), 
		MARKET(9), 
		LIBRARY(10), 
		TAVERN(11),	 
		WALL(12),
		ARSENAL(13);
		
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
	 * The missionArray is the array of Missions (hunt, chop wood, free
	 * population, etc) available for this building.
	 */
	public List<BKServerMission> habitatMissionArray = new ArrayList<BKServerMission>();

	/**
	 * The missionFactoryArray is the list of mission factories in the building.
	 * Each factory generates missions and inserts them into the habitat's
	 * mission array.
	 */
	public List<Integer> missionFactoryArray;

	/**
	 * Stays 0 when the JSON has no "upgradeOf" value.
	 */
	private int upgradeOf;

	/**
	 * 0 for the base building and when the JSON has no "level" value.
	 */
	public int level;

	/**
	 * The knowledge factory array contains an array of Knowledge Id's that the
	 * Knowledge Factory builds
	 */
	public List<Integer> knowledgeFactoryArray;
	
	/**
	 * Each BKServerBuilding contains multiple BattleValues, which show the offense and defense power for each of the types.
	 * (Cavalry, Infantry, Artillery)
	 */
	public Map<String, BattleValue> battleValueDictionary = new HashMap<String, BattleValue>();
	
	public BKServerBuilding(JSONObject building) throws JSONException 
	{
			
		// primaryKey, order and identifier are required, and a missing one throws JSONException;
		// every other key below is optional.
		this.primaryKey = building.getInt("primaryKey");
		this.order = building.getInt("order");
		this.identifier = building.getString("identifier");
		if (building.isNull("buildSpeedupCost") == false) 
		{
			this.buildSpeedupCost = building.getInt("buildSpeedupCost");
		} 

		if ( building.isNull( "buildDuration") == false) 
		{
			this.buildDuration = building.getInt("buildDuration");
		}

		if (building.isNull( "level") == false) 
		{
			this.level = building.getInt("level");
		}

		if (building.isNull(  "volumeResource") == false) 
		{
			this.volumeResource = building.getInt("volumeResource");
		}

		if (building.isNull("marketDistance") == false) 
		{
			this.marketDistance = building.getInt("marketDistance");
		}

		if (building.isNull("upgradeOf") == false) {
			this.upgradeOf = building.getInt("upgradeOf");
		}
		if (building.isNull("storeAmount") == false) {
			this.storeAmount = building.getInt("storeAmount");
		}

		if (building.isNull(  "volumeAmount") == false) 
		{
			this.volumeAmount = building.getInt("volumeAmount");
		}

		JSONArray jsonArray;
		if (building.isNull("functionArray") == false) 
		{
			jsonArray = building.getJSONArray("functionArray");
			this.functionArray = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) 
			{

				String sValue = jsonArray.getString(i);
				// Items are added in the same order as the JSON array, so list indices match array
				// indices.
				this.functionArray .add(i, sValue);
			}
		}
		

		if (building.isNull("modifierArray") == false) 
		{
			jsonArray = building.getJSONArray("modifierArray");

			this.modifierArray = new ArrayList<Integer>();
			for (int i = 0; i < jsonArray.length(); i++) 
			{
				int sValue = jsonArray.getInt(i);

				this.modifierArray.add(i, sValue);
			}
		}
		

		// Taverns always get a non-null missionFactoryArray; for the 1100 tavern it stays empty.
		if (BuildingUtils.getType(this).equals(Type.TAVERN))
		{
			this.missionFactoryArray = new ArrayList<Integer>();
			if (this.primaryKey != 1100) // the tavern with primaryKey 1100 has no mission factories to read
			{
				// For other taverns the key is mandatory, and getJSONArray throws if it is absent.
				jsonArray = building.getJSONArray("missionFactoryArray");
				for (int i = 0; i < jsonArray.length(); i++) 
				{
					int sValue = jsonArray.getInt(i);
					this.missionFactoryArray.add(i, sValue);
				}
			}
		}
		
		// When the key is missing, the default empty HashMap remains, so the field is never null.
		if (building.isNull("battleValueDictionary") == false)
		{
			JSONObject jsonBattleValueDictionary = building.getJSONObject("battleValueDictionary");
			// Replaces the default HashMap with a Hashtable, which rejects null keys and null
			// values.
			this.battleValueDictionary = new Hashtable<String, BattleValue>();
			if (jsonBattleValueDictionary != null)
			{
				//parse the BattleValues from the JSONObject
				this.putSpecificValueInBattleValueDictionary(jsonBattleValueDictionary, "Cavalry");
				this.putSpecificValueInBattleValueDictionary(jsonBattleValueDictionary, "Infantry");			
				this.putSpecificValueInBattleValueDictionary(jsonBattleValueDictionary, "Artillery");
			}
		}
		
		if (building.isNull("upgradeToArray") == false) 
		{
			jsonArray = building.getJSONArray("upgradeToArray");
			for (int i = 0; i < jsonArray.length(); i++) 
			{
				int sValue = jsonArray.getInt(i);
				// No new list is created here, so this relies on upgradeToArray having been set up
				// by BKServerThing.
				this.upgradeToArray.add(i, sValue);
			}
		}

		if (building.isNull("unitFactoryArray") == false) 
		{
			jsonArray = building.getJSONArray("unitFactoryArray");
			this.unitFactoryArray = new ArrayList<Integer>();
			for (int i = 0; i < jsonArray.length(); i++) 
			{
				int sValue = jsonArray.getInt(i);
				this.unitFactoryArray.add(i, sValue);
			}
		}

		// Libraries always get a non-null knowledgeFactoryArray; for the 1000 library it stays
		// empty.
		if (BuildingUtils.getType(this).equals(Type.LIBRARY)) 
		{
			this.knowledgeFactoryArray = new ArrayList<Integer>();
			if (this.primaryKey != 1000) // the library with primaryKey 1000 has no knowledge factories to read
			{
				// For other libraries the key is mandatory, and getJSONArray throws if it is
				// absent.
				jsonArray = building.getJSONArray("knowledgeFactoryArray");
				for (int i = 0; i < jsonArray.length(); i++) {
					int sValue = jsonArray.getInt(i);
					this.knowledgeFactoryArray.add(i, sValue);
				}
			}
		}

		if (building.isNull("storeResourceArray") == false) {
			jsonArray = building.getJSONArray("storeResourceArray");
			this.storeResourceArray = new ArrayList<Integer>();
			for (int i = 0; i < jsonArray.length(); i++) 
			{
				int sValue = jsonArray.getInt(i);
				this.storeResourceArray.add(i, sValue);
			}
		}

		if (building.isNull("habitatMissionArray") == false) 
		{

			jsonArray = building.getJSONArray("habitatMissionArray");
			for (int i = 0; i < jsonArray.length(); i++) 
			{
				BKServerMission bunitType = new BKServerMission(jsonArray.getJSONObject(i));
				// Items are appended to the list created where the field is declared, so this list
				// is never null.
				this.habitatMissionArray .add(i, bunitType);
			}
		}

		if (building.isNull("requiredKnowledgeArray") == false) 
		{
			jsonArray = building.getJSONArray("requiredKnowledgeArray");
			this.requiredKnowledgeArray = new ArrayList<Integer>();
			for (int i = 0; i < jsonArray.length(); i++) 
			{
				int sValue = jsonArray.getInt(i);
				this.requiredKnowledgeArray.add(i, sValue);
			}
		}

		if (building.isNull("buildResourceDictionary") == false) 
		{
			JSONObject dictionary = building.getJSONObject("buildResourceDictionary");
			JsonParseUtils jpu = new JsonParseUtils();
			this.buildResourceDictionary = jpu.makeHashtable(dictionary);
		}
		if (building.isNull("generateResourceDictionary") == false) 
		{
			JSONObject dictionary = building.getJSONObject("generateResourceDictionary");
			JsonParseUtils jpu = new JsonParseUtils();
			this.generateResourceDictionary = jpu.makeHashtable(dictionary);
		}
		if (building.isNull("marketRateDictionary") == false) 
		{
			JSONObject dictionary = building.getJSONObject("marketRateDictionary");
			// This empty map is replaced straight away by the result of makeNestedHashtable.
			this.marketRateDictionary = new HashMap<Integer, Map<Integer, Integer>>();
			JsonParseUtils jpu = new JsonParseUtils();
			this.marketRateDictionary = jpu.makeNestedHashtable(dictionary);

		}
	}

	/**
	 * Tells if this object contains modifiers.
	 * 
	 * @return true if contains, or false otherwise
	 */
	public boolean hasModifiers() {
		return (this.modifierArray != null && this.modifierArray.size() > 0);
	}

	/**
	 * Determines if this is the base object or an "upgrade to" object. This is
	 * true only for the base objects.
	 * 
	 * @return whether the base or upgrade was obtained
	 */
	public boolean isBaseBuildingObject() {
		// A level of 0, which is also the default when "level" is absent, marks the base building.
		return (this.level == 0);
	}

	/**
	 * Gives the identifier without the level extension.
	 * 
	 * @return the identifier without the level extension.
	 */
	public String getIdentifierWithoutLevel() {
		String ident = this.getIdentifier();
		// Keeps the text before the first "/". Example: "Farm/3" becomes "Farm", and an identifier
		// with no "/" is returned unchanged.
		String newIdent = ident.split(Pattern.quote("/"))[0];

		return newIdent;

	}
	
	@Override
	public String toString() {
		return this.identifier;
	}
	
	/**
	 * Parses the data from the jsonDictionary with key and adds a new {@link BattleValue} object in the {@link #battleValueDictionary}
	 * 
	 * @param jsonDictionary jsonObject to parse the values from
	 * @param key for which object within the jsonDictionary the battlevalues are
	 * @throws JSONException
	 */
	private void putSpecificValueInBattleValueDictionary(JSONObject jsonDictionary, String key) throws JSONException
	{
		// Throws JSONException when the key is missing, which aborts the whole building
		// constructor.
		JSONObject jsonBattleValueType = jsonDictionary.getJSONObject(key);
		battleValueDictionary.put(key, new BattleValue(key, jsonBattleValueType));
	}
}
