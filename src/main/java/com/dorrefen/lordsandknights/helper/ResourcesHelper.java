/*
 * Translates numeric game ids for knowledges, missions and buildings, and modifier text, into
 * Android string and drawable resource ids. The constructor fills six Integer-keyed Hashtables and
 * one String-keyed one through setUpDictionaries. After that, getResourceID picks a table by its
 * code and looks the id up in it, and getModifierStringResourceId looks up the modifier text. Each
 * instance holds its own tables; only the table codes are static.
 */
package com.dorrefen.lordsandknights.helper;

import com.dorrefen.lkclientbeta.R;

import java.util.Hashtable;
import java.util.Map;

/**
 * encapsulate resources (icons, strings, etc)
 *
 */
public class ResourcesHelper {

	/**
	 * Table codes accepted by getResourceID. They are not final, so the switch there cannot use
	 * them as case labels and repeats their values as literals. Changing a value here without
	 * changing the matching case breaks the lookup.
	 */
	public static int KNOWLEDGE_STRING  = 1;
	public static int MISSION_STRING    = 2;
	public static int KNOWLEDGE_ICON    = 3;
	public static int MISSION_ICON      = 4;
	public static int BUILDING_ICON     = 5;
	public static int BUILDING_STRING   = 6;
	
	/**
	 * Knowledge, mission and building maps are keyed by game id and the modifier map by display
	 * text; every value is an R resource id.
	 */
	private Map<Integer, Integer> knowledgeStrings;
	private Map<Integer, Integer> missionStrings;
	private Map<Integer, Integer> knowledgeIcons;
	private Map<Integer, Integer> buildingStrings;
	private Map<Integer, Integer> buildingIcons;
	private Map<Integer, Integer> missionIcons;
	private Map<String, Integer> modifierStrings;
	
	
	public ResourcesHelper() {
		setUpDictionaries();
	}
	
	/**
	 * Ids 1 to 21 each map to a name and an icon; ids 3 and 7 share the weaponsmith icon.
	 */
	private void setUpKnowledgeDictionaries() {
		knowledgeStrings = new Hashtable<Integer, Integer>();
		knowledgeStrings.put(1, R.string.Longbow);
		knowledgeStrings.put(2, R.string.Stirrup);
		knowledgeStrings.put(3, R.string.Weaponsmith);
		knowledgeStrings.put(4, R.string.Armorsmith);
		knowledgeStrings.put(5, R.string.Beertest);
		knowledgeStrings.put(6, R.string.Swordsmith);
		knowledgeStrings.put(7, R.string.Weapon_Construction);
		knowledgeStrings.put(8, R.string.Crop_Rotation);
		knowledgeStrings.put(9, R.string.Flaming_Arrow);
		knowledgeStrings.put(10, R.string.Crossbow);
		knowledgeStrings.put(11, R.string.Horseshoer);
		knowledgeStrings.put(12, R.string.Yoke);
		knowledgeStrings.put(13, R.string.Iron_Hardening);
		knowledgeStrings.put(14, R.string.Wheelbarrow);
		knowledgeStrings.put(15, R.string.Arrow_Poison);
		knowledgeStrings.put(16, R.string.Cellar_Storeroom);
		knowledgeStrings.put(17, R.string.Horse_Armor);
		knowledgeStrings.put(18, R.string.Horse_Breeding);
		knowledgeStrings.put(19, R.string.Map_Surrounding_Area);
		knowledgeStrings.put(20, R.string.Cistern);
		knowledgeStrings.put(21, R.string.Military_Camp);
		
		knowledgeIcons = new Hashtable<Integer, Integer>();
		knowledgeIcons.put(1, R.drawable.longbow_icon);
		knowledgeIcons.put(2, R.drawable.stirrup_icon);
		knowledgeIcons.put(3, R.drawable.weaponsmith_icon);
		knowledgeIcons.put(4, R.drawable.armorsmith_icon);
		knowledgeIcons.put(5, R.drawable.beer_tester_icon);
		knowledgeIcons.put(6, R.drawable.swordsmith_icon);
		knowledgeIcons.put(7, R.drawable.weaponsmith_icon);
		knowledgeIcons.put(8, R.drawable.crop_rotation_icon);
		knowledgeIcons.put(9, R.drawable.flaming_arrow_icon);
		knowledgeIcons.put(10, R.drawable.crossbow_icon);
		knowledgeIcons.put(11, R.drawable.blacksmith_icon);
		knowledgeIcons.put(12, R.drawable.yoke_icon);
		knowledgeIcons.put(13, R.drawable.iron_hardening_icon);
		knowledgeIcons.put(14, R.drawable.wheelbarrow_icon);
		knowledgeIcons.put(15, R.drawable.poison_arrow_icon);
		knowledgeIcons.put(16, R.drawable.cellar_storeroom_icon);
		knowledgeIcons.put(17, R.drawable.horse_armor_icon);
		knowledgeIcons.put(18, R.drawable.horse_breeding_icon);
		knowledgeIcons.put(19, R.drawable.map_surrounding_area_icon);
		knowledgeIcons.put(20, R.drawable.cistern_icon);
		knowledgeIcons.put(21, R.drawable.military_camp_icon);
	}
	
