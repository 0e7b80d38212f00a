/*
 * Maps the four unit corps kinds to drawable and string resource ids. The Type enum holds the text
 * for each kind, and getIcon and getName compare a given string against those same texts.
 */
package com.dorrefen.lordsandknights.helper;

import com.dorrefen.lkclientbeta.R;

import java.util.HashMap;
import java.util.Map;

public class BattlevalueUtils {
	
	
	
	/**
	 * Callers pass getValue(), e.g. "Cavalry" for CAVALERY, not name().
	 */
	public static enum Type {
		ARTILLERY("Artillery"),
		CAVALERY("Cavalry"),
		INFANTRY("Infantry"),
		TRANSPORT("Transport");
	
		private String value;
	
		private Type(String s) {
		value = s;
		}
	
		public String getValue() {
		return value;
		}
	}
	
	public static class BattleResources {
		public int icon;
		public int name;
	
		public BattleResources(int ic, int nam) {
			icon = ic;
			name = nam;
		}
	}
	
	
	
	private static Map<Type, BattleResources> battlevalueMap = new HashMap<Type, BattleResources>();

	static {
		battlevalueMap.put(Type.ARTILLERY, new BattleResources(
				R.drawable.corps_artillery, R.string.Artillery));
		battlevalueMap.put(Type.CAVALERY, new BattleResources(
				R.drawable.corps_cavalry, R.string.Cavalry));
		battlevalueMap.put(Type.INFANTRY, new BattleResources(
				R.drawable.corps_infantry, R.string.Infantry));
		battlevalueMap.put(Type.TRANSPORT, new BattleResources(
				R.drawable.capacity, R.string.Pushcart));
	}
	
	public static int getIcon (String type)
	{
		 // Matching is exact and case-sensitive. A null type throws NullPointerException, and any
		 // unmatched text returns 0, which Android treats as no resource.
		 return (type.equals("Artillery") ? R.drawable.corps_artillery : (type.equals("Cavalry") ? R.drawable.corps_cavalry :(type.equals("Infantry") ? R.drawable.corps_infantry : (type.equals("Transport") ? R.drawable.capacity : 0 ))));
	}
	
	public static int getName (String type)
	{
		 return (type.equals("Artillery") ? R.string.Artillery : (type.equals("Cavalry") ? R.string.Cavalry :(type.equals("Infantry") ? R.string.Infantry : (type.equals("Transport") ? R.string.Transport : 0 ))));
	}
	
}
