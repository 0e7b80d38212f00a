/*
 * Holds one habitat's state as parsed from a server JSON object, with nested per-resource records,
 * and answers questions about it for the rest of the client. The JSON constructor first calls init
 * to give every collection and date a default. It then overwrites each field whose key is present
 * and non-null, and last builds habitatModifiers from the habitat's buildings and knowledges.
 * Building, knowledge and modifier lookups go through the static dictionaries on BKServerSession,
 * so those must be filled before a habitat is parsed or queried. Resource production code reads
 * modifiers from GlobalHelper.currentHabitat, whichever habitat the resource belongs to.
 */
package com.dorrefen.lordsandknights.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.dorrefen.lordsandknights.enumerations.BKServerTransitType;
import com.dorrefen.lordsandknights.enumerations.BattleType;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.helper.CollectionUtils;
import com.dorrefen.lordsandknights.helper.InitValueHelper;
import com.dorrefen.lordsandknights.model.cached.BKServerBuilding;
import com.dorrefen.lordsandknights.model.cached.BKServerKnowledge;
import com.dorrefen.lordsandknights.model.cached.BKServerKnowledge.BKServerKnowledgeOrder;
import com.dorrefen.lordsandknights.model.cached.BKServerMission;
import com.dorrefen.lordsandknights.model.cached.BKServerModifier;
import com.dorrefen.lordsandknights.model.cached.BKServerUnit;
import com.dorrefen.lordsandknights.model.cached.BKServerUnit.BKServerUnitOrder;
import com.dorrefen.lordsandknights.utils.DateConverter;
import com.dorrefen.lordsandknights.utils.JsonParseUtils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Equality, hashing and ordering all use only id, so two instances with the same id are equal and
 * compare as 0 even if their other fields differ.
 */
public class BKServerHabitat implements Comparable<BKServerHabitat> {
	private static final String LOG = BKServerHabitat.class.getSimpleName();

	/**
	 * One converter, shared by every habitat and by the nested resource class, turns the server's
	 * date strings into Date values.
	 */
	private static DateConverter dc = new DateConverter();

	/**
	 * points
	 * int
	 */
	private int points;

	/**
	 * habitatType
	 * int
	 */
	private int habitatType;

	/**
	 * creationDate
	 * Date
	 */
	private Date creationDate;

	/**
	 * nextBattleDate
	 * Date
	 */
	private Date nextBattleDate;

	/**
	 * id
	 * int
	 */
	private int id;

	/**
	 * mapX
	 * int
	 */
	public int mapX;

	/**
	 * mapY
	 * int
	 */
	public int mapY;

	/**
	 * name
	 * String
	 */
	private String name;

	/**
	 * nextNPCUpgradeDate
	 * Date
	 */
	private Date nextNPCUpgradeDate;

	/**
	 * lastTick
	 * Date
	 */
	private Date lastTick;

	/**
	 * habitatKnowledgeArray
	 * list<int>
	 */
	private List<Integer> habitatKnowledgeArray;

	/**
	 * habitatUnitArray
	 * list<BKServerHabitatUnit>
	 */
	private List<BKServerHabitatUnit> habitatUnitArray;

	/**
	 * habitatMissionArray
	 * list<BKServerMission>
	 */
	private List<BKServerMission> habitatMissionArray;

	/**
	 * habitatKnowledgeOrderArray
	 * list<BKServerKnowledgeOrder>
	 */
	private List<BKServerKnowledgeOrder> habitatKnowledgeOrderArray;

	/**
	 * habitatUnitOrderArray
	 * list<BKServerUnitOrder>
	 */
	private List<BKServerUnitOrder> habitatUnitOrderArray;

	/**
	 * habitatBuildingUpgradeArray
	 * list<BuildingUpgrade>
	 */
	public List<BuildingUpgrade> habitatBuildingUpgradeArray;

	/**
	 * habitatTransitArray
	 * list<BKServerTransit>
	 */
	private List<BKServerTransit> habitatTransitArray;

