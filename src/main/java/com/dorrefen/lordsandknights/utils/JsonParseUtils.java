/*
 * Turns server JSON dictionaries, whose keys are numeric strings, into Java maps and lists. Int
 * tables, nested int tables, habitats and habitat resources become maps keyed by the parsed
 * integer. Units, resources and buildings become lists whose entries are looked up by id in static
 * BKServerSession tables, which must already be loaded. Battle parties keep their string keys.
 * Each method walks dictionary.names(), which org.json returns as null for an empty object; the
 * methods that check this return an empty collection.
 */
package com.dorrefen.lordsandknights.utils;

import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.cached.BKServerBuilding;
import com.dorrefen.lordsandknights.model.cached.BKServerResource;
import com.dorrefen.lordsandknights.model.cached.BKServerUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseUtils {
	
	/**
	 * The result is a Hashtable, so it can hold neither null keys nor null values.
	 */
	public Map<Integer,Integer> makeHashtable(JSONObject dictionary) throws JSONException {
		Map<Integer,Integer> intTable = new Hashtable<Integer,Integer>();
		
		// Get the obtained key list
		JSONArray names = dictionary.names();
		// check for null-object (sent by server)
		if (names != null) {
			for (int i=0; i<names.length(); i++) {
				String name = names.getString(i);
				// Integer.parseInt throws NumberFormatException on a non-numeric key, and getInt
				// throws JSONException on a non-numeric value.
				int key = Integer.parseInt(name);
				int value = dictionary.getInt(name);
				intTable.put(key, value);
			}
		}
		return intTable;
	}
	
	public Map<Integer, BKServerHabitat> makeHabitatHashtable(JSONObject habitatDictionary) throws JSONException {
		Map<Integer, BKServerHabitat> habTable = new Hashtable<Integer,BKServerHabitat>();
		
		// Get the obtained key list
		JSONArray names = habitatDictionary.names();
		
		// check for null-object (sent by server)
		if (names != null) {
			for(int i=0; i<names.length(); i++) {
				String name = names.getString(i);
				int key = Integer.parseInt(name);
				// The parsed key is passed into BKServerHabitat as well as used as the map key.
				JSONObject jsonValue = (JSONObject) habitatDictionary.get(name);
				BKServerHabitat habitat = new BKServerHabitat(jsonValue, key);
				habTable.put(key, habitat);
			}
		}
		return habTable;
	}
	
	/**
	 * Each nested object becomes one BKServerHabitatResource, keyed by its parsed id.
	 */
	public Map<Integer, BKServerHabitat.BKServerHabitatResource> makeHabitatResourceHashtable(JSONObject habitatDictionary) throws JSONException {
		Map<Integer, BKServerHabitat.BKServerHabitatResource> habTable = new Hashtable<Integer,BKServerHabitat.BKServerHabitatResource>();
		// Get the obtained key list
		JSONArray names = habitatDictionary.names();
		for (int i=0; i<names.length(); i++) {
			String name = names.getString(i);
			int key = Integer.parseInt(name);
			JSONObject jsonValue = (JSONObject)habitatDictionary.get(name);
			BKServerHabitat.BKServerHabitatResource resource = new BKServerHabitat.BKServerHabitatResource(jsonValue);
			habTable.put(key, resource);
		}
		
		return habTable;
	}
	
	
	/**
	 * Builds a two-level map, so {"3": {"1": 20}} becomes 3 → (1 → 20).
	 */
	public Map<Integer,Map<Integer,Integer>> makeNestedHashtable(JSONObject dictionary) throws JSONException {
		// Get the obtained key list
		JSONArray keyNames = dictionary.names();
		Map<Integer,Map<Integer,Integer>> nestedIntTable = new HashMap<Integer, Map<Integer,Integer>> ();
		
		for (int i=0; i<keyNames.length(); i++) {
			String name = keyNames.getString(i);
			int key = Integer.parseInt(name);
			// Each inner object is read the same way as in makeHashtable, but into a HashMap.
			JSONObject nestedJsonObject = dictionary.getJSONObject(name);
			JSONArray nestedKeyNames = nestedJsonObject.names();
			
			Map<Integer,Integer> intTable = new HashMap<Integer, Integer>();
			for (int j=0; j<nestedKeyNames.length(); j++) {
				String nestedName = nestedKeyNames.getString(j);
				int nestedKey = Integer.parseInt(nestedName);
				int nestedValue = nestedJsonObject.getInt(nestedName);
				intTable.put(nestedKey, nestedValue);
			}
			nestedIntTable.put(key, intTable);
		}
		return nestedIntTable;
		
	}
	
	public List<UnitBean> makeUnitsArray(JSONObject dictionary) throws JSONException {
		List<UnitBean> beanArray = new ArrayList<UnitBean>();
		// Get the obtained key list
		JSONArray names = dictionary.names();
		Map<Integer, BKServerUnit> allUnits = BKServerSession.unitsDictionary;
		
		// check for null-object (sent by server)
		if (names != null) {
			for (int i=0; i<names.length(); i++) {
				// org.json's getInt parses the string name, so the key "7" yields 7 for the lookup
				// in the session's unit table.
				Integer key = names.getInt(i);
				BKServerUnit unit = allUnits.get(key);
				Integer value = dictionary.getInt(key.toString());
			
				if ( value != null ) {
					// The unit is whatever the session table holds for the id, which is null if it
					// has no entry.
					UnitBean bean = new UnitBean(unit, value);
					beanArray.add(bean);
				}
			}
		}
		return beanArray;
	}
	
	public List<ResourceBean> makeResourcesArray(JSONObject dictionary) throws JSONException {
		List<ResourceBean> beanArray = new ArrayList<ResourceBean>();
		// Get the obtained key list
		JSONArray names = dictionary.names();
		Map<Integer, BKServerResource> allResources = BKServerSession.resourcesDictionary;
		
		if (names != null) {
			for (int i=0; i<names.length(); i++) {
				// Same pattern as makeUnitsArray, looked up in the session's resource table
				// instead.
				Integer key = names.getInt(i);
				BKServerResource resource = allResources.get(key);
				Integer value = dictionary.getInt(key.toString());
		
				if ( value != null ) {
					ResourceBean bean = new ResourceBean(resource, value);
					beanArray.add(bean);
				}
			}
		}
		return beanArray;		
	}
	
	/**
	 * Keys stay strings here. Each value is parsed into a full BKBattleParty, so a missing field
	 * inside it throws JSONException.
	 */
	public Map<String, BKBattleParty> makeBattlePartyDictionary(JSONObject dictionary) throws JSONException {
		Map<String, BKBattleParty> battlePartyDictionary = new Hashtable<String, BKBattleParty>();
		JSONArray names = dictionary.names();
		for (int i=0; i<names.length(); i++) {
			String key = names.getString(i);
			JSONObject object = dictionary.getJSONObject(key);
			BKBattleParty value = new BKBattleParty(object);
			battlePartyDictionary.put(key, value);
		}
		return battlePartyDictionary;
	}
	
	/**
	 * Only the keys are read. Each key is taken as a building id and looked up in the session's
	 * building table, and the values are ignored.
	 */
	public List<BKServerBuilding> makeBuildingsArray(JSONObject dictionary) throws JSONException {
		List<BKServerBuilding> beanArray = new ArrayList<BKServerBuilding>();
		// Get the obtained key list
		JSONArray names = dictionary.names();
		
		// check for null-object (sent by server)
		if (names != null) {
			Map<Integer, BKServerBuilding> allBuildings = BKServerSession.buildingsDictionary;
			for (int i=0; i<names.length(); i++) {
				Integer key = names.getInt(i);
				BKServerBuilding building = allBuildings.get(key);
				beanArray.add(building);
			}
		}
		
		return beanArray;
	}
	
}
