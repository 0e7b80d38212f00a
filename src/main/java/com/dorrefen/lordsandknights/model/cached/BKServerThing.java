/*
 * Base model for cached server things such as units, keeping costs, storage, speed, market and
 * requirement data in public fields that subclasses like BKServerUnit fill from JSON. Two getters
 * scale raw durations by the modifiers of GlobalHelper.currentHabitat, so that habitat must be set
 * before they are called. An upgrade check compares required knowledge with that habitat's
 * knowledge list, and instances sort ascending by order.
 */
package com.dorrefen.lordsandknights.model.cached;

import com.dorrefen.lordsandknights.global.GlobalHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BKServerThing extends BKCachedServerObject implements Comparable<BKServerThing>{

	/**
	 * Base for queued orders that subclasses fill; as a non-static inner class, each instance
	 * needs an enclosing BKServerThing.
	 */
	protected class BKServerThingOrder {
		protected int primaryKey;
		protected BKServerThing thing;
		protected Date complete;
		protected float durationFactor;
		protected int singleDuration;

		public int getPrimaryKey() {
			return this.primaryKey;
		}

		public BKServerThing getThing() {
			return this.thing;
		}

		public Date getComplete() {
			return this.complete;
		}

		public float getDurationFactor() {
			return durationFactor;
		}

		public int getSingleDuration() {
			return singleDuration;
		}
	}
	
	public List<Integer> storeResourceArray;

	public Map<Integer, Integer> buildResourceDictionary = new HashMap<Integer, Integer>();
	public Map<Integer, Integer> generateResourceDictionary;

	public int storeAmount = 0;
	public int buildSpeedupCost = 0;
	public int secondsPerField = 0;

	public List<String> functionArray;
	/**
	 * Defaults to -1, so a thing whose order was never set sorts before any with a non-negative
	 * order.
	 */
	public int order = -1;

	public int marketDistance = 0;
	public Map<Integer, Map<Integer, Integer>> marketRateDictionary;
	public List<Integer> unitFactoryArray;
	/**
	 * These lists and buildResourceDictionary start empty, so they can be iterated even when
	 * nothing was parsed; the other collection fields start null.
	 */
	public List<Integer> modifierArray = new ArrayList<Integer>();
	public List<Integer> upgradeToArray = new ArrayList<Integer>();
	public List<Integer> knowledgeFactoryArray;
	public List<Integer> requiredKnowledgeArray = new ArrayList<Integer>();
	public int volumeAmount = 0;
	public int volumeResource = 0;
	public int buildDuration = 0;

	
	

	public Map<Integer, Integer> getGenerateResourceDictionary() {
		return this.generateResourceDictionary;
	}

	public List<Integer> getStoreResourceArray() {
		return this.storeResourceArray;
	}

	public int getStoreAmount() {
		return this.storeAmount;
	}

	public int getBuildSpeedupCost() {
		return this.buildSpeedupCost;
	}

	public int getSecondsPerField() {
		// Get seconds per field and adjust them with unit movement speed modifiers
		double percent = 1;
		Collection<BKServerModifier> currentHabitatModifiers = GlobalHelper.currentHabitat
				.getHabitatModifiers().values();
		if (currentHabitatModifiers != null
				&& currentHabitatModifiers.size() > 0) {
			// Every matching movement-speed modifier that targets "Unit" multiplies into percent,
			// so two modifiers of 0.9 give 0.81.
			for (BKServerModifier modi : currentHabitatModifiers) {
				if (modi.getType() == BKServerModifier.Type.MODIFIER_MOVEMENT_SPEED
						.getValue()
						&& modi.getTargetArray().contains("Unit")) {
					percent = percent * modi.getPercentage();
				}
			}
		}
		// With no match percent stays 1: secondsPerField 600 gives 600.1 * 1 / 100 * 100 = 600.1,
		// rounded to 600; with percent 0.81 it gives 486.081, rounded to 486.
		return (int) Math.round((secondsPerField + 0.1) * (percent) / 100 * 100);
	}

	public int getOrder() {
		return this.order;
	}

	public int getMarketDistance() {
		return this.marketDistance;
	}

	public Map<Integer, Map<Integer, Integer>> getMarketRateDictionary() {
		return this.marketRateDictionary;
	}

	public List<Integer> getUnitFactoryArray() {
		return this.unitFactoryArray;
	}

	public List<Integer> getModifierArray() {
		return this.modifierArray;
	}

	public List<String> getFunctionArray() {
		return functionArray;
	}

	public List<Integer> getRequiredKnowledgeArray() {
		return requiredKnowledgeArray;
	}

	public int getVolumeAmount() {
		return volumeAmount;
	}

	public int getVolumeResource() {
		return volumeResource;
	}

	public int getBuildDuration() {
		double percent = 1;
		Collection<BKServerModifier> currentHabitatModifiers = GlobalHelper.currentHabitat
				.getHabitatModifiers().values();
		if (currentHabitatModifiers != null
				&& currentHabitatModifiers.size() > 0) {
			for (BKServerModifier modi : currentHabitatModifiers) {
				if (modi.getType() == BKServerModifier.Type.MODIFIER_BUILDSPEED
						.getValue()
						&& modi.getTargetArray().contains("Unit")) {
					// Unlike getSecondsPerField this assigns rather than multiplies, so only the
					// last matching build-speed modifier in the map's iteration order takes
					// effect.
					percent = modi.getPercentage();
				}
			}
		}
		return (int) Math.round((buildDuration + 0.1) * (percent) / 100 * 100);
	}

	public class BKServerThingAmount extends BKCachedServerObjectAmount {
	}

	/**
	 * Checks the knowledge required by aBuilding, not by this thing, against the current habitat's
	 * knowledge list; a null or empty requirement list yields true, and the first missing id
	 * returns false.
	 */
	public boolean doesPlayerHaveTheTechnologiesToUpgrade(
			BKServerThing aBuilding) {

		List<Integer> requiredKnowlegeArrayOfUpgradeFrom = aBuilding
				.getRequiredKnowledgeArray();
		if (requiredKnowlegeArrayOfUpgradeFrom != null) {
			for (int knowledgeId : requiredKnowlegeArrayOfUpgradeFrom) {
				//Check if the required knowledge is owned
				List<Integer> context = GlobalHelper.currentHabitat
						.getHabitatKnowledgeArray();
				// knowledgeId is boxed to an Integer here, so this is an element search, not an
				// index lookup.
				boolean contains = context.contains(knowledgeId);
				if (contains == false) {
					return false;
				}
			}
		}

		return true;
	}

	@Override
	public int compareTo(BKServerThing argument) {
		
		// <, =, > - relation with other BKServerThing by order
		if (order < argument.order) {
			return -1;
		} else if (order > argument.order) {
			return 1;
		} else {
			return 0;
		}

	}
}