	/**
	 * externalHabitatUnitArray
	 * list<BKServerHabitatUnit>
	 */
	private List<BKServerHabitatUnit> externalHabitatUnitArray;

	/**
	 * habitatResourceDictionary
	 * dictionary<int, BKServerHabitatResource>
	 */
	private Map<Integer, BKServerHabitatResource> habitatResourceDictionary;

	/**
	 * habitatBuildingDictionary
	 * dictionary<int, int>
	 */
	private Map<Integer, Integer> habitatBuildingDictionary;

	/**
	 * Starts as an empty BKServerPlayer from init and is replaced only when the JSON carries a
	 * non-null player.
	 */
	private BKServerPlayer player;

	/**
	 * Keys are a running index from 0 assigned by obtainHabitatModifiers, not modifier keys, so
	 * the same modifier reached through two buildings is stored twice.
	 */
	private Map<Integer, BKServerModifier> habitatModifiers;

	/**
	 * Stays 0 unless set by the two-argument constructor or setHabitatPK; it is never read from
	 * the JSON.
	 */
	private int habitatPK;

	/**
	 * Never filled by parsing; it stays null until setFinishTime is called, and that null is what
	 * hasCalculateFinishTime tests.
	 */
	private Date finishTime;

	/**
	 * Gives a habitat with only init's defaults and an empty modifier map.
	 */
	public BKServerHabitat() {
		init();
	}

	public BKServerHabitat(JSONObject habitat, int habitatPK)
			throws JSONException {
		// Parsing runs completely, modifiers included, before the primary key is stored.
		this(habitat);
		this.habitatPK = habitatPK;
	}

	/**
	 * Runs before any parsing so that every key absent from the JSON leaves an empty collection or
	 * the shared default date rather than null.
	 */
	private void init() {
		habitatModifiers = new Hashtable<Integer, BKServerModifier>();
		habitatKnowledgeOrderArray = new ArrayList<BKServerKnowledgeOrder>();
		habitatKnowledgeArray = new ArrayList<Integer>();
		nextNPCUpgradeDate = InitValueHelper.DATE;
		creationDate = InitValueHelper.DATE;
		habitatResourceDictionary = new Hashtable<Integer, BKServerHabitatResource>();
		habitatTransitArray = new ArrayList<BKServerTransit>();
		habitatUnitArray = new ArrayList<BKServerHabitatUnit>();
		nextBattleDate = null;
		name = "";
		habitatBuildingUpgradeArray = new ArrayList<BuildingUpgrade>();
		habitatBuildingDictionary = new Hashtable<Integer, Integer>();
		lastTick = InitValueHelper.DATE;
		habitatMissionArray = new ArrayList<BKServerMission>();
		habitatUnitOrderArray = new ArrayList<BKServerUnitOrder>();
		externalHabitatUnitArray = new ArrayList<BKServerHabitatUnit>();
		player = new BKServerPlayer();
	}

