/*
 * Maps server modifiers to display resources in two steps: getType turns a modifier's primaryKey
 * into a BKServerModifier.Type through a table built from every enum constant's getValue(), and
 * getResources turns that type into an icon and description resource pair. Both tables are filled
 * once in the static initializer and only read afterwards, so callers need no setup.
 */
package com.dorrefen.lordsandknights.helper;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.model.cached.BKServerModifier;

import java.util.HashMap;
import java.util.Map;

public class ModifierUtils {

	/**
	 * Pairs an Android drawable ID with a string ID; several types share one icon, for example all
	 * offense types use modifier_icon_4.
	 */
	public static class ModifierResources {
		public int icon;
		public int description;

		public ModifierResources(int icon, int description) {
			this.icon = icon;
			this.description = description;

		}
	}

	private static Map<Integer, BKServerModifier.Type> typeMap = new HashMap<Integer, BKServerModifier.Type>();
	private static Map<BKServerModifier.Type, ModifierResources> modifierResourceMap;

	static {
		// Keyed by getValue(); if two constants returned the same value, the later one in values()
		// order would overwrite the earlier one.
		for (BKServerModifier.Type modifierType : BKServerModifier.Type.values()) {
			typeMap.put(modifierType.getValue(), modifierType);
		}
		modifierResourceMap = new HashMap<BKServerModifier.Type, ModifierResources>();
		modifierResourceMap.put(BKServerModifier.Type.UNIT_OFFENSE, new ModifierResources(R.drawable.modifier_icon_4, R.string.n_5p_Unit_Offense));
		modifierResourceMap.put(BKServerModifier.Type.UNIT_DEFENSE, new ModifierResources(R.drawable.modifier_icon_5, R.string.n_5p_Unit_Defense));
		modifierResourceMap.put(BKServerModifier.Type.RESOURCE_PRODUCTION, new ModifierResources(R.drawable.modifier_icon_3, R.string.n_5p_Resource_Production));
		modifierResourceMap.put(BKServerModifier.Type.INFANTRY_OFFENSE, new ModifierResources(R.drawable.modifier_icon_4, R.string.n_5p_Infantry_Offense));
		modifierResourceMap.put(BKServerModifier.Type.ARTILLERY_OFFENSE, new ModifierResources(R.drawable.modifier_icon_4, R.string.n_5p_Artillery_Offense));
		modifierResourceMap.put(BKServerModifier.Type.CAVALRY_OFFENSE, new ModifierResources(R.drawable.modifier_icon_4, R.string.n_5p_Cavalry_Offense));
		modifierResourceMap.put(BKServerModifier.Type.INFANTRY_DEFENSE, new ModifierResources(R.drawable.modifier_icon_5, R.string.n_5p_Infantry_Defense));
		modifierResourceMap.put(BKServerModifier.Type.ARTILLERY_DEFENSE, new ModifierResources(R.drawable.modifier_icon_5, R.string.n_5p_Artillery_Defense));
		modifierResourceMap.put(BKServerModifier.Type.CAVALRY_DEFENSE, new ModifierResources(R.drawable.modifier_icon_5, R.string.n_5p_Cavalry_Defense));
		modifierResourceMap.put(BKServerModifier.Type.MOVEMENT_SPEED, new ModifierResources(R.drawable.modifier_icon_6, R.string.n_5p_Movement_Speed));
	}

	/**
	 * Returns null when no type has the modifier's primaryKey; a null modifier throws
	 * NullPointerException.
	 */
	public static BKServerModifier.Type getType(BKServerModifier modifier) {
		return typeMap.get(modifier.primaryKey);
	}

	/**
	 * Returns null for any type that is not among the ten entries added above.
	 */
	public static ModifierResources getResources(BKServerModifier.Type type) {
		return modifierResourceMap.get(type);
	}

}
