package com.dorrefen.lordsandknights.helper;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.BuildingUpgrade;
import com.dorrefen.lordsandknights.model.cached.BKServerBuilding;
import com.dorrefen.lordsandknights.model.cached.BKServerBuilding.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Static Utility class which helps resolving information from the building data
 * 
 */
public class BuildingUtils {

	/**
	 * Helper class which maps a building type to resources elements
	 * 
	 */
	public static class BuildingResources {
		/**
		 * Resource id of a icon image
		 */
		public int icon;

		/**
		 * Resource id of a name string
		 */
		public int name;

		/**
		 * Resource id of a poster image
		 */
		public int poster;

		/**
		 * Resource id of a description string
		 */
		public int description;

		/**
		 * Create a new helper class
		 * 
		 * @param icon
		 *            resource id
		 * @param name
		 *            resource id
		 * @param poster
		 *            resource id
		 * @param description
		 *            resource id
		 */
		public BuildingResources(int icon, int name, int poster, int description) {
			this.icon = icon;
			this.name = name;
			this.poster = poster;
			this.description = description;
		}
	}

	/**
	 * Maps the numeric type value (a building primary key divided by 100) to its Type. Filled once
	 * at class load from every Type constant; a later constant with the same value would replace
	 * an earlier one.
	 */
	private static Map<Integer, Type> typeMap = new HashMap<Integer, Type>();
	static {
		for (Type type : Type.values()) {
			typeMap.put(type.getValue(), type);
		}
	}

	/**
	 * Display resources per building type. A Type with no entry here makes getResources return
	 * null, so callers must cope with that for unlisted types.
	 */
	private static Map<Type, BuildingResources> buildingResourceMap;
	static {
		buildingResourceMap = new HashMap<Type, BuildingResources>();
		buildingResourceMap.put(Type.ARSENAL, new BuildingResources(
			R.drawable.arsenal_icon, R.string.Arsenal, R.drawable.arsenal, R.string.BKServerBuilding1300));
		buildingResourceMap.put(Type.FARM, new BuildingResources(R.drawable.farm_icon, R.string.Farm,
			R.drawable.farm, R.string.BKServerBuilding800));
		buildingResourceMap.put(Type.KEEP, new BuildingResources(R.drawable.keep_icon, R.string.Keep,
			R.drawable.keep, R.string.BKServerBuilding1));
		buildingResourceMap.put(Type.LIBRARY, new BuildingResources(R.drawable.library_icon,
			R.string.Library, R.drawable.library, R.string.BKServerBuilding1000));
		buildingResourceMap.put(Type.LUMBERJACK, new BuildingResources(R.drawable.lumberjack_icon,
			R.string.Lumberjack, R.drawable.lumberjack, R.string.BKServerBuilding100));
		buildingResourceMap.put(Type.MARKET, new BuildingResources(R.drawable.market_icon,
			R.string.Market, R.drawable.market, R.string.BKServerBuilding900));
		buildingResourceMap.put(Type.OREMINE, new BuildingResources(R.drawable.ore_mine_icon,
			R.string.Ore_Mine, R.drawable.ore_mine, R.string.BKServerBuilding500));
		buildingResourceMap.put(Type.ORESTORE, new BuildingResources(R.drawable.ore_store_icon,
			R.string.Ore_Store, R.drawable.ore_store, R.string.BKServerBuilding600));
		buildingResourceMap.put(Type.QUARRY, new BuildingResources(R.drawable.quarry_icon,
			R.string.Quarry, R.drawable.quarry, R.string.BKServerBuilding300));
		buildingResourceMap.put(Type.STONESTORE, new BuildingResources(R.drawable.stone_store_icon,
			R.string.Stone_Store, R.drawable.stone_store, R.string.BKServerBuilding400));
		buildingResourceMap.put(Type.TAVERN, new BuildingResources(R.drawable.tavern_icon,
			R.string.Tavern, R.drawable.tavern, R.string.BKServerBuilding1100));
		buildingResourceMap.put(Type.WALL, new BuildingResources(R.drawable.wall_icon, R.string.Wall,
			R.drawable.wall, R.string.BKServerBuilding1200));
		buildingResourceMap.put(Type.WOODSTORE, new BuildingResources(R.drawable.wood_store_icon,
			R.string.Wood_Store, R.drawable.wood_store, R.string.BKServerBuilding200));
	}

	/**
	 * Returns the building type
	 * 
	 * @param building
	 * @return
	 */
	public static BKServerBuilding.Type getType(BKServerBuilding building) {
		// e.g. 1201 --> 12 --> type with value 12
		Integer id = building.getPrimaryKey() / 100;
		// Integer division drops the level digits, so 1201 and 1299 both resolve to type 12.
		// Returns null when no Type has that value.
		return typeMap.get(id);
	}

	/**
	 * Returns the building type which is currently upgrading
	 * 
	 * @param upgrade
	 * @return
	 */
	public static Type getType(BuildingUpgrade upgrade) {
		// Same key scheme as for buildings: 1305 / 100 gives type 13. A null result here makes
		// callers that call equals on it throw.
		return typeMap.get(upgrade.buildingTargetID / 100);
	}

