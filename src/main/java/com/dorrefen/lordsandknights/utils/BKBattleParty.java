/*
 * Holds one side of a battle: its units, its losses, its habitat and a battle type. A party is
 * built from a server JSON object or copied from another party. The JSON constructor reads the
 * unit and loss maps through JsonParseUtils and the habitat through BKServerHabitat. addUnits and
 * addLosses then merge more unit lists into the stored lists in place.
 */
package com.dorrefen.lordsandknights.utils;

import com.dorrefen.lordsandknights.model.BKServerHabitat;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BKBattleParty implements Serializable {
	private static final long serialVersionUID = -8245539592163932674L;
	private List<UnitBean> loss;
	private List<UnitBean> units;
	private BKServerHabitat habitat;
	private Integer battletype;

	/**
	 * The copy holds the same list and habitat objects as the source, so a merge on either party
	 * shows in both.
	 */
	public BKBattleParty(BKBattleParty party) {
		this.loss = party.getLoss();
		this.units = party.getUnits();
		this.habitat = party.getHabitate();
		this.battletype = party.getBattletype();
	}

	/**
	 * Each getJSONObject or getInt call throws JSONException when its key is absent, so a partial
	 * party object fails as a whole.
	 */
	public BKBattleParty(JSONObject object) throws JSONException {
		JsonParseUtils parseHelper = new JsonParseUtils();
		loss = parseHelper.makeUnitsArray(object.getJSONObject("lossDictionary"));
		units = parseHelper.makeUnitsArray(object.getJSONObject("unitDictionary"));
		JSONObject habitatDictionary = object.getJSONObject("habitatDictionary");
		habitat = new BKServerHabitat(habitatDictionary);
		battletype = object.getInt("battleType");
		
	}
	public Integer getBattletype() {
		return battletype;
	}
	public void setBattletype(Integer battletype) {
		this.battletype = battletype;
	}
	public List<UnitBean> getUnits() {
		return units;
	}
	public void setUnits(List<UnitBean> units) {
		this.units = units;
	}
	public List<UnitBean> getLoss() {
		return loss;
	}
	public void setLoss(List<UnitBean> loss) {
		this.loss = loss;
	}
	public BKServerHabitat getHabitate() {
		return habitat;
	}
	public void setHabitate(BKServerHabitat habitate) {
		this.habitat = habitate;
	}
	
	/**
	 * Matches beans by indexOf, which relies on UnitBean's equals. A match has its value raised by
	 * the incoming count (10 plus 5 gives 15). Otherwise the incoming bean object itself is
	 * appended.
	 */
	public void addUnits(List<UnitBean> units) {
		for (int i=0; i<units.size(); i++) {
			UnitBean bean = units.get(i);
			Integer count = bean.getValue();
			int index = this.units.indexOf(bean);
			if (index > -1) {
				UnitBean thisBean = this.units.get(index);
				thisBean.setValue(thisBean.getValue() + count);
			} else {
				this.units.add(bean);
			}
		}
	}
	
	/**
	 * Same merge as addUnits, applied to the loss list.
	 */
	public void addLosses(List<UnitBean> units) {
		for (int i=0; i<units.size(); i++) {
			UnitBean bean = units.get(i);
			Integer count = bean.getValue();
			int index = loss.indexOf(bean);
			if (index > -1) {
				UnitBean thisBean = loss.get(index);
				thisBean.setValue(thisBean.getValue() + count);
			} else {
				loss.add(bean);
			}
		}
	}
	
}
