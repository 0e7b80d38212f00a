package com.dorrefen.lordsandknights.model;

import android.content.Context;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.model.cached.BKServerModifier;

import java.util.Collection;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The possible battle values for units.
 */
public class BattleValue
{
	/**
	 * Offense and defense start at 0, so a key that is missing or null in the JSON leaves the stat
	 * at zero instead of null.
	 */
	private Integer offense = 0;
	private Integer defense = 0;
	private String type = "";
	private String name = "";
	private int corpsType = 0;
	
	/**
	 * Creates the object with the type and the JSONObject
	 * The JSONObject is expected to contain the values for keys "offense" and "defense"
	 * @param type
	 * @param values
	 * @throws JSONException
	 */
	public BattleValue(String type, JSONObject values) throws JSONException
	{
		this.type = type;
		// A missing or JSON-null key keeps the default; a present value that is not a number makes
		// getInt throw JSONException.
		if (values.isNull("defense") == false)
		{
			this.defense = values.getInt("defense");
		}
		if (values.isNull("offense") == false)
		{
			this.offense = values.getInt("offense");
		}
	}
	
	/**
	 * Returns the translation name, based on the type. The name needs to be set first via {@link #setTranslationName(Context)}
	 * @return
	 */
	public String getTranslationName()
	{
		return this.name;
	}
	
	/**
	 * Returns the corpsType
	 * @return
	 */
	public int getCorpsType()
	{
		return this.corpsType;
	}
	
	/**
	 * Set the name for the corps and the corpsType.
	 * The name is based on the type
	 * @param context
	 */
	public void setTranslationName(Context context)
	{
		int resid;
		// Any type other than "Cavalry" or "Infantry", including an unknown one, falls through to
		// Artillery with corpsType 1.
		if (this.type.equals("Cavalry"))
		{
			resid = R.string.Cavalry;
			corpsType = 3;
		}
		else if (this.type.equals("Infantry"))
		{
			resid = R.string.Infantry;
			corpsType = 2;
		}
		else
		{
			resid = R.string.Artillery;
			corpsType = 1;
		}
		this.name = context.getResources().getString(resid);
	}
	
	/**
	 * Returns the base offense scaled by the current habitat's battle-offense modifiers; use
	 * getPureOffense for the unscaled value.
	 */
	public Integer getOffense() 
	{
		int modValue = BKServerModifier.Type.MODIFIER_BATTLE_OFFENSE.getValue();
		return calculateModifiers(modValue, this.offense.intValue());
	}
	
	public Integer getPureOffense() { return this.offense; }
	public void setOffense(Integer offense) {this.offense = offense;}
	
	/**
	 * Returns the base defense scaled by the current habitat's battle-defense modifiers; use
	 * getPureDefense for the unscaled value.
	 */
	public Integer getDefense() {
		int modValue = BKServerModifier.Type.MODIFIER_BATTLE_DEFENSE.getValue();
		return calculateModifiers(modValue, this.defense.intValue());
	}
	
	public Integer getPureDefense() { return this.defense; }
	public void setDefense(Integer defense) {this.defense = defense;}
	
	/**
	 * Returns the type (Cavalry, Infantry, Artillery)
	 * @return
	 */
	public String getType() {return type;}
	
	/**
	 * Set the type
	 * @param type
	 */
	public void setType(String type) {this.type = type;}
	
	
	/**
	 * Depends on GlobalHelper.currentHabitat being set, and reads its modifiers again on every
	 * call.
	 */
	private Integer calculateModifiers(int modifierType, double value)
	{
		//determine the percentage modifier for that type
		Collection<BKServerModifier> currentHabitatModifiers = GlobalHelper.currentHabitat.getHabitatModifiers().values();
		// Modifiers multiply together, so with no match the factor stays 1.0 and the value is
		// unchanged.
		double totalPercentage = 1.0;
		if (currentHabitatModifiers != null && currentHabitatModifiers.size() > 0)
		{
			Iterator<BKServerModifier> it = currentHabitatModifiers.iterator();
			while (it.hasNext()) 
			{
				BKServerModifier modi = it.next();
				// Only modifiers of the requested type whose target list contains "Unit" are
				// applied.
				if (modi.getType() == modifierType && modi.getTargetArray().contains("Unit"))
				{
					//if the corpstype is set, this modifier is only used for this type of corps
					if (modi.getCorpsIdentifier() == null || modi.getCorpsIdentifier().equals(this.type))
					{
						// Example: two matching modifiers of 1.1 and 1.2 give a factor of 1.32.
						totalPercentage = totalPercentage * modi.getPercentage();
					}
				}
			}
		}
		//calculate to integer and return
		return (int)Math.floor((0.1d + value) * totalPercentage);
	}
}
