/*
 * Holds process-wide game session state, almost all of it in static fields: server and world
 * details, cached game tables kept both as maps and as arrays, the logged-in player and the
 * selected habitat. The lookup helpers scan the static arrays, so the tables and the player must
 * be loaded before they are called. The instance methods read and write the same static
 * selected-habitat key, so every BKServerSession object shares one selection.
 */
package com.dorrefen.lordsandknights.model;

import com.dorrefen.lordsandknights.global.DefaultValues;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.model.cached.BKServerBuilding;
import com.dorrefen.lordsandknights.model.cached.BKServerKnowledge;
import com.dorrefen.lordsandknights.model.cached.BKServerMission;
import com.dorrefen.lordsandknights.model.cached.BKServerModifier;
import com.dorrefen.lordsandknights.model.cached.BKServerResource;
import com.dorrefen.lordsandknights.model.cached.BKServerUnit;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class BKServerSession {

	private final static String LOG = BKServerSession.class.getSimpleName();
	
	/**
	 * Holds the session of the current game.
	 */
	public static BKServerSession _serverSession;
	private static Integer _selectedHabitatPK;
	public static DefaultValues defaultValues;	
	public static BKServerMap map = new BKServerMap();

   	public static String sessionID;
   	public static String serverName;
   	public static String serverVersion;
   	public static String worldName;
   	public static String worldDawn;
   	public static String worldDusk;
   	public static Date serverTime;   	
    public static Date touchDate;
   	public static int sessionTimeout = 0;

	public static Object habitatCache;
	public static Object allianceCache;
	public static Object playerCache;
	/**
	 * Each cached table is kept twice, as a map keyed by integer and as an array.
	 * getBuildingForPrimaryKey, getUnitsAsDictionary and getResourcesAsDictionary read the arrays,
	 * while report parsing reads knowledgesDictionary.
	 */
	public static Map<Integer, BKServerUnit> unitsDictionary;
	public static BKServerUnit[] units;
	public static Map<Integer, BKServerBuilding> buildingsDictionary;
	public static BKServerBuilding[] buildings;
	public static Map<Integer, BKServerResource> resourcesDictionary;
	public static BKServerResource[] resources;
	public static Map<Integer, BKServerModifier> modifiersDictionary;
	public static BKServerModifier[] modifiers;
	public static Map<Integer, BKServerMission> missionsDictionary;
	public static BKServerMission[] missions;
	public static Map<Integer, BKServerKnowledge> knowledgesDictionary;
	public static BKServerKnowledge[] knowledges;
	public static BKServerPlayer player;
	
	public static BKServerSession getSession() {
		return _serverSession;
	}
	
	public static void setSession(BKServerSession aSession) {
		_serverSession = aSession;
	}
	
	/**
	 * Picks a default on first use. With no key selected, the first key from the player's habitat
	 * map iterator is stored and its habitat returned, so later calls keep returning that habitat
	 * until another is selected. Requires player to be set.
	 */
	public static BKServerHabitat getSelectedHabitat() {
		if(_selectedHabitatPK == null){
			// use the first habitat as default
			Iterator<Integer> habEnum = player.getHabitatDictionary().keySet().iterator();
			if (habEnum.hasNext()) {
				_selectedHabitatPK = habEnum.next();
				return player.getHabitatDictionary().get(_selectedHabitatPK);
			}
		}
		return player.getHabitatDictionary().get(_selectedHabitatPK);
	}
	
	public void setSelectedHabitat(BKServerHabitat aHabitat) {
		// Only the habitat id is stored; each getSelectedHabitat call looks the habitat up again
		// in the player's map.
		_selectedHabitatPK = new Integer(aHabitat.getId());
	}
	
	public Integer getSelectedHabitatPK() {
		return _selectedHabitatPK;
	}
	
	public void setSelectedHabitatPK(Integer selectedHabitatPK) {
		_selectedHabitatPK = selectedHabitatPK;
	}

	public static void setTime(Date serverDateTime) {
   		// Stores a new Date with the same millisecond value, so later changes to the caller's Date
   		// do not move serverTime.
   		serverTime = new Date(serverDateTime.getTime());
	}

	/**
	 * Linear scan of the buildings array that returns the first entry with the given primary key,
	 * or null when none matches; the array must be loaded.
	 */
	public static BKServerBuilding getBuildingForPrimaryKey(int primaryKey) {
		BKServerBuilding returnBuilding = null;

		BKServerBuilding building;
		for (int i = 0; i < BKServerSession.buildings.length; i++) {
			building = BKServerSession.buildings[i];
			if (building.primaryKey == primaryKey) {
				returnBuilding = building;
				break;
			}
		}

		return returnBuilding;
	}
	
	/**
	 * Re-keys the units array by the decimal string of each primary key, so key 12 becomes "12".
	 * If two units share a key, the later one in the array replaces the earlier.
	 */
	public static Map<String, BKServerUnit> getUnitsAsDictionary() {
		Map<String, BKServerUnit> unitsTable = new Hashtable<String, BKServerUnit>(); 
		for (int i = 0; i < BKServerSession.units.length; i++) {
			BKServerUnit unit = BKServerSession.units[i];
			unitsTable.put(new Integer(unit.primaryKey).toString(), unit);
		}
		return unitsTable;
	}

	/**
	 * Same re-keying for resources, with the same rule that a later duplicate key wins.
	 */
	public static Map<String, BKServerResource> getResourcesAsDictionary() {
		Map<String, BKServerResource> ressisTable = new Hashtable<String, BKServerResource>(); 
		for (int i = 0; i < BKServerSession.resources.length; i++) {
			BKServerResource ressis = BKServerSession.resources[i];
			ressisTable.put(new Integer(ressis.primaryKey).toString(), ressis);
		}
		return ressisTable;
	}
	
	/**
	 * Stores the signed offset of server minus local, e.g. server 10:00:05 against local 10:00:00
	 * gives 5000 ms, and -5000 ms with the clocks swapped. serverTime must
	 * already be set.
	 */
	public static void calculateDifferenceBetweenLocalAndServerTime() {
		Date localDate = new Date(System.currentTimeMillis());
		long t_local = localDate.getTime();
		long t_server = BKServerSession.serverTime.getTime();
		long diff = t_server - t_local; 
		GlobalHelper.timeDifferenceBetweenLocalAndServerTime = diff;
	}
	
	public static String getLog() {
		return LOG;
	}
}
