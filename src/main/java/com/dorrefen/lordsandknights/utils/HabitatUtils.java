/*
 * Works out facts about a habitat for display. It finds how many of a unit the habitat can afford
 * now. It also gives a name that falls back to a localized label plus the id when the habitat has
 * no name.
 */
package com.dorrefen.lordsandknights.utils;

import android.content.Context;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.helper.ResourceUtils;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.cached.BKServerUnit;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class HabitatUtils {

	/**
	 * Each resource gives an integer quotient and the smallest one wins. With wood 500 over cost
	 * 100 = 5, stone 300/50 = 6, ore 200/100 = 2 and free people 10 over volume 1 = 10, the result
	 * is 2.
	 */
	public static Integer possibleProvides(BKServerHabitat habitat,
			BKServerUnit unit) {
		Collection<Integer> possibles = new HashSet<Integer>();

		Integer habitatWood = ResourceUtils.predictAmount((BKServerHabitat.BKServerHabitatResource) habitat.getHabitatResourceDictionary().get(1));
		Integer habitatStone = ResourceUtils.predictAmount((BKServerHabitat.BKServerHabitatResource) habitat.getHabitatResourceDictionary().get(2));
		Integer habitatOre = ResourceUtils.predictAmount((BKServerHabitat.BKServerHabitatResource) habitat.getHabitatResourceDictionary().get(3));
		BKServerHabitat.BKServerHabitatResource people = (BKServerHabitat.BKServerHabitatResource) habitat.getHabitatResourceDictionary().get(4);
		// Free room for people is the store capacity minus the current amount.
		Integer habitatPeople = people.getStoreAmount() - people.getAmount();

		possibles.add(habitatWood / unit.buildResourceDictionary.get(1));
		possibles.add(habitatStone / unit.buildResourceDictionary.get(2));
		possibles.add(habitatOre / unit.buildResourceDictionary.get(3));
		possibles.add(habitatPeople / unit.getVolumeAmount());

		return Collections.min(possibles);
	}

	public static String getHabitatName(BKServerHabitat habitat, Context res) {
		String name = habitat.getName();
		if (name == null || name.equals(""))
			name = res.getString(R.string.Renegade) + " " + habitat.getId();
		return name;
	}
}
