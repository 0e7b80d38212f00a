/*
 * Formats durations as hours:minutes:seconds, coordinates as "x,y", and integer maps and lists as
 * brace and parenthesis strings.
 */
package com.dorrefen.lordsandknights.helper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class StringUtils {

	public static String DURATIONFORMAT = "%02d:%02d:%02d";
	public static String COORDINATEFORMAT = "%d,%d";
	
	/**
	 * For 3723000 ms: 3723000/3600 converted to seconds gives 1 hour, 3723000/60 converted gives
	 * 62 and then 2 after %60, and 3723 %60 gives 3, so the result is "01:02:03". Hours are not
	 * wrapped, so they grow past two digits.
	 */
	public static String formatMillis(long duration) {
		return String.format(DURATIONFORMAT, 
				TimeUnit.MILLISECONDS.toSeconds(duration / 3600), 
				TimeUnit.MILLISECONDS.toSeconds(duration / 60) % 60,
				TimeUnit.MILLISECONDS.toSeconds(duration) % 60);
	}
	
	/**
	 * Same layout for a value already in seconds; toSeconds leaves it unchanged, so 3723 also
	 * gives "01:02:03".
	 */
	public static String formatSecs(long duration) {
		return String.format(DURATIONFORMAT, 
				TimeUnit.SECONDS.toSeconds(duration / 3600), 
				TimeUnit.SECONDS.toSeconds(duration / 60) % 60,
				TimeUnit.SECONDS.toSeconds(duration) % 60);
	}
	
	public static String formatCoordinate(int x, int y) {
		return String.format(COORDINATEFORMAT, x, y);
	}
	

	/**
	 * Writes each entry as key=value; in the map's iteration order, with a semicolon after the
	 * last one too: {1=5;2=3;}. An empty map gives "{}".
	 */
	public static String urlDict(Map<Integer, Integer> units) {
    	StringBuilder str = new StringBuilder();
    	str.append("{");
    	for (Map.Entry<Integer, Integer> entry : units.entrySet()) {
			str.append(entry.getKey() + "=" + entry.getValue() + ";");
		}
    	str.append("}");
	    
	    return str.toString();
	}
	
	/**
	 * Comma-separates the values with no trailing comma: [1,2,3] gives "(1,2,3)" and an empty list
	 * gives "()".
	 */
	public static String urlArray(List<Integer> units) {
		StringBuilder str = new StringBuilder();
		str.append("(");
		for (int i = 0; i < units.size(); i++) {
			if (i == units.size()-1) {
				str.append(units.get(i));
			}
			else {
				str.append(units.get(i) + ",");
			}
		}
		
		str.append(")");
		
		return str.toString();
	}
}