	/**
	 * For building id 1 return level 0 otherwise return the ones digit
	 * 
	 * @param upgrade
	 * @return
	 */
	public static Integer getUpgradeLevel(BuildingUpgrade upgrade) {
		Type type = getType(upgrade);
		// Type value 0 keys start at 1 rather than 0, so one is subtracted first; e.g. target 5
		// gives level 4, while target 1205 of another type gives 5.
		if (type.getValue() == 0) {
			return (upgrade.buildingTargetID - 1) % 100;
		} else {
			return upgrade.buildingTargetID % 100;
		}
	}

	/**
	 * Check if the building is upgradeable.
	 * 
	 * @param building
	 * @return
	 */
	public static Boolean isUpgradeable(BKServerBuilding building) {
		// A null array and an empty array both mean the building has no further level.
		return building.upgradeToArray != null && !building.upgradeToArray.isEmpty();
	}

	/**
	 * Returns the next primary key which will be available in a habitat
	 * 
	 * @param upgrades
	 * @param building
	 * @return
	 */
	public static Integer nextUpgradeId(List<BuildingUpgrade> upgrades, BKServerBuilding building) {
		// next building = current level id + 1 + count of upgrades of the same type
		Integer maxUpgradeId = building.primaryKey + 1;
		// Rebuilds the key from the type prefix and the level rather than from the primary key,
		// then adds one per queued upgrade of the same type. E.g. key 1203 at level 3 with two
		// queued upgrades of type 12 gives 1200 + 3 + 1 + 2 = 1206. maxUpgradeId is never read.
		Integer nextBuilding = (building.primaryKey / 100) * 100 + building.level + 1;
		for (BuildingUpgrade buildingUpgrade : upgrades) {
			Integer upgradingType = buildingUpgrade.buildingTargetID / 100;
			Integer buildingType = building.primaryKey / 100;
			// Upgrades of other types do not move the result.
			nextBuilding += buildingType.equals(upgradingType) ? 1 : 0;
		}
		return nextBuilding;
	}

	/**
	 * Returns the (up to date) resources of an BKServerBuilding type
	 * 
	 * @param type
	 * @return
	 */
	public static BuildingResources getResources(Type type) {
		return buildingResourceMap.get(type);
	}

	/**
	 * Returns a list of upgrades matching to the building
	 * 
	 * @param upgrades
	 * @param building
	 * @return list of BuildingUpgrade of this building
	 */
	public static List<BuildingUpgrade> filter(List<BuildingUpgrade> upgrades,
		BKServerBuilding building) {
		List<BuildingUpgrade> buildingUpgrades = new ArrayList<BuildingUpgrade>();
		for (BuildingUpgrade upgrade : upgrades) {
			if (BuildingUtils.getType(upgrade).equals(BuildingUtils.getType(building))) {
				buildingUpgrades.add(upgrade);
			}
		}
		if (buildingUpgrades.size() > 1) {
			// Sorted by completion time, so the first element finishes earliest. Lists of zero or
			// one element are returned unsorted since order does not matter there.
			Collections.sort(buildingUpgrades, ORDER_BY_COMPLETE);
		}
		return buildingUpgrades;
	}