	public BKServerHabitat(JSONObject habitat) throws JSONException {
		init();

		// isNull is true both for a missing key and for JSON null, so either case keeps the
		// default from init.
		if (!habitat.isNull("habitatType")) {
			habitatType = habitat.getInt("habitatType");
		}

		if (!habitat.isNull("points")) {
			points = habitat.getInt("points");
		}

		if (!habitat.isNull("creationDate")) {
			creationDate = dc.convertStringToDate(habitat
					.getString("creationDate"));
		}

		if (!habitat.isNull("nextBattleDate")) {
			// Only this date starts null in init, so a null here means the JSON had no battle
			// date.
			nextBattleDate = dc.convertStringToDate(habitat
					.getString("nextBattleDate"));
		}

		if (!habitat.isNull("id")) {
			id = habitat.getInt("id");
		}

		if (!habitat.isNull("mapX")) {
			mapX = habitat.getInt("mapX");
		}

		if (!habitat.isNull("mapY")) {
			mapY = habitat.getInt("mapY");
		}

		if (!habitat.isNull("name")) {
			name = habitat.getString("name");
		}

		if (!habitat.isNull("nextNPCUpgradeDate")) {
			nextNPCUpgradeDate = dc.convertStringToDate(habitat
					.getString("nextNPCUpgradeDate"));
		}

		if (!habitat.isNull("lastTick")) {
			lastTick = dc.convertStringToDate(habitat.getString("lastTick"));
		}

		if (!habitat.isNull("habitatKnowledgeArray")) {
			// Each array key replaces the init list with a new one in JSON order; add(i, ...)
			// appends because i always equals the current size.
			JSONArray jsonArray = habitat.getJSONArray("habitatKnowledgeArray");
			habitatKnowledgeArray = new ArrayList<Integer>();
			for (int i = 0; i < jsonArray.length(); i++) {
				habitatKnowledgeArray.add(i, Integer.valueOf(jsonArray.getInt(i)));
			}
		}

		if (!habitat.isNull("habitatUnitArray")) {
			JSONArray jsonArray = habitat.getJSONArray("habitatUnitArray");
			habitatUnitArray = new ArrayList<BKServerHabitatUnit>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element must be a JSON object, otherwise the cast throws ClassCastException
				// and the whole constructor fails.
				habitatUnitArray.add(i, new BKServerHabitatUnit((JSONObject) jsonArray
						.get(i)));
			}
		} else
			habitatUnitArray = new ArrayList<BKServerHabitatUnit>();

		if (!habitat.isNull("habitatMissionArray")) {
			JSONArray array = habitat.getJSONArray("habitatMissionArray");
			habitatMissionArray = new ArrayList<BKServerMission>();
			for (int i = 0; i < array.length(); i++) {
				habitatMissionArray.add(i, new BKServerMission((JSONObject) array
						.get(i)));
			}
		}
		if (!habitat.isNull("habitatKnowledgeOrderArray")) {
			JSONArray array = habitat.getJSONArray("habitatKnowledgeOrderArray");
			habitatKnowledgeOrderArray = new ArrayList<BKServerKnowledgeOrder>();
			// BKServerKnowledgeOrder is an inner class, so a throwaway BKServerKnowledge supplies
			// the enclosing instance that k.new needs; unit orders below use a BKServerUnit the
			// same way.
			BKServerKnowledge k = new BKServerKnowledge();
			for (int i = 0; i < array.length(); i++) {
				BKServerKnowledgeOrder ko = k.new BKServerKnowledgeOrder(
						(JSONObject) array.get(i));
				habitatKnowledgeOrderArray.add(i, ko);
			}
		}

		if (!habitat.isNull("habitatUnitOrderArray")) {
			JSONArray array = habitat.getJSONArray("habitatUnitOrderArray");
			habitatUnitOrderArray = new ArrayList<BKServerUnitOrder>();
			BKServerUnit u = new BKServerUnit();
			for (int i = 0; i < array.length(); i++) {
				BKServerUnitOrder uo = u.new BKServerUnitOrder(
						(JSONObject) array.get(i));
				habitatUnitOrderArray.add(i, uo);
			}
		}

		if (!habitat.isNull("habitatBuildingUpgradeArray")) {
			JSONArray buildingUpgradeArray = habitat
					.getJSONArray("habitatBuildingUpgradeArray");
			// Upgrade dates arrive as UTC timestamps
			Gson gson = new GsonBuilder()
					.registerTypeAdapter(Date.class,
							new JsonDeserializer<Date>() {
								@Override
								public Date deserialize(JsonElement json,
										Type typeOfT,
										JsonDeserializationContext context)
										throws JsonParseException {
									// A new formatter is made on each call; the pattern expects a
									// literal Z at the end, and the GMT zone keeps the parsed
									// instant independent of the device's zone.
									SimpleDateFormat formatter = new SimpleDateFormat(
											"yyyy-MM-dd'T'HH:mm:ss'Z'");
									formatter.setTimeZone(TimeZone
											.getTimeZone("GMT"));
									Date d = null;
									try {
										d = formatter.parse(json
												.getAsString());
									} catch (ParseException e) {
										// A string that does not match is logged and yields null,
										// so only that upgrade's date field ends up null and the
										// rest of the array still parses.
										e.printStackTrace();
									}
									return d;
								}
							}).create();
			// Gson maps the JSON array text onto BuildingUpgrade fields by name, replacing the
			// init list; the TypeToken carries the generic element type that erasure would
			// otherwise lose.
			habitatBuildingUpgradeArray = gson.fromJson(
					buildingUpgradeArray.toString(),
					new TypeToken<List<BuildingUpgrade>>() {
					}.getType());

		}

