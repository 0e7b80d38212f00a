package com.dorrefen.lordsandknights.model.cached;

import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.utils.DateConverter;
import com.dorrefen.lordsandknights.utils.JsonParseUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All the knowledge that can be generated, etc Also derived from various
 * buildings, the Library building provides knowledge and you need knowledge to
 * provide technologies
 * 
 */
public class BKServerKnowledge extends BKServerThing {
	public class BKServerKnowledgeOrder extends BKServerThingOrder {
		/**
		 * Stays 0 when "durationInSeconds" is missing from the order.
		 */
		private int durationInSeconds;
		/**
		 * The calculated finish time of this order
		 */
		private Date finishTime;

		/**
		 * Initializes a knowledge order with the specified JSONObject.
		 * 
		 * @param knowledgeOrder to initialize the object with
		 * @throws JSONException in case of a problem with retrieving the values from the json object
		 */
		public BKServerKnowledgeOrder(JSONObject knowledgeOrder) throws JSONException {
			if (knowledgeOrder.isNull("complete") == false) 
			{
				// The order's knowledgeId is stored as primaryKey, so it can be looked up like the
				// knowledge itself.
				this.complete = dc.convertStringToDate(knowledgeOrder.getString("complete"));
			}
			
			if (knowledgeOrder.isNull("durationFactor") == false) 
			{
				this.durationFactor = (float)knowledgeOrder.getDouble("durationFactor");
			}

			if (knowledgeOrder.isNull("knowledgeId") == false) 
			{
				this.primaryKey = knowledgeOrder.getInt("knowledgeId");
			}

			if (knowledgeOrder.isNull("durationInSeconds") == false) 
			{
				this.durationInSeconds = knowledgeOrder .getInt("durationInSeconds");
			}
		}
		
		public int getDurationInSeconds()
		{
			return this.durationInSeconds;
		}

		/**
		 * Returns the finishTime of this order
		 * 
		 * @return the finishTime of this order
		 */
		public Date getFinishTime() {
			return this.finishTime;
		}

		/**
		 * Set the finish time of this order
		 * 
		 * @param aFinishTime
		 */
		public void setFinishTime(Date aFinishTime) {
			this.finishTime = aFinishTime;
		}

		/**
		 * Return true, if the finish time on this object was set
		 * 
		 * @return true or false
		 */
		public boolean hasCalculateFinishTime() {
			return (this.finishTime != null);
		}
	}

	public enum Type 
	{
		LONGBOW(1),
		STIRRUP(2),
		WEAPONSMITH(3),
		ARMORSMITH(4),
		BEER_TESTER(5),
		SWORDSMITH(6),
		WEAPONS_MANUFACTORING(7),
		CROP_ROTATION(8),
		FLAMING_ARROWS(9),
		CROSSBOW(10),
		BLACKSMITH(11),
		YOKE(12),
		IRON_HARDENING(13),
		WHEELBARROW(14),
		POISON_ARROWS(15),
		CELLAR_STOREROOM(16),
		HORSE_ARMOR(17),
		HORSE_BREEDING(18),
		MAP_SURROUNDING_AREA(19),
		CISTERN(20),
		MILITARY_CAMP(21);
		
		private int value;
		
		private Type(int value)
		{
			this.value = value;
		}
		
		public int getValue()
		{
			return value;
		}
	};
	
	/**
	 * One shared converter serves every instance and the inner order class.
	 */
	private static DateConverter dc = new DateConverter();

	public BKServerKnowledge() {
		initKnowledge();
	}

	private void initKnowledge() {

		// Gives the identifier a non-null value when the JSON has no "identifier".
		this.identifier = "";
	}