	/**
	 * Ids 1 to 13, each with a name and an icon.
	 */
	private void setUpMissionDictionaries() {
		missionStrings = new Hashtable<Integer, Integer>();
		missionStrings.put(1, R.string.Overtime_Lumberjack);
		missionStrings.put(2, R.string.Overtime_Quarry);
		missionStrings.put(3, R.string.Overtime_Ore_Mine);
		missionStrings.put(4, R.string.Hunt);
		missionStrings.put(5, R.string.Chop_Wood);
		missionStrings.put(6, R.string.Support_Stonecutter);
		missionStrings.put(7, R.string.Castle_Celebration);
		missionStrings.put(8, R.string.Market_Day);
		missionStrings.put(9, R.string.Feed_Miners);
		missionStrings.put(10, R.string.Hire_Stonecutters);
		missionStrings.put(11, R.string.Collect_Taxes);
		missionStrings.put(12, R.string.Disperse_Robbers);
		missionStrings.put(13, R.string.Joust);
		
		missionIcons = new Hashtable<Integer, Integer>();
		missionIcons.put(1, R.drawable.overtime_lumberjack_icon);
		missionIcons.put(2, R.drawable.overtime_quarry_icon);
		missionIcons.put(3, R.drawable.overtime_ore_mine_icon);
		missionIcons.put(4, R.drawable.hunt_icon);
		missionIcons.put(5, R.drawable.chop_wood_icon);
		missionIcons.put(6, R.drawable.support_stonecutter_icon);
		missionIcons.put(7, R.drawable.castle_celebration_icon);
		missionIcons.put(8, R.drawable.market_day_icon);
		missionIcons.put(9, R.drawable.feed_miners_icon);
		missionIcons.put(10, R.drawable.hire_stonecutters_icon);
		missionIcons.put(11, R.drawable.collect_taxes_icon);
		missionIcons.put(12, R.drawable.disperse_robbers_icon);
		missionIcons.put(13, R.drawable.joust_icon);
	}
	