		if (!habitat.isNull("habitatTransitArray")) {
			JSONArray array = habitat.getJSONArray("habitatTransitArray");
			habitatTransitArray = new ArrayList<BKServerTransit>();
			for (int i = 0; i < array.length(); i++) {
				habitatTransitArray.add(i, new BKServerTransit((JSONObject) array
						.get(i)));
			}
		}
		if (!habitat.isNull("externalHabitatUnitArray")) {
			JSONArray array = habitat.getJSONArray("externalHabitatUnitArray");
			externalHabitatUnitArray = new ArrayList<BKServerHabitatUnit>();
			for (int i = 0; i < array.length(); i++) {
				externalHabitatUnitArray.add(i, new BKServerHabitatUnit((JSONObject) array
						.get(i)));
			}
		}
		if (!habitat.isNull("habitatResourceDictionary")) {
			JSONObject dictionary = habitat
					.getJSONObject("habitatResourceDictionary");
			habitatResourceDictionary = new Hashtable<Integer, BKServerHabitatResource>();
			JsonParseUtils jpu = new JsonParseUtils();
			// The map kept is the one JsonParseUtils builds; its keys are what updateResources and
			// the string helpers look resources up by.
			habitatResourceDictionary = jpu
					.makeHabitatResourceHashtable(dictionary);
		}
		if (!habitat.isNull("habitatBuildingDictionary")) {
			JSONObject dictionary = habitat
					.getJSONObject("habitatBuildingDictionary");
			habitatBuildingDictionary = new Hashtable<Integer, Integer>();
			JsonParseUtils jpu = new JsonParseUtils();
			habitatBuildingDictionary = jpu.makeHashtable(dictionary);
		}
		if (!habitat.isNull("player")) {
			player = new BKServerPlayer(habitat.getJSONObject("player"));
		}

