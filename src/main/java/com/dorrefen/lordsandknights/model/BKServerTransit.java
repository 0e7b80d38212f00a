/*
 * Builds a model of one transit between habitats from a server JSON object. init first fills both
 * habitats and both dictionaries with empty values. The JSON constructor then replaces each part
 * only when its key is present and non-null, mapping the numeric transit type through
 * setCurrentTransitType and the resource and unit dictionaries through JsonParseUtils. The finish
 * time is never read from JSON; only setFinishTime stores it, and hasCalculateFinishTime reports
 * whether that happened.
 */
package com.dorrefen.lordsandknights.model;

import com.dorrefen.lordsandknights.enumerations.BKServerTransitType;
import com.dorrefen.lordsandknights.utils.DateConverter;
import com.dorrefen.lordsandknights.utils.JsonParseUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BKServerTransit  implements Serializable  {
	private static final long serialVersionUID = -3520052850713777249L;
	private Map<Integer, Integer> resourceDictionary;
	private Date destinationETA;
	private BKServerTransitType transitType;
	/**
	 * Per-instance converter, used only for destinationETA.
	 */
	private DateConverter dc = new DateConverter();
	private Map<Integer, Integer> unitDictionary;
	private Date finishTime;
	private BKServerHabitat targetHabitat;
	private BKServerHabitat sourceHabitat;
	  
	//Constructors -------------------------------------------------------------------------

	public BKServerTransit() {
		this.init();
	}

	public BKServerTransit(JSONObject transit) throws JSONException {
		this.init();
		if (!transit.isNull("destinationETA")) {
			this.destinationETA = dc.convertStringToDate(transit.getString("destinationETA"));
		}
		if (!transit.isNull("transitType")) {
			this.transitType = this.setCurrentTransitType(transit.getInt("transitType"));
		}

		if (!transit.isNull("resourceDictionary")) {
			JSONObject jsonUnitDictionary = transit.getJSONObject("resourceDictionary");
			// An empty resource dictionary keeps the empty table from init; a non-empty one is
			// replaced by the helper's result.
			if (jsonUnitDictionary.length() > 0) {
				this.resourceDictionary = new Hashtable<Integer, Integer>();
				JsonParseUtils jpu = new JsonParseUtils();
				this.resourceDictionary = jpu.makeHashtable(jsonUnitDictionary);	
			}
		}
		
		if (!transit.isNull("unitDictionary")) {
			JSONObject jsonUnitDictionary = transit.getJSONObject("unitDictionary");
			// Unlike resources, the unit dictionary is replaced even when the JSON object is
			// empty.
			this.unitDictionary = new Hashtable<Integer, Integer>();
			JsonParseUtils jpu = new JsonParseUtils();
			this.unitDictionary = jpu.makeHashtable(jsonUnitDictionary);	
		}
		// Missing habitat keys leave the empty habitats from init, so both habitat getters return
		// non-null objects.
		if (!transit.isNull("sourceHabitat")) {
			this.sourceHabitat = new BKServerHabitat(transit.getJSONObject("sourceHabitat"));
		}
		if (!transit.isNull("destinationHabitat")) {
			this.targetHabitat = new BKServerHabitat(transit.getJSONObject("destinationHabitat"));
		}
	}

	private void init() {
		this.sourceHabitat = new BKServerHabitat();
		this.targetHabitat = new BKServerHabitat();
		this.resourceDictionary = new Hashtable<Integer, Integer>();
		this.unitDictionary = new Hashtable<Integer, Integer>();
	}

	/**
	 * Maps 0 to 7 onto transit types: the even codes are base kinds and each odd code is the
	 * TRANSIT_ variant of the code before it, so 3 gives TRANSIT_ATTACKER. Any other number gives
	 * null, and so does a JSON object without transitType.
	 */
	private BKServerTransitType setCurrentTransitType(int typeNumber) {
		BKServerTransitType type;
		switch (typeNumber) {
			case 0:
				type = BKServerTransitType.DEFENSE;
				break;
			case 1:
				type = BKServerTransitType.TRANSIT_DEFENSE;
				break;
			case 2:
				type = BKServerTransitType.ATTACKER;
				break;
			case 3:
				type = BKServerTransitType.TRANSIT_ATTACKER;
				break;
			case 4:
				type = BKServerTransitType.TRANSPORT;
				break;
			case 5:
				type = BKServerTransitType.TRANSIT_TRANSPORT;
				break;
			case 6:
				type = BKServerTransitType.SPY;
				break;
			case 7:
				type = BKServerTransitType.TRANSIT_SPY;
				break;
				
			default:
				type = null;
				break;
		}

		return type;
	}

	public BKServerTransitType getTransitType() {
		return this.transitType;
	}

	public Date getDestinationETA() {
		return this.destinationETA;
	}

	public BKServerHabitat getSourceHabitat() {
		return this.sourceHabitat;
	}

	public BKServerHabitat getTargetHabitat() {
		return this.targetHabitat;
	}

	public Map<Integer, Integer> getResourceDictionary() {
		return this.resourceDictionary;
	}

	public Map<Integer, Integer> getUnitDictionary() {
		return this.unitDictionary;
	}

	public Date getFinishTime() {
		return this.finishTime;
	}
	
	public void setFinishTime(Date finishTime) {
		this.finishTime = finishTime;
	}
	
	/**
	 * True only after setFinishTime was called with a non-null date.
	 */
	public boolean hasCalculateFinishTime() {
		return this.finishTime != null;
	}

}
