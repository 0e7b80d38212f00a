/*
 * Turns a report JSON object from the game server into a typed report model. setReportObjectData
 * resets the parsed fields through init, reads id, type, date and habitat from the top level, and
 * hands the nested variables object to getVariables, which dispatches on each key. Keys that
 * belong to one kind of report are written through casts to the inner subclasses, so parsing
 * expects the object being built to be the matching subclass. Every inner subclass except the
 * battle-round one sets its reportCategory after the parsing constructor returns, which overrides
 * anything written during parsing.
 */
package com.dorrefen.lordsandknights.model;

import com.dorrefen.lordsandknights.enumerations.BattleType;
import com.dorrefen.lordsandknights.enumerations.InternalReportCategory;
import com.dorrefen.lordsandknights.helper.InitValueHelper;
import com.dorrefen.lordsandknights.model.cached.BKServerBuilding;
import com.dorrefen.lordsandknights.utils.BKBattleParty;
import com.dorrefen.lordsandknights.utils.DateConverter;
import com.dorrefen.lordsandknights.utils.JsonParseUtils;
import com.dorrefen.lordsandknights.utils.ResourceBean;
import com.dorrefen.lordsandknights.utils.UnitBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BKServerReport implements Serializable {
	private static final long serialVersionUID = -3796997867857968909L;
	/**
	 * One converter shared by every report instance, used for the top-level date and for
	 * date-valued variables; being static it is not part of the serialized form.
	 */
	private static DateConverter dc = new DateConverter();
	private int id;
	private int type;

	/**
	 * The base class leaves this null. The inner subclasses assign it, either in their constructor
	 * or, for battle rounds, when the battle type is parsed.
	 */
	protected InternalReportCategory reportCategory;
	private Date date;
	private BKServerHabitat habitat;
	/**
	 * init sets this to a fresh table, and it becomes null when the variables object is missing or
	 * fails to parse. getVariables(JSONObject) never stores into it.
	 */
	private Map<String, Object> variables;
	private List<UnitBean> units;
	private List<ResourceBean> resources;
	private List<BKServerBuilding> buildings;
	/**
	 * These start as empty placeholder habitats from init and are replaced only when the variables
	 * contain these keys, so callers get a non-null object even for reports without them.
	 */
	protected BKServerHabitat sourceHabitat;
	protected BKServerHabitat destinationHabitat;
	protected Date arrivalTime;
	private Integer silverAmount;
	protected Boolean successful;
	/**
	 * Battle parties keyed by the strings the parse helper produces. setParties replaces the whole
	 * map when a battle-party or defender-unit dictionary is parsed.
	 */
	protected Map<String, BKBattleParty> parties = new Hashtable<String, BKBattleParty>();
	
	/**
	 * Default report with every field at its init value and no JSON read.
	 */
	public BKServerReport() {
		this.init();
	}
	
	public BKServerReport(JSONObject report) throws JSONException {
		this.silverAmount = -1;
		this.setReportObjectData(report);
	}
	
	/**
	 * Resets every field that parsing may fill, so a report reused through setReportObjectData
	 * drops data from an earlier JSON object. id, type, date and reportCategory are not touched
	 * here.
	 */
	private void init() {
		this.variables = new Hashtable<String, Object>();

		this.habitat = new BKServerHabitat();
		this.sourceHabitat = new BKServerHabitat();
		this.destinationHabitat = new BKServerHabitat();
		this.arrivalTime = InitValueHelper.DATE;
		this.successful = InitValueHelper.BOOLEAN;

		this.silverAmount = 0;
		
		this.units = new ArrayList<UnitBean>();
		this.resources = new ArrayList<ResourceBean>();
		this.buildings = new ArrayList<BKServerBuilding>();
	}

	/**
	 * Each top-level field is read only when its key is present and non-null; absent keys keep
	 * their earlier value. For example, a JSON object with id 7 and no date sets id to 7 and
	 * leaves date as it was.
	 */
	public void setReportObjectData(JSONObject report) throws JSONException {
		this.init();

		if (!report.isNull("id")) {this.id = report.getInt("id");}
		if (!report.isNull("type")) {this.type = report.getInt("type");}
		if (!report.isNull("date")) {this.date = dc.convertStringToDate(report.getString("date"));}
		// The habitat value must be a JSON object; any other value type makes the cast throw.
		if (!report.isNull("habitat")) {this.habitat = new BKServerHabitat((JSONObject) report.get("habitat"));}
		
		// A missing or non-object variables entry throws inside getJSONObject, and so does a
		// JSONException raised while parsing any single variable. Both cases end with variables
		// null, while fields already set by earlier keys stay filled.
		try {
			JSONObject varArray = report.getJSONObject("variables");
			this.getVariables(varArray);
		} catch (JSONException e) {
			this.variables = null;
		}
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getVariables(JSONObject dictionary) throws JSONException {
		Map<String, Object> objTable = new Hashtable<String, Object>();
		JSONArray names = dictionary.names();
		// An object with no keys gives null names, so the method returns at once without changing
		// any field.
		if (names == null) {
			return objTable;
		}
		JsonParseUtils parseHelper = new JsonParseUtils();
		for (int i = 0; i < names.length(); i++) {
			String name = names.getString(i);	
			if (name.equals("sourceHabitat")) {
				JSONObject jsonValue =  (JSONObject) dictionary.get(name);
				this.sourceHabitat = new BKServerHabitat(jsonValue);
			} else if (name.equals("destinationHabitat")) {
				JSONObject jsonValue =  (JSONObject) dictionary.get(name);
				this.destinationHabitat = new BKServerHabitat(jsonValue);
			} else if (name.equals("destinationETA")) {
				this.arrivalTime = dc.convertStringToDate(dictionary.getString(name));					
			} else if (name.equals("destinationETA")) {
				this.arrivalTime = dc.convertStringToDate(dictionary.getString(name));
			} else if (name.equals("lossDictionary")) {
				// The loss list goes to the battle-round subclass. This branch needs the report to
				// be a BKServerReportBattleRoundFinished, otherwise the cast throws
				// ClassCastException, which the catch in setReportObjectData does not handle.
				JSONObject subDictionary = dictionary.getJSONObject(name);
				List<UnitBean> losses = parseHelper.makeUnitsArray(subDictionary);
				((BKServerReportBattleRoundFinished)this).setLosses(losses);				
			} else if (name.equals("buildings")) {
				JSONObject subDictionary = dictionary.getJSONObject(name);
				this.buildings = parseHelper.makeBuildingsArray(subDictionary);				
			} else if (name.equals("transitType")) {
				// The transit type is an int stored only on the transit subclass.
				Integer type = dictionary.getInt(name);
				((BKServerReportTransitFinished)this).setTransitType(type);
			} else if (name.equals("battleType")) {
				// Passed to setBattletype, which also derives the offense or defense category from
				// it.
				Integer type = dictionary.getInt(name);
				((BKServerReportBattleRoundFinished)this).setBattletype(type);
			} else if (name.equals("battlePartyDictionary") || name.equals("defenderUnitDictionary")) {
				// Both key names are parsed the same way and replace the whole parties map, so
				// whichever of the two comes later overwrites the other.
				JSONObject subDictionary = dictionary.getJSONObject(name);
				Map<String, BKBattleParty> parties = parseHelper.makeBattlePartyDictionary(subDictionary);
				((BKServerReportBattleRoundFinished)this).setParties(parties);
			} else if (name.equals("missionId")) {
				Integer type = dictionary.getInt(name);
				((BKServerReportMissionFinished)this).setMissionID(type);				
			} else if (name.equals("knowledgeId")) {
				// Besides the id, the enabled things are looked up in
				// BKServerSession.knowledgesDictionary, which must already be loaded and contain
				// this id. A missing entry makes get return null, and the call on it then throws
				// NullPointerException.
				Integer type = dictionary.getInt(name);
				((BKServerReportKnowledgeResearched)this).setKnowledgeID(type);
				((BKServerReportKnowledgeResearched)this).setEnables(BKServerSession.knowledgesDictionary.get(type).getEnabledThings());
			} else if (name.equals("successful")) {
				// Overrides the InitValueHelper.BOOLEAN default set in init.
				Boolean value = dictionary.getBoolean(name);
				this.setSuccessful(value);
			} else if (name.equals("copperAmount")) {
				Integer value = dictionary.getInt(name);
				((BKServerReportSpyFinished)this).setCopperAmount(value);
			} else if (name.equals("silverAmount")) {
				// Stored on the base class, unlike copperAmount, so any report type can carry
				// silver.
				Integer value = dictionary.getInt(name);
				this.setSilverAmount(value);
			} else if (name.equals("impactDate")) {
				Date value = dc.convertStringToDate(dictionary.getString(name));
				((BKServerReportSpyFinished)this).setImpactDate(value);
			} else if (name.equals("unitDictionary") || name.equals("unitProduction")) {
				JSONObject subDictionary = dictionary.getJSONObject(name);
				// An empty sub-dictionary is skipped, which keeps the empty list from init.
				if (subDictionary.length() > 0) {
					List<UnitBean> losses = parseHelper.makeUnitsArray(subDictionary);					
					this.setUnits(losses);
				}
			} else if (name.equals("resourceDictionary") || name.equals("resourceProduction")) {
				JSONObject subDictionary = dictionary.getJSONObject(name);
				// Same rule for resources: only a non-empty dictionary replaces the empty list
				// from init.
				if (subDictionary.length() > 0) {
					List<ResourceBean> losses = parseHelper.makeResourcesArray(subDictionary);
					this.setResources(losses);
				}
			}
		}
		return objTable;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public InternalReportCategory getCategory() {
		return this.reportCategory;
	}

	public void setCategory(InternalReportCategory reportCategory) {
		this.reportCategory = reportCategory;
	}
	
	public Date getDate() {
		return this.date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Map<String, Object> getVariables() {
		return this.variables;
	}

	public void setVariables(Map<String, Object> variables) {
		this.variables = variables;
	}
	
	public void setUnits(List<UnitBean> units) {
		this.units = units;
	}
	
	public void setBuildings(List<BKServerBuilding> buildings) {
		this.buildings = buildings;
	}
	
	public List<BKServerBuilding> getBuildings() {
		return this.buildings;
	}
	
	public void setResources(List<ResourceBean> resources) {
		this.resources = resources;
	}
	
	public List<UnitBean> getUnits() {
		return this.units;
	}
	
	public List<ResourceBean> getResources() {
		return this.resources;
	}
	

	public BKServerHabitat getHabitat() {
		return this.habitat;
	}

	public void setHabitat(BKServerHabitat habitat) {
		this.habitat = habitat;
	}
	
	public BKServerHabitat getSourceHabitat() {
		return this.sourceHabitat;
	}

	public BKServerHabitat getDestinationHabitat() {
		return this.destinationHabitat;
	}

	public Date getArrivalTime() {
		return this.arrivalTime;
	}
	
	public Integer getSilverAmount() {
		return this.silverAmount;
	}
	
	public void setSilverAmount(Integer silverAmount) {
		this.silverAmount = silverAmount;
	}
	
	public Boolean getSuccessful() {
		return this.successful;
	}
	
	public void setSuccessful(Boolean successful) {
		this.successful = successful;
	}
	
	
	// SPY REPORTS
	public class BKServerReportSpyFinished extends BKServerReport {
		private static final long serialVersionUID = -2714006900620573578L;
		private Date impactDate;
		private Integer copperAmount;

		/**
		 * As a non-static inner class it needs an enclosing report instance to be created. The
		 * superclass constructor parses first, so setters called from getVariables fill impactDate
		 * and copperAmount before the category is set here; fields without initializers keep those
		 * values.
		 */
		public BKServerReportSpyFinished(JSONObject report) throws JSONException {
			super(report);
			this.reportCategory = InternalReportCategory.REPORTTYPE_SPY;
			// Without an impactDate variable the date falls back to the epoch, new Date(0), so
			// getImpactDate does not return null. copperAmount stays null when absent.
			if (this.impactDate == null) {
				this.impactDate = new Date(0);
			}
		}

		public Date getImpactDate() {
			return this.impactDate;
		}

		public void setImpactDate(Date impactDate) {
			this.impactDate = impactDate;
		}

		public Integer getCopperAmount() {
			return this.copperAmount;
		}

		public void setCopperAmount(Integer copperAmount) {
			this.copperAmount = copperAmount;
		}
	}

	// BATTLE REPORTS
	public class BKServerReportBattleRoundFinished extends BKServerReport {
		private static final long serialVersionUID = 1877025849985810516L;
		private int battletype;
		private List<UnitBean> losses;
		
		/**
		 * Sets no category itself. reportCategory comes from setBattletype during parsing and
		 * stays null when the variables carry no battleType.
		 */
		public BKServerReportBattleRoundFinished(JSONObject report) throws JSONException {
			super(report);
		}
		
		public Map<String, BKBattleParty> getParties() {
			return this.parties;
		}		

		/**
		 * Folds every party into one. The first party reached by the key iterator is used to build
		 * a new BKBattleParty stored under its key, and the units and losses of each later party
		 * are added to it. With parties A and B the result has one entry, keyed by whichever came
		 * first and holding both parties' units and losses. An empty parties map gives an empty
		 * result. Hashtable iteration is unsorted, so the surviving key is not fixed by the names.
		 */
		public Map<String, BKBattleParty> getPartiesCumulated() {
			Map<String, BKBattleParty> result = new Hashtable<String, BKBattleParty>();
			Set<String> names = this.parties.keySet();	
			Iterator<String> iter = names.iterator();
			BKBattleParty cumulatedValue = null;
			// The counter i only marks the first pass; cumulatedValue is non-null from then on.
			for (int i = 0; iter.hasNext(); i++) {
				String key = iter.next();
				BKBattleParty value = this.parties.get(key);
				if (i == 0) {
					cumulatedValue = new BKBattleParty(value);
					result.put(key, cumulatedValue);
				} else {
					cumulatedValue.addUnits(value.getUnits());
					cumulatedValue.addLosses(value.getLoss());
				}
			}
			return result;
		}
		
		public void setParties(Map<String, BKBattleParty> parties) {
			this.parties = parties;
		}
		
		public int getBattletype() {
			return battletype;
		}

		public List<UnitBean> getLosses() {
			return this.losses;
		}

		public void setLosses(List<UnitBean> losses) {
			this.losses = losses;
		}
		
		/**
		 * Only the attacker type yields OFFENSE; every other value, including unknown numbers,
		 * yields DEFENSE.
		 */
		public void setBattletype(int battletype) {
			this.battletype = battletype;
			if (battletype == BattleType.ATTACKER.getType()) {
				this.reportCategory = InternalReportCategory.REPORTTYPE_OFFENSE;
			} else {
				this.reportCategory = InternalReportCategory.REPORTTYPE_DEFENSE;
			}
		}
	}

	// TRANSIT REPORTS
	public class BKServerReportTransitFinished extends BKServerReport {
		private static final long serialVersionUID = -6790665017665433987L;
		private int transitType;

		public BKServerReportTransitFinished(JSONObject report) throws JSONException {
			super(report);
			// Set after parsing, so the category is TRANSIT whatever the variables contained.
			this.reportCategory = InternalReportCategory.REPORTTYPE_TRANSIT;
		}

		public void setTransitType(int transitType) {
			this.transitType = transitType;
		}

		public int getTransitType() {
			return this.transitType;
		}
	}

	// CONQUEST REPORTS
	public class BKServerReportConquest extends BKServerReport {
		private static final long serialVersionUID = 341407512027419951L;

		public BKServerReportConquest(JSONObject report) throws JSONException {
			super(report);
			// Successful and failed conquests are both filed as OFFENSE.
			this.reportCategory = InternalReportCategory.REPORTTYPE_OFFENSE;
		}
	}

	// CONQUEST REPORTS
	public class BKServerReportConquestFailed extends BKServerReport {
		private static final long serialVersionUID = -4156975540305399905L;

		public BKServerReportConquestFailed(JSONObject report)	throws JSONException {
			super(report);
			this.reportCategory = InternalReportCategory.REPORTTYPE_OFFENSE;
		}
	}

	// KNOWLEDGE REPORTS
	public class BKServerReportKnowledgeResearched extends BKServerReport {
		private static final long serialVersionUID = -7092085351461693402L;
		private int knowledgeID;
		/**
		 * Filled from the knowledge table entry's enabled things; stays null when the variables
		 * carry no knowledgeId.
		 */
		private ArrayList<Object> enables;

		public BKServerReportKnowledgeResearched(JSONObject report) throws JSONException {
			super(report);
			this.reportCategory = InternalReportCategory.REPORTTYPE_KNOWLEDGE;
		}

		public int getKnowledgeID() {
			return this.knowledgeID;
		}

		public void setKnowledgeID(int knowledgeID) {
			this.knowledgeID = knowledgeID;
		}

		public ArrayList<Object> getEnables() {
			return this.enables;
		}

		public void setEnables(ArrayList<Object> enables) {
			this.enables = enables;
		}
	}

	public class BKServerReportLostForeignDefender extends BKServerReport {
		private static final long serialVersionUID = -6801379715638244619L;

		public BKServerReportLostForeignDefender(JSONObject report) throws JSONException {
			super(report);
			// Filed under DEFENSE, the same category as attack warnings.
			this.reportCategory = InternalReportCategory.REPORTTYPE_DEFENSE;
		}
	}

	// MISSION REPORTS
	public class BKServerReportMissionFinished extends BKServerReport {
		private static final long serialVersionUID = 7365194665335639584L;
		private int missionID;
		
		public BKServerReportMissionFinished(JSONObject report)	throws JSONException {
			super(report);
			this.reportCategory = InternalReportCategory.REPORTTYPE_MISSION;
		}
	
		public int getMissionID() {
			return this.missionID;
		}
	
		public void setMissionID(int missionID) {
			this.missionID = missionID;
		}
	}

	// ATTACK WARNING REPORTS
	public class BKServerReportAttackWarning extends BKServerReport {
		private static final long serialVersionUID = -7641251051930190240L;

		public BKServerReportAttackWarning(JSONObject report) throws JSONException {
			super(report);
			this.reportCategory = InternalReportCategory.REPORTTYPE_DEFENSE;
		}
	}
}
