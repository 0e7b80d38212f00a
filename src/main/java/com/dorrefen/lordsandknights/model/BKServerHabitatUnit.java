/*
 * Holds one unit record parsed from a server JSON object: an integer-to-integer map, a battle
 * type, two habitat objects and a countdown that callers drive by hand. Both constructors run init
 * first, so every field starts with an empty map, new habitats and a counter of -1. The JSON
 * constructor then overwrites only the fields whose keys are present and non-null. Callers set the
 * countdown with setSecondsToNextBattle, call decreaseCounter once per tick and poll
 * isBattleRoundFinished.
 */
package com.dorrefen.lordsandknights.model;

import com.dorrefen.lordsandknights.utils.JsonParseUtils;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BKServerHabitatUnit {
	private Map<Integer,Integer> 		habitatUnitDictionary;
	/**
	 * -1111 marks a battle type the JSON did not supply; init leaves it alone, so it survives both
	 * constructors when the key is missing or null.
	 */
	private int 						battleType = -1111; 
	private BKServerHabitat 			sourceHabitat;
	private BKServerHabitat 			habitat;
	private int 						secondsToNextBattle;


	public BKServerHabitatUnit(){
		init();
	}
	
	private void init(){
		habitatUnitDictionary = new Hashtable<Integer,Integer>();
		sourceHabitat = new BKServerHabitat();
		habitat = new BKServerHabitat();
		secondsToNextBattle = -1;
	}
	
	public BKServerHabitatUnit(JSONObject habitatUnit) throws JSONException{
		init();
		
		JSONObject habitatObject;
		
		if(!habitatUnit.isNull("battleType")){
			battleType = habitatUnit.getInt("battleType");
		}
		
		habitatUnitDictionary = new Hashtable<Integer,Integer>();
		
		if(!habitatUnit.isNull("habitatUnitDictionary")){
			habitatObject = habitatUnit.getJSONObject("habitatUnitDictionary");
			JsonParseUtils jpu = new JsonParseUtils();
			// Replaces the empty map created just above with the one built from the nested JSON
			// object.
			habitatUnitDictionary = jpu.makeHashtable(habitatObject);
		}
		
		if(!habitatUnit.isNull("sourceHabitat")){
			habitatObject = habitatUnit.getJSONObject("sourceHabitat");
			sourceHabitat = new BKServerHabitat(habitatObject);
		}
		
		if(!habitatUnit.isNull("habitat")){
			habitatObject = habitatUnit.getJSONObject("habitat");
			habitat = new BKServerHabitat(habitatObject);
		}
	}
	
	
	public Map<Integer,Integer> getHabitatUnitDictionary() {
		return habitatUnitDictionary;
	}
	public void setHabitatUnitDictionary(
			Map<Integer,Integer> habitatUnitDictionary) {
		this.habitatUnitDictionary = habitatUnitDictionary;
	}
	public int getBattleType() {
		return battleType;
	}
	public void setBattleType(int battleType) {
		this.battleType = battleType;
	}
	public BKServerHabitat getSourceHabitat() {
		return sourceHabitat;
	}
	public void setSourceHabitat(BKServerHabitat sourceHabitat) {
		this.sourceHabitat = sourceHabitat;
	}
	public BKServerHabitat getHabitat() {
		return habitat;
	}
	public void setHabitat(BKServerHabitat habitat) {
		this.habitat = habitat;
	}

	public void setSecondsToNextBattle(int secondsToNextBattle) {
		this.secondsToNextBattle = secondsToNextBattle;
	}
	
	public void decreaseCounter(){
		secondsToNextBattle--;
	}
	
	/**
	 * True only at exactly zero: a counter left at -1 from init goes to -2, -3 and so on, and
	 * never reports finished, while one set to 2 finishes after two decreaseCounter calls.
	 */
	public boolean isBattleRoundFinished(){
		return secondsToNextBattle == 0;
	}
	
	public int getBattleRoundCounter(){
		return secondsToNextBattle;
	}
}