		// Must run last, because obtainHabitatModifiers reads the building dictionary and
		// knowledge list parsed above; the map is emptied first so it holds only this parse's
		// modifiers.
		habitatModifiers = new Hashtable<Integer, BKServerModifier>();
		obtainHabitatModifiers();
	}

	public int getHabitatType() {
		return habitatType;
	}

	public List<BKServerKnowledgeOrder> getHabitatKnowledgeOrderArray() {
		return habitatKnowledgeOrderArray;
	}

	public int getPoints() {
		return points;
	}

	public List<Integer> getHabitatKnowledgeArray() {
		return habitatKnowledgeArray;
	}

	public Date getNextNPCUpgradeDate() {
		return nextNPCUpgradeDate;
	}

	public Map<Integer, BKServerHabitatResource> getHabitatResourceDictionary() {
		return habitatResourceDictionary;
	}

	public List<BKServerTransit> getHabitatTransitArray() {
		return habitatTransitArray;
	}

	public List<BKServerHabitatUnit> getHabitatUnitArray() {
		return habitatUnitArray;
	}

	public Date getNextBattleDate() {
		return nextBattleDate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<Integer, Integer> getHabitatBuildingDictionary() {
		return habitatBuildingDictionary;
	}

	/**
	 * Scans the habitat's building keys, resolves each through BKServerSession.buildingsDictionary
	 * and returns the first whose order matches, or null if none does. Hashtable iteration order
	 * is unspecified, so when several match, the one returned is not fixed; every key must exist
	 * in the session dictionary, since a null habBuilding makes the field access throw.
	 */
	public BKServerBuilding getBuildingByOrder(int order) {
		BKServerBuilding habBuilding;

		for (Integer bPK : habitatBuildingDictionary.keySet()) {
			habBuilding = BKServerSession.buildingsDictionary.get(bPK);

			if (habBuilding.order == order)
				return habBuilding;
		}
		return null;
	}

	public Date getLastTick() {
		return lastTick;
	}

	public List<BKServerMission> getHabitatMissionArray() {
		return habitatMissionArray;
	}

	public List<BKServerUnitOrder> getHabitatUnitOrderArray() {
		return habitatUnitOrderArray;
	}

	public List<BKServerHabitatUnit> getExternalHabitatUnitArray() {
		return externalHabitatUnitArray;
	}

	public int getId() {
		return id;
	}

	public int getMapX() {
		return mapX;
	}

	public int getMapY() {
		return mapY;
	}

	public BKServerPlayer getPlayer() {
		return player;
	}

	/**
	 * One habitat resource: amount is a fractional running total that updateAmount grows, while
	 * the getters report whole units.
	 */
	public static class BKServerHabitatResource {
		/**
		 * Units held back from use; getAmount subtracts them but getFreeAmount does not.
		 */
		private int blockedAmount = 0;
		/**
		 * amount
		 * double
		 */
		private double amount;

		/**
		 * resourceId
		 * int
		 */
		private int resourceId;

		/**
		 * storeAmount
		 * int
		 */
		private int storeAmount;

		/**
		 * generateAmount
		 * int
		 */
		private int generateAmount;

		/**
		 * lastUpdate
		 * Date
		 */
		private Date lastUpdate;

		public BKServerHabitatResource() {
			initHabitatResource();
		}

		public BKServerHabitatResource(JSONObject habitatResource)
				throws JSONException {
			initHabitatResource();
			if (!habitatResource.isNull("amount")) {
				// Read with getInt, so amount starts whole and gains fractions only through
				// updateAmount.
				amount = habitatResource.getInt("amount");
			}

			if (!habitatResource.isNull("resourceId")) {
				resourceId = habitatResource.getInt("resourceId");
			}

			if (!habitatResource.isNull("storeAmount")) {
				storeAmount = habitatResource.getInt("storeAmount");
			}

			if (!habitatResource.isNull("generateAmount")) {
				generateAmount = habitatResource.getInt("generateAmount");
			}

			if (!habitatResource.isNull("lastUpdate")) {
				lastUpdate = dc.convertStringToDate(habitatResource
						.getString("lastUpdate"));
			}
			if (!habitatResource.isNull("blockedAmount")) {
				blockedAmount = habitatResource.getInt("blockedAmount");
			}
		}

		private void initHabitatResource() {
			lastUpdate = InitValueHelper.DATE;
		}

		public int getAmount() {
			// Floors the stored amount, then removes blocked units: amount 12.7 with blockedAmount
			// 3 gives 12 - 3 = 9.
			return (int) Math.floor(amount) - blockedAmount;
		}

		public void setAmount(double amount) {
			this.amount = amount;
		}

		public int getFreeAmount() {
			// Room left in the store, ignoring blocked units: storeAmount 100 and amount 12.7 give
			// 100 - 12 = 88.
			return (storeAmount - (int) Math.floor(amount));
		}

		public int getBlockedAmount() {
			return blockedAmount;
		}

		public void setBlockedAmount(int blockedAmount) {
			this.blockedAmount = blockedAmount;
		}

		public int getResourceId() {
			return resourceId;
		}

		public int getStoreAmount() {
			return storeAmount;
		}

		/**
		 * Adds one second of production, scaled by the current habitat's building-targeted
		 * RESOURCE_PRODUCTION modifiers and capped at storeAmount.
		 */
		public void updateAmount() {
			double base = generateAmount;
			double res;

			Collection<BKServerModifier> currentHabitatModifiers = GlobalHelper.currentHabitat.getHabitatModifiers().values();
			if(currentHabitatModifiers != null && currentHabitatModifiers.size() > 0) {
				for(BKServerModifier modi : currentHabitatModifiers) {
					if(modi.getType() == BKServerModifier.Type.RESOURCE_PRODUCTION.getValue()) {
						if(modi.getTargetArray().contains("Building")) {
							// Modifiers chain: each multiplies the running base plus 0.1, so
							// generateAmount 360 with one modifier of 1.5 becomes (360 + 0.1) *
							// 1.5 = 540.15 per hour.
							res = (modi.getPercentage() * (base + 0.1));
							base = res;
						}
					}
				}
			}
			// Production is per hour; one call adds one second's worth
			Double amountToAdd = (base / 3600);
			Double newAmount = amount + amountToAdd;
			// With 360 per hour and no modifier one call adds 0.1; amount 99.95 and storeAmount
			// 100 give 100.05, which is not below the cap, so amount becomes exactly 100.
			if (newAmount < storeAmount) {
				setAmount(newAmount);
			} else {
				setAmount(storeAmount);
			}

		}

		/**
		 * this gets the Generate Amount without any modifiers
		 */
		public int getGenerateAmount() {
			double value = generateAmount;
			// generateAmount is already an int, so the round trip through Double returns it
			// unchanged.
			return new Double(value).intValue();
		}
		
		/**
		 * Starts from the rate that BKServerSession's copy of the given building lists for this
		 * resourceId, applies the current habitat's building-targeted MODIFIER_RESOURCE_PRODUCTION
		 * modifiers with the same add-0.1-then-multiply rule as updateAmount, and floors. Example:
		 * base 100 with modifiers 1.2 then 1.1 gives 100.1 * 1.2 = 120.12, then 120.22 * 1.1 =
		 * 132.242, returned as 132.
		 */
		public int getGenerateAmountWithModifier(BKServerBuilding levelBuilding) {
			BKServerBuilding originalBuilding = BKServerSession.buildingsDictionary.get(levelBuilding.primaryKey);
			// The building must list a rate for resourceId; a missing entry makes get return null
			// and intValue throw.
			double base = originalBuilding.generateResourceDictionary.get(resourceId).intValue();
			double res;

			Collection<BKServerModifier> currentHabitatModifiers = GlobalHelper.currentHabitat.getHabitatModifiers().values();
			if(currentHabitatModifiers != null && currentHabitatModifiers.size() > 0) {
				for(BKServerModifier modi : currentHabitatModifiers) {
					if(modi.getType() == BKServerModifier.Type.MODIFIER_RESOURCE_PRODUCTION.getValue()) {
						if(modi.getTargetArray().contains("Building")) {
							res = (modi.getPercentage() * (base + 0.1));
							base = res;
						}
					}
				}
			}
			return (int) Math.floor(base); 
		}

		public Date getLastUpdate() {
			return lastUpdate;
		}

	}

	/**
	 * Returns the static converter shared by all habitats, not a per-instance one.
	 */
	public DateConverter getDc() {
		return dc;
	}

	public Date getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(Date finishTime) {
		this.finishTime = finishTime;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public boolean hasCalculateFinishTime() {
		return finishTime != null;
	}

	public int getHabitatPK() {
		return habitatPK;
	}

	public void setHabitatPK(int setHabitatPK) {
		this.habitatPK = setHabitatPK;
	}

	public Map<Integer, BKServerModifier> getHabitatModifiers() {
		return habitatModifiers;
	}

	public void setHabitatModifiers(
			Map<Integer, BKServerModifier> habitatModifiers) {
		this.habitatModifiers = habitatModifiers;
	}

	/**
	 * Advances keys 1, 2 and 3 of the resource dictionary by one second each; all three keys must
	 * be present, since a missing one leaves res null and the call throws. updateAmount changes
	 * the object in place, so the put stores the same reference again.
	 */
	public void updateResources() {
		BKServerHabitatResource res;

		for (int i = 1; i < 4; i++) {

			res = habitatResourceDictionary.get(i);
			res.updateAmount();
			habitatResourceDictionary.put(i, res);
		}
	}

	/**
	 * Collects modifiers from every building key, then every knowledge key, numbering them 0, 1, 2
	 * and on across both passes; two building modifiers and one knowledge modifier land at keys 0,
	 * 1 and 2. Each modifier key must resolve in BKServerSession.modifiersDictionary, because
	 * Hashtable rejects a null value with NullPointerException.
	 */
	private void obtainHabitatModifiers() {
		int i = 0;
		if (habitatBuildingDictionary != null
				&& habitatBuildingDictionary.size() > 0) {

			BKServerBuilding habBuilding;

			for (Integer bPK : habitatBuildingDictionary.keySet()) {
				habBuilding = BKServerSession.buildingsDictionary.get(bPK);
				if (habBuilding.hasModifiers()) {
					for (Integer mPK : habBuilding.getModifierArray()) {
						habitatModifiers.put(i, BKServerSession.modifiersDictionary.get(mPK));
						i++;
					} 
				}
			}
		}
		
		if(habitatKnowledgeArray != null && habitatKnowledgeArray.size() > 0) {
			BKServerKnowledge habKnowledge;
			
			for (Integer kPK : habitatKnowledgeArray) {
				habKnowledge = BKServerSession.knowledgesDictionary.get(kPK);
				if (habKnowledge.hasModifiers()) {
					for (Integer mPK : habKnowledge.getModifierArray()) {
						habitatModifiers.put(i, BKServerSession.modifiersDictionary.get(mPK));
						i++;
					}
				}
			}
			
		}
	}

	@Override
	public int compareTo(BKServerHabitat argument) {
		if (id < argument.id)
			return -1;
		else if (id > argument.id)
			return 1;
		else
			return 0;
	}

	/**
	 * True when this id equals the id of GlobalHelper.currentHabitat, which must be set before the
	 * call.
	 */
	public boolean isCurrentHabitat() {

		boolean isCurHab = false;

		if (this.getId() == GlobalHelper.currentHabitat.getId()) {
			isCurHab = true;
		} else {
			isCurHab = false;
		}

		return isCurHab;
	}

	/**
	 * Wraps each coordinate in its own parentheses: mapX 5 and mapY 7 give "(5),(7)".
	 */
	public String getCoordinatesString() {
		String cs = "";
		cs += "(" + this.getMapX() + ")," + "(" + this.getMapY() + ")";
		return cs;

	}

	/**
	 * Reads the session player's stored habitat with this id, not this instance's lists, and
	 * reports an attack if any unit there has the attacker battle type or any attacking transit
	 * targets this id. The session dictionary must hold this id, or get returns null and the call
	 * throws.
	 */
	public boolean isCurrentlyAttacked() {
		boolean isCurAtt = false;
		List<BKServerHabitatUnit> units = BKServerSession.player.getHabitatDictionary()
				.get(getId()).getHabitatUnitArray();

		if(units != null && units.size() > 0){
			for (BKServerHabitatUnit unit : units) {
				if (unit.getBattleType() == BattleType.ATTACKER.getType()) {
					isCurAtt = true;
				}
			}
		}

		List<BKServerTransit> transits = BKServerSession.player.getHabitatDictionary()
				.get(getId()).getHabitatTransitArray();
		if(transits != null && transits.size() > 0){
			for (BKServerTransit transit : transits) {
				if (transit.getTransitType().getType() == BKServerTransitType.ATTACKER
						.getType()
						&& transit.getTargetHabitat().getId() == getId()) {
					isCurAtt = true;
				}
			}
		}
		return isCurAtt;
	}

	/**
	 * Looks only at this instance's own stationed units, so attacks still in transit do not count.
	 */
	public boolean attackingTroopsArrived() {
		boolean isCurAtt = false;
		List<BKServerHabitatUnit> units = getHabitatUnitArray();

		if(units != null && units.size() > 0){
			for (BKServerHabitatUnit unit : units) {
				if (unit.getBattleType() == BattleType.ATTACKER.getType()) {
					isCurAtt = true;
				}
			}
		}

		return isCurAtt;
	}

	/**
	 * Gives the raw hourly rate without modifiers followed by /h, for example "360/h"; when
	 * resType has no entry the result is "-1/h".
	 */
	public String getCurrentResourceProductionStringFor(final int resType) {

		String formatted = "";

		String hour = "/h";
		int value = -1;

		Map<Integer, BKServerHabitatResource> hrd = this
				.getHabitatResourceDictionary();
		for (Entry<Integer, BKServerHabitatResource> entry : hrd.entrySet()) {
			int key = entry.getKey();

			if (key == resType)
				value = entry.getValue().getGenerateAmount();
			if (key == resType)
				value = entry.getValue().getGenerateAmount();
			if (key == resType)
				value = entry.getValue().getGenerateAmount();
		}

		formatted += value;
		formatted += hour;

		return formatted;
	}
	
	/**
	 * Gives usable amount over capacity, for example "9/100" for amount 12.7, blocked 3 and store
	 * 100; when resType has no entry the result is "-1/-1".
	 */
	public String getAmountsStringFor(final int resType) {
		
		String formatted = "";

		String seperator = "/";
		int amount = -1;
		int storeAmount = -1;

		Map<Integer, BKServerHabitatResource> hrd = this
				.getHabitatResourceDictionary();
		for (Entry<Integer, BKServerHabitatResource> entry : hrd.entrySet()) {
			int key = entry.getKey();

			if (key == resType) {
				amount = entry.getValue().getAmount();
				storeAmount = entry.getValue().getStoreAmount();
			}
			if (key == resType) {
				amount = entry.getValue().getAmount();
				storeAmount = entry.getValue().getStoreAmount();
			}
			if (key == resType) {
				amount = entry.getValue().getAmount();
				storeAmount = entry.getValue().getStoreAmount();
			}
		}

		formatted += amount;
		formatted += seperator;
		formatted += storeAmount;

		return formatted;
	}
	
	/**
	 * True if the given building key is among this habitat's building keys.
	 */
	public boolean isCurrentLevelBuilding(int buildingPrimaryKey) {
		return CollectionUtils.containsKey(habitatBuildingDictionary.keySet(), buildingPrimaryKey);
	}
	
	/**
	 * Returns false if another queued upgrade, told apart by id with equals, targets a building
	 * whose upgradeToArray holds the given upgrade's target. Example: with targets 12 and 13
	 * queued and building 12 listing 13, the upgrade to 13 gives false, while the upgrade to 12
	 * gives true unless 13 lists 12.
	 */
	public boolean couldFinishUpgrade(BuildingUpgrade upgrade) {
		for (BuildingUpgrade curUpgrade : habitatBuildingUpgradeArray) {
			if (!curUpgrade.id.equals(upgrade.id)) {
				 BKServerBuilding thisUpgradeBuilding = BKServerSession.buildingsDictionary.get(curUpgrade.buildingTargetID);
				 BKServerBuilding upgradeBuilding = BKServerSession.buildingsDictionary.get(upgrade.buildingTargetID);
				if (thisUpgradeBuilding.upgradeToArray.contains(upgradeBuilding.primaryKey))
					return false;
			}
		}
		
		return true;
	}

	public static String getLog() {
		return LOG;
	}
	
	/**
	 * Uses only id, matching equals: id 4 hashes to 31 * 1 + 4 = 35.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof BKServerHabitat))
			return false;
		BKServerHabitat other = (BKServerHabitat) obj;
		if (id != other.id)
			return false;
		return true;
	}
}