	/**
	 * Returns if a building is currently upgrading
	 * 
	 * @param habitat
	 * @param building
	 * @return true if there is an upgrade with the same type in the habitat
	 */
	public static Boolean isUpgrading(BKServerHabitat habitat, BKServerBuilding building) {
		// Matches by type only, not by a specific level, so any queued upgrade of that type
		// counts.
		for (BuildingUpgrade upgrade : habitat.habitatBuildingUpgradeArray) {
			if (getType(upgrade).equals(getType(building))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Orders upgrades by their complete value ascending. Throws if either complete is null.
	 */
	final static Comparator<BuildingUpgrade> ORDER_BY_COMPLETE = new Comparator<BuildingUpgrade>() {
		@Override
		public int compare(BuildingUpgrade lhs, BuildingUpgrade rhs) {
			return lhs.complete.compareTo(rhs.complete);
		}
	};

	/**
	 * Returns the last upgrade in an habitat in relation to the building
	 * 
	 * @param habitat
	 * @param building
	 * @return
	 */
	public static BuildingUpgrade findLastUpgrade(BKServerHabitat habitat, BKServerBuilding building) {
		BuildingUpgrade last = null;
		ArrayList<BuildingUpgrade> curUpgrades = new ArrayList<BuildingUpgrade>();
		// Sorts a copy so the habitat's upgrade array keeps its order.
		curUpgrades.addAll(habitat.habitatBuildingUpgradeArray);
		Collections.sort(curUpgrades, ORDER_BY_COMPLETE);

		for (BuildingUpgrade upgrade : curUpgrades) {
			if (BuildingUtils.getType(upgrade).equals(BuildingUtils.getType(building))) {
				// After the sort, the last match is the upgrade of this type that completes
				// latest.
				last = upgrade;
			}
		}

		if (null == last) {
			// Callers should check isUpgrading first; a habitat without a matching upgrade gets an
			// exception, not null.
			throw new IllegalArgumentException("building is not upgrading");
		}

		return last;
	}

	/**
	 * Return the next upgrade in an habitat in relation to the building
	 * 
	 * @param habitat
	 * @param building
	 * @return
	 */
	public static BuildingUpgrade findNextUpgrade(BKServerHabitat habitat, BKServerBuilding building) {
		BuildingUpgrade lastUpgrade = null;
		// Unlike findLastUpgrade this does not sort; it keeps the matching upgrade that completes
		// earliest.
		for (BuildingUpgrade upgrade : habitat.habitatBuildingUpgradeArray) {
			if (BuildingUtils.getType(upgrade).equals(BuildingUtils.getType(building))
				&& (null == lastUpgrade || ORDER_BY_COMPLETE.compare(upgrade, lastUpgrade) < 0)) {
				lastUpgrade = upgrade;
			}
		}
		if (null == lastUpgrade) {
			throw new IllegalArgumentException("building is not upgrading");
		}
		return lastUpgrade;
	}

	/**
	 * Returns the primarykey of the upgrade. So this primary key could be requested
	 * from the habitat if the upgrade is ready.
	 * 
	 * @param habitat
	 * @param building
	 * @return
	 */
	public static Integer nextUpgradePk(BKServerHabitat habitat, BKServerBuilding building) {
		// lookup current available buildings within this upgrade type.
		// set next upgrade to upgrade pk for this building and all upgrades
		// after the last building
		final Collection<BKServerBuilding> availableBuildings = CollectionUtils.collect(
			BKServerSession.buildingsDictionary, habitat.getHabitatBuildingDictionary().keySet());
		BKServerBuilding currentBuilding = null;
		for (BKServerBuilding availableBuilding : availableBuildings) {
			// Takes the first habitat building whose key has the same type prefix. If none
			// matches, currentBuilding stays null and the addition below throws.
			if (availableBuilding.primaryKey / 100 == building.primaryKey / 100) {
				currentBuilding = availableBuilding;
				break;
			}
		}

		List<BuildingUpgrade> buildingUpgrades = filter(habitat.habitatBuildingUpgradeArray, building);
		// E.g. current key 1203 with two queued upgrades of this type gives 1203 + 2 + 1 = 1206.
		return currentBuilding.primaryKey + buildingUpgrades.size() + 1;
	}

	/**
	 * Returns the amount of people a building will need, NOT the current maximum of people.
	 * 
	 * @param building
	 * @return amount of people needed by this building
	 */
	public static Integer getPeopleAmount(BKServerBuilding building) {
		Integer result = null;
		Integer previousLevelKey = building.getUpgradeOf();
		// Without a known previous level the full volume counts as the need.
		if (!BKServerSession.buildingsDictionary.containsKey(previousLevelKey)) {
			// This building has no Base level
			result = building.volumeAmount;
		} else {
			// get previous building to figure difference
			BKServerBuilding previousBuilding = BKServerSession.buildingsDictionary
					.get(previousLevelKey);
			// the primary difference is in the volume amount, but for level 0 buildings the volume
			// amount is the value.
			if (previousBuilding.isBaseBuildingObject()) {
				result = Integer.valueOf(building.volumeAmount);
			} else {
				// Only the increase over the previous level counts; e.g. volumes 30 over 20 give
				// 10.
				result = Integer.valueOf(building.volumeAmount - previousBuilding.volumeAmount);
			}
		}

		return result;
	}

	/**
	 * Returns the maximum building level of a building type
	 * 
	 * @param type
	 * @return
	 */
	public static Integer maxBuildinglevel(Type type) {
		// start at the base building object of this type
		Integer buildingPK = type.getValue() * 100 + 1;

		// Always first upgrade possibility
		BKServerBuilding building = BKServerSession.buildingsDictionary.get(buildingPK);
		// Follows only the first upgrade choice until a building has none. It ends at a null
		// building if a referenced key is missing from the dictionary.
		while (isUpgradeable(building)) {
			// only first choice. so there is only one next building pk possible.
			building = BKServerSession.buildingsDictionary.get(building.upgradeToArray.get(0));
		}
		return building.level;
	}

	/**
	 * Assuming there is only one building of a type
	 * 
	 * @param habitat
	 * @param type
	 * @return
	 */
	public static BKServerBuilding getBuilding(BKServerHabitat habitat, Type type) {
		for (Entry<Integer, Integer> entry : habitat.getHabitatBuildingDictionary().entrySet()) {
			// The dictionary key is a building primary key; its hundreds part is the type value,
			// e.g. 801 gives 8.
			Integer theoreticalType = new Integer(entry.getKey() / 100);
			// Returns the first match in map iteration order, which is why only one building per
			// type is expected.
			if (theoreticalType.equals(type.getValue())) {
				return BKServerSession.buildingsDictionary.get(entry.getKey());
			}
		}
		throw new IllegalArgumentException("this habitat has no building of type " + type);
	}
}
