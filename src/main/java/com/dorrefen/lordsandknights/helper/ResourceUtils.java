/*
 * Maps resource types to their icon and name resource ids, maps numeric ids back to ResourceType,
 * and checks whether a habitat can afford a build or a mission. Both lookup maps are filled once
 * in the static initializer and are only read afterwards. hasResources caps each stock at storage
 * through predictAmount before comparing it with build costs. hasEnoughResources compares raw
 * amounts with a mission's resource consumption, and hasUnits checks the habitat's stationed unit
 * against the mission's unit consumption.
 */
package com.dorrefen.lordsandknights.helper;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.enumerations.ResourceType;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerHabitatUnit;
import com.dorrefen.lordsandknights.model.cached.BKServerMission;
import com.dorrefen.lordsandknights.model.cached.BKServerResource;
import com.dorrefen.lordsandknights.model.cached.BKServerThing;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ResourceUtils {

	/**
	 * Pairs a drawable id (icon) with a string id (name) for one resource type.
	 */
	public static class ResourceResources {
		public int icon;
		public int name;
		
		public ResourceResources(int icon, int name) {
			this.icon = icon;
			this.name = name;
		}
	}

	/**
	 * Holds only the seven resource types put in the static block; getResources returns null for
	 * any other type.
	 */
	private static Map<ResourceType, ResourceResources> resourceResourceMap;
	/**
	 * Keyed by ResourceType.getValue(); if two constants shared a value, the later one in values()
	 * order would win.
	 */
	private static Map<Integer, ResourceType> typeMap;
	
	static {
		resourceResourceMap = new HashMap<ResourceType, ResourceUtils.ResourceResources>(); 
		
		resourceResourceMap.put(ResourceType.WOOD, new ResourceResources(R.drawable.wood_icon, R.string.Wood));
		resourceResourceMap.put(ResourceType.STONE, new ResourceResources(R.drawable.stone_icon,R.string.Stone));
		resourceResourceMap.put(ResourceType.ORE, new ResourceResources(R.drawable.ore_icon,R.string.Ore));
		resourceResourceMap.put(ResourceType.PEOPLE, new ResourceResources(R.drawable.people_icon,R.string.People));
		resourceResourceMap.put(ResourceType.COPPER, new ResourceResources(R.drawable.copper_icon,R.string.Copper));
		resourceResourceMap.put(ResourceType.SILVER, new ResourceResources(R.drawable.silver_icon,R.string.Silver));
		resourceResourceMap.put(ResourceType.GOLD, new ResourceResources(R.drawable.gold_icon,R.string.Gold));
		
		typeMap = new HashMap<Integer, ResourceType>();
		for (ResourceType type : ResourceType.values()) {
			typeMap.put(type.getValue(), type);
		}
	}

	
	/**
	 * Returns the amount capped at storage capacity: amount 1200 with store 1000 gives 1000, while
	 * amount 800 gives 800. A null resource or null amounts throw NullPointerException.
	 */
	public static Integer predictAmount(BKServerHabitat.BKServerHabitatResource resource) {
		Integer predictedAmount = resource.getAmount();
		
		return (predictedAmount >= resource.getStoreAmount()) ? resource.getStoreAmount() : predictedAmount;
	}

	/**
	 * Stops at the first failed check and returns false. Each map lookup is unboxed, so an id 1 to
	 * 4 missing from either dictionary throws NullPointerException rather than returning false.
	 * For people, the free room (store minus amount) must cover volumeAmount minus
	 * curPeopleAmount: store 100 with amount 80 leaves 20, and volume 30 with 15 already counted
	 * needs 15, so that check passes. Knowledge passes when none is required or when the habitat
	 * holds every required one.
	 */
	public static Boolean hasResources(BKServerHabitat habitat, BKServerThing thing, int curPeopleAmount) {
		Boolean b = false;
		// resource ids: 1 wood, 2 stone, 3 ore, 4 people
		if (predictAmount(habitat.getHabitatResourceDictionary().get(1)) < thing.buildResourceDictionary.get(1))
			b = false;
		else if (predictAmount(habitat.getHabitatResourceDictionary().get(2)) < thing.buildResourceDictionary.get(2))
			b = false;
		else if (predictAmount(habitat.getHabitatResourceDictionary().get(3)) < thing.buildResourceDictionary.get(3))
			b = false;
		else if (habitat.getHabitatResourceDictionary().get(4).getStoreAmount() - habitat.getHabitatResourceDictionary().get(4).getAmount() < thing.volumeAmount - curPeopleAmount)
			b = false;
		else if ((thing.requiredKnowledgeArray.size() > 0) && (!habitat.getHabitatKnowledgeArray().containsAll(thing.requiredKnowledgeArray)))
			b = false;
		else
			b = true;

		return b;
	}

	/**
	 * Needs a non-empty unit array and a stationed unit. Every consumed unit id must appear in
	 * that unit's dictionary with at least the consumed count. An empty consumption map yields
	 * true.
	 */
	public static Boolean hasUnits(BKServerHabitat habitat, BKServerMission mission) {
		if ((!habitat.getHabitatUnitArray().isEmpty()) && (UnitUtils.getStationedUnit(habitat.getHabitatUnitArray()) != null)) {
			BKServerHabitatUnit unit = UnitUtils.getStationedUnit(habitat.getHabitatUnitArray());
			Map<Integer, Integer> dic = unit.getHabitatUnitDictionary();
			Iterator<Map.Entry<Integer, Integer>> i = mission.getUnitConsumption().entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry<Integer, Integer> e = i.next();
				Integer key = e.getKey();
				if ((!dic.containsKey(key)) || (dic.get(key) < e.getValue()))
					return false;
			}
			return true;
		} else
			return false;
	}
	
	/**
	 * Uses the raw amount, not the capped predictAmount value. An empty consumption map with a
	 * non-empty dictionary yields true.
	 */
	public static Boolean hasEnoughResources(BKServerHabitat habitat, BKServerMission mission) {
		Map<Integer, BKServerHabitat.BKServerHabitatResource> dic = habitat.getHabitatResourceDictionary();
		if ((dic == null) || (dic.size() == 0)) return false;
		else {
			Iterator<Map.Entry<Integer, Integer>> i = mission.resourceConsumption.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry<Integer, Integer> e = i.next();
				Integer key = e.getKey();
				if ((!dic.containsKey(key)) || (dic.get(key).getAmount() < e.getValue()))
					return false;
			}
		}
		return true;
	}

	public static ResourceResources getResources(ResourceType type) {
		return resourceResourceMap.get(type);
	}
	
	/**
	 * Looks up by the resource's primary key and returns null when no ResourceType has that value.
	 */
	public static ResourceType getType(BKServerResource resource) {
		Integer id = resource.getPrimaryKey();
		return typeMap.get(id);
	}
	
	/**
	 * Same lookup, keyed by the habitat resource's resource id.
	 */
	public static ResourceType getType(BKServerHabitat.BKServerHabitatResource resource) {
		Integer id = resource.getResourceId();
		return typeMap.get(id);
	}

	public static ResourceType getType(Integer pk) {
		return typeMap.get(pk);
	}
}