	/**
	 * Create a new ServerKnowledge from a JSONObject
	 * 
	 * @param knowledge
	 *            JSONObject
	 * @throws JSONException
	 */
	public BKServerKnowledge(JSONObject knowledge) throws JSONException {

		initKnowledge();
		if (knowledge.isNull("primaryKey") == false) {
			this.primaryKey = knowledge.getInt("primaryKey");
		}

		if (knowledge.isNull("order") == false) {
			this.order = knowledge.getInt("order");
		}

		if (knowledge.isNull("identifier") == false) {
			this.identifier = knowledge.getString("identifier");
		}

		if (knowledge.isNull("buildSpeedupCost") == false) {
			this.buildSpeedupCost = knowledge.getInt("buildSpeedupCost");
		}

		if (knowledge.isNull("buildDuration") == false) {
			this.buildDuration = knowledge.getInt("buildDuration");
		}

		if (knowledge.isNull("volumeAmount") == false) {
			this.volumeAmount = knowledge.getInt("volumeAmount");
		}

		if (knowledge.isNull("volumeResource") == false) {
			this.volumeResource = knowledge.getInt("volumeResource");
		}

		JSONArray jsonArray = null;
		if (knowledge.isNull("modifierArray") == false) {
			jsonArray = knowledge.getJSONArray("modifierArray");
			for (int i = 0; i < jsonArray.length(); i++) {
				int sValue = jsonArray.getInt(i);
				// No new list is created here, so this relies on modifierArray having been set up
				// by BKServerThing.
				this.modifierArray.add(i, sValue);
			}
		}

		if (knowledge.isNull("requiredKnowledgeArray") == false) {
			jsonArray = knowledge.getJSONArray("requiredKnowledgeArray");
			this.requiredKnowledgeArray = new ArrayList<Integer>();
			for (int i = 0; i < jsonArray.length(); i++) 
			{
				int sValue = jsonArray.getInt(i);
				this.requiredKnowledgeArray.add(i, sValue);
			}
		}

		if (knowledge.isNull("buildResourceDictionary") == false) 
		{
			JSONObject dictionary = knowledge.getJSONObject("buildResourceDictionary");
			JsonParseUtils jpu = new JsonParseUtils();
			this.buildResourceDictionary = jpu.makeHashtable(dictionary);
		}
	}

	/**
	 * Tells if this object contains modifiers.
	 * 
	 * @return true if contains, or false otherwise
	 */
	public boolean hasModifiers() {
		return (this.modifierArray != null && this.modifierArray.size() > 0);
	}
	
	/**
	 * Gives a list of all the things that this knowledge enables.
	 * It can be buildings, units and other knowledges (on a second step), modifiers.
	 * 
	 * @return a list of BKServerBuilding, BKServerUnit, BKServerKnowledge or BKServerModifier objects.
	 */
	public ArrayList<Object> getEnabledThings()
	{		
		// Searches the session's building, unit and knowledge dictionaries, which must be loaded
		// before this is called.
		ArrayList<Object> enables = new ArrayList<Object>();
		
		// search all enabled buildings
		for (BKServerBuilding building : BKServerSession.buildingsDictionary.values()) 
		{
			List<Integer> array = building.getRequiredKnowledgeArray();
			if ((array != null) && (array.size() > 0))
			{
				// Matches only direct prerequisites; knowledge enabled through a chain of
				// prerequisites is not followed.
				if (array.contains(this.primaryKey))
				{
					enables.add(building);
				}
			}
		}
		
		// search all enabled units
		for (BKServerUnit unit : BKServerSession.unitsDictionary.values()) 
		{
			List<Integer> array = unit.getRequiredKnowledgeArray();
			if ((array != null) && (array.size() > 0))
			{
				if (array.contains(this.primaryKey))
				{
					enables.add(unit);
				}
			}
		}
		
		// search all enabled knowledge
		for (BKServerKnowledge know : BKServerSession.knowledgesDictionary.values()) 
		{
			List<Integer> array = know.getRequiredKnowledgeArray();
			if ((array != null) && (array.size() > 0))
			{
				if (array.contains(this.primaryKey))
				{
					enables.add(know);
				}
			}
		}
		
		
		// check all modifiers which affect technologies
		if ((this.modifierArray != null) && (this.modifierArray.size() > 0))
		{
			Map<Integer, BKServerModifier> map = BKServerSession.modifiersDictionary;
			Iterator<Integer> it = this.modifierArray.iterator();
			while (it.hasNext()) 
			{
				// An id missing from modifiersDictionary adds null to the list, so callers must
				// handle null items.
				enables.add(map.get(it.next()));
			}
		}
		
		return enables;
	}
	
}
