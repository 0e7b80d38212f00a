/*
 * Maps mission records to their Type, and each Type to the icon, name and description resources
 * shown for it. Both maps are built once at class load as static maps. The Type can be found from
 * either the record's primaryKey or its getMissionId(), and both are checked against the same
 * index of Type.getValue(). getResources then gives the resource triple, and any step that finds
 * no match returns null.
 */
package com.dorrefen.lordsandknights.helper;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.model.cached.BKServerMission;
import com.dorrefen.lordsandknights.model.cached.BKServerMission.Type;

import java.util.HashMap;
import java.util.Map;

public class MissionUtils {
    /**
     * Index from each Type's integer value to the Type, filled from Type.values() so new constants
     * are picked up without editing this block.
     */
    private static Map<Integer, Type> typeMap;
    private static Map<Type, MissionResources> missionResourceMap;

    static {
        typeMap = new HashMap<Integer, Type>();
        for (Type type : Type.values()) {
            typeMap.put(type.getValue(), type);
        }

        // Thirteen mission types get a drawable, a name and a description here. A Type not listed
        // has no resources, and getResources returns null for it.
        missionResourceMap = new HashMap<Type, MissionResources>();
        missionResourceMap.put(Type.OVERTIME_LUMBERJACK, new MissionResources(R.drawable.overtime_lumberjack_icon, R.string.Overtime_Lumberjack, R.string.BKServerMission1));
        missionResourceMap.put(Type.OVERTIME_QUARRY, new MissionResources(R.drawable.overtime_quarry_icon, R.string.Overtime_Quarry, R.string.BKServerMission2));
        missionResourceMap.put(Type.OVERTIME_OREMINE, new MissionResources(R.drawable.overtime_ore_mine_icon, R.string.Overtime_Ore_Mine, R.string.BKServerMission3));
        missionResourceMap.put(Type.HUNT, new MissionResources(R.drawable.hunt_icon, R.string.Hunt, R.string.BKServerMission4));
        missionResourceMap.put(Type.CHOP_WOOD, new MissionResources(R.drawable.chop_wood_icon, R.string.Chop_Wood, R.string.BKServerMission5));
        missionResourceMap.put(Type.SUPPORT_STONECUTTER, new MissionResources(R.drawable.support_stonecutter_icon, R.string.Support_Stonecutter, R.string.BKServerMission6));
        missionResourceMap.put(Type.CASTLE_CELEBRATION, new MissionResources(R.drawable.castle_celebration_icon, R.string.Castle_Celebration, R.string.BKServerMission7));
        missionResourceMap.put(Type.MARKET_DAY, new MissionResources(R.drawable.market_day_icon, R.string.Market_Day, R.string.BKServerMission8));
        missionResourceMap.put(Type.FEED_MINERS, new MissionResources(R.drawable.feed_miners_icon, R.string.Feed_Miners, R.string.BKServerMission9));
        missionResourceMap.put(Type.HIRE_STONECUTTERS, new MissionResources(R.drawable.hire_stonecutters_icon, R.string.Hire_Stonecutters, R.string.BKServerMission10));
        missionResourceMap.put(Type.COLLECT_TAXES, new MissionResources(R.drawable.collect_taxes_icon, R.string.Collect_Taxes, R.string.BKServerMission11));
        missionResourceMap.put(Type.DISPERSE_ROBBERS, new MissionResources(R.drawable.disperse_robbers_icon, R.string.Disperse_Robbers, R.string.BKServerMission12));
        missionResourceMap.put(Type.JOUST, new MissionResources(R.drawable.joust_icon, R.string.Joust, R.string.BKServerMission13));
    }

    /**
     * Resolves by primaryKey and returns null when that key is not any Type's value; a null
     * argument throws NullPointerException.
     */
    public static Type getType(BKServerMission knowledge) {
        return typeMap.get(knowledge.primaryKey);
    }

    /**
     * Uses getMissionId() instead of primaryKey against the same map. The two methods can
     * therefore return different Types for one record when those fields differ.
     */
    public static Type getTypeByMissionId(BKServerMission knowledge) {
        return typeMap.get(knowledge.getMissionId());
    }

    /**
     * Returns the shared MissionResources, whose fields are public and can be changed, or null for
     * an unlisted or null type.
     */
    public static MissionResources getResources(Type knowledgeType) {
        return missionResourceMap.get(knowledgeType);
    }

    public static class MissionResources {
        public int icon;
        public int name;
        public int description;

        public MissionResources(int icon, int name, int description) {
            this.icon = icon;
            this.name = name;
            this.description = description;
        }
    }
}
