/*
 * Resolves a BKServerKnowledge to its Type, and a Type to the icon, name and description resources
 * shown for it. A static initializer builds two maps once at class load. One maps each Type's
 * integer value to the Type, and the other maps a Type to its KnowledgeResources triple. Lookup
 * takes two steps: getType by the knowledge's primaryKey, then getResources with that result.
 * Either step yields null when nothing matches.
 */
package com.dorrefen.lordsandknights.helper;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.model.cached.BKServerKnowledge;
import com.dorrefen.lordsandknights.model.cached.BKServerKnowledge.Type;

import java.util.HashMap;
import java.util.Map;

public class KnowledgeUtils {
    /**
     * Reverse index of Type.getValue(), filled from Type.values() so every enum constant is
     * included without listing them by hand.
     */
    private static Map<Integer, Type> typeMap;
    /**
     * Only the types put below have entries; getResources returns null for any other Type and for
     * null.
     */
    private static Map<Type, KnowledgeResources> knowledgeResourceMap;

    static {
        typeMap = new HashMap<Integer, Type>();
        for (Type type : Type.values()) {
            typeMap.put(type.getValue(), type);
        }

        knowledgeResourceMap = new HashMap<Type, KnowledgeResources>();
        // Each triple is a drawable ID, a display-name string ID and a description string ID, in
        // that constructor order. The numbered description resources do not follow the order of
        // these lines, so match each one by its Type, not by its position.
        knowledgeResourceMap.put(Type.ARMORSMITH, new KnowledgeResources(R.drawable.armorsmith_icon, R.string.Armorsmith, R.string.BKServerKnowledge4));
        knowledgeResourceMap.put(Type.BEER_TESTER, new KnowledgeResources(R.drawable.beer_tester_icon, R.string.Beertest, R.string.BKServerKnowledge5));
        knowledgeResourceMap.put(Type.BLACKSMITH, new KnowledgeResources(R.drawable.blacksmith_icon, R.string.Horseshoer, R.string.BKServerKnowledge11));
        knowledgeResourceMap.put(Type.CELLAR_STOREROOM, new KnowledgeResources(R.drawable.cellar_storeroom_icon, R.string.Cellar_Storeroom, R.string.BKServerKnowledge16));
        knowledgeResourceMap.put(Type.CISTERN, new KnowledgeResources(R.drawable.cistern_icon, R.string.Cistern, R.string.BKServerKnowledge20));
        knowledgeResourceMap.put(Type.CROP_ROTATION, new KnowledgeResources(R.drawable.crop_rotation_icon, R.string.Crop_Rotation, R.string.BKServerKnowledge8));
        knowledgeResourceMap.put(Type.CROSSBOW, new KnowledgeResources(R.drawable.crossbow_icon, R.string.Crossbow, R.string.BKServerKnowledge10));
        knowledgeResourceMap.put(Type.FLAMING_ARROWS, new KnowledgeResources(R.drawable.flaming_arrow_icon, R.string.Flaming_Arrow, R.string.BKServerKnowledge9));
        knowledgeResourceMap.put(Type.HORSE_ARMOR, new KnowledgeResources(R.drawable.horse_armor_icon, R.string.Horse_Armor, R.string.BKServerKnowledge17));
        knowledgeResourceMap.put(Type.HORSE_BREEDING, new KnowledgeResources(R.drawable.horse_breeding_icon, R.string.Horse_Breeding, R.string.BKServerKnowledge18));
        knowledgeResourceMap.put(Type.IRON_HARDENING, new KnowledgeResources(R.drawable.iron_hardening_icon, R.string.Iron_Hardening, R.string.BKServerKnowledge13));
        knowledgeResourceMap.put(Type.LONGBOW, new KnowledgeResources(R.drawable.longbow_icon, R.string.Longbow, R.string.BKServerKnowledge1));
        knowledgeResourceMap.put(Type.MAP_SURROUNDING_AREA, new KnowledgeResources(R.drawable.map_surrounding_area_icon, R.string.Map_Surrounding_Area, R.string.BKServerKnowledge19));
        knowledgeResourceMap.put(Type.MILITARY_CAMP, new KnowledgeResources(R.drawable.military_camp_icon, R.string.Military_Camp, R.string.BKServerKnowledge21));
        knowledgeResourceMap.put(Type.POISON_ARROWS, new KnowledgeResources(R.drawable.poison_arrow_icon, R.string.Arrow_Poison, R.string.BKServerKnowledge15));
        knowledgeResourceMap.put(Type.STIRRUP, new KnowledgeResources(R.drawable.stirrup_icon, R.string.Stirrup, R.string.BKServerKnowledge2));
        knowledgeResourceMap.put(Type.SWORDSMITH, new KnowledgeResources(R.drawable.swordsmith_icon, R.string.Swordsmith, R.string.BKServerKnowledge6));
        knowledgeResourceMap.put(Type.WEAPONS_MANUFACTORING, new KnowledgeResources(R.drawable.weapon_construction_icon, R.string.Weapon_Construction, R.string.BKServerKnowledge7));
        knowledgeResourceMap.put(Type.WEAPONSMITH, new KnowledgeResources(R.drawable.weaponsmith_icon, R.string.Weaponsmith, R.string.BKServerKnowledge3));
        knowledgeResourceMap.put(Type.WHEELBARROW, new KnowledgeResources(R.drawable.wheelbarrow_icon, R.string.Wheelbarrow, R.string.BKServerKnowledge14));
        knowledgeResourceMap.put(Type.YOKE, new KnowledgeResources(R.drawable.yoke_icon, R.string.Yoke, R.string.BKServerKnowledge12));
    }

    /**
     * Looks up the knowledge's primaryKey in typeMap, so that key must equal some Type's
     * getValue(). An unknown key yields null, and a null knowledge throws NullPointerException.
     */
    public static Type getType(BKServerKnowledge knowledge) {
        return typeMap.get(knowledge.primaryKey);
    }

    /**
     * Returns the shared KnowledgeResources for the type, or null when the type has no entry. A
     * caller chaining getResources(getType(k)) gets null if either lookup fails.
     */
    public static KnowledgeResources getResources(Type knowledgeType) {
        return knowledgeResourceMap.get(knowledgeType);
    }

    /**
     * Holds three Android resource IDs, not text or images; callers pass them to the resource APIs
     * to load the actual icon and strings.
     */
    public static class KnowledgeResources {
        public int icon;
        public int name;
        public int description;

        public KnowledgeResources(int icon, int name, int description) {
            this.icon = icon;
            this.name = name;
            this.description = description;
        }
    }
}