	/**
	 * Ids 1 to 13 are inserted out of numeric order, which has no effect on Hashtable lookups. The
	 * string and icon tables hold the same keys.
	 */
	private void setUpBuildingDictionaries() {
		buildingStrings = new Hashtable<Integer, Integer>();
		buildingStrings.put(1, R.string.Keep);
		buildingStrings.put(8, R.string.Lumberjack);
		buildingStrings.put(9, R.string.Wood_Store);
		buildingStrings.put(10, R.string.Quarry);
		buildingStrings.put(11, R.string.Stone_Store);
		buildingStrings.put(12, R.string.Ore_Mine);
		buildingStrings.put(13, R.string.Ore_Store);
		buildingStrings.put(7, R.string.Farm);
		buildingStrings.put(6, R.string.Market);
		buildingStrings.put(4, R.string.Library);
		buildingStrings.put(3, R.string.Tavern);
		buildingStrings.put(5, R.string.Wall);
		buildingStrings.put(2, R.string.Arsenal);
		
		buildingIcons = new Hashtable<Integer, Integer>();
		buildingIcons.put(1, R.drawable.keep_icon);
		buildingIcons.put(8, R.drawable.lumberjack_icon);
		buildingIcons.put(9, R.drawable.wood_store_icon);
		buildingIcons.put(10, R.drawable.quarry_icon);
		buildingIcons.put(11, R.drawable.stone_store_icon);
		buildingIcons.put(12, R.drawable.ore_mineicon);
		buildingIcons.put(13, R.drawable.ore_store_icon);
		buildingIcons.put(7, R.drawable.farm_icon);
		buildingIcons.put(6, R.drawable.market_icon);
		buildingIcons.put(4, R.drawable.library_icon);
		buildingIcons.put(3, R.drawable.tavern_icon);
		buildingIcons.put(5, R.drawable.wall_icon);
		buildingIcons.put(2, R.drawable.arsenal_icon);
		
	}
	
	/**
	 * Keys must match the modifier text exactly, including case and the "5% " prefix, for example
	 * "5% Unit Offense".
	 */
	private void setUpModifierDictionaries() {
		modifierStrings = new Hashtable<String, Integer>();
		modifierStrings.put("5% Artillery Defense", R.string.n_5p_Artillery_Defense);		
		modifierStrings.put("5% Artillery Offense", R.string.n_5p_Artillery_Offense);
		modifierStrings.put("5% Cavalry Defense", R.string.n_5p_Cavalry_Defense);
		modifierStrings.put("5% Cavalry Offense", R.string.n_5p_Cavalry_Offense);
		modifierStrings.put("5% Infantry Defense", R.string.n_5p_Infantry_Defense);
		modifierStrings.put("5% Infantry Offense", R.string.n_5p_Infantry_Offense);
		modifierStrings.put("5% Resource Production", R.string.n_5p_Resource_Production);
		modifierStrings.put("5% Unit Defense", R.string.n_5p_Unit_Defense);
		modifierStrings.put("5% Unit Offense", R.string.n_5p_Unit_Offense);
		modifierStrings.put("5% Movement Speed", R.string.n_5p_Movement_Speed);
	}
	
	
	/**
	 * Public, so it can be called again; each call replaces every table with a fresh one holding
	 * the same entries.
	 */
	public void setUpDictionaries() {
		setUpMissionDictionaries();
		setUpKnowledgeDictionaries();
		setUpBuildingDictionaries();
		setUpModifierDictionaries();
	}
	
	/**
	 * An unknown table code returns -1. A known table without the id returns null from get, and
	 * unboxing that null to int throws NullPointerException, so a missing id never yields -1. For
	 * example, getResourceID(KNOWLEDGE_ICON, 7) returns the weaponsmith drawable, while
	 * getResourceID(MISSION_STRING, 14) throws.
	 */
	public int getResourceID(int table, int name) {
		Map<Integer, Integer> objectTable = null;
		
		switch (table) {
		case 1: // KNOWLEDGE_STRING
			objectTable = knowledgeStrings;
			break;
		case 2: // MISSION_STRING
			objectTable = missionStrings;
			break;
		case 3: // KNOWLEDGE_ICON
			objectTable = knowledgeIcons;
			break;
		case 4: // MISSION_ICON
			objectTable = missionIcons;
			break;
		case 5: // BUILDING_ICON
			objectTable = buildingIcons;
			break;
		case 6: // BUILDING_STRING
			objectTable = buildingStrings;
			break;	
		}
		
		return (objectTable != null) ? objectTable.get(Integer.valueOf(name)) : -1;
	}
	
	/**
	 * A key not in the table yields null and throws NullPointerException on unboxing. A null key
	 * throws as well, since Hashtable rejects null keys.
	 */
	public int getModifierStringResourceId(String key) {
		return modifierStrings.get(key);
	}
}
