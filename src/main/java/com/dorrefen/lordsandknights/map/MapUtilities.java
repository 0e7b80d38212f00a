package com.dorrefen.lordsandknights.map;

import android.graphics.Point;

import org.json.JSONException;
import org.json.JSONObject;

public class MapUtilities {

	public static Long getDistance(Point source, Point destination) {
		/* Calculate the distance between 2 points in the map */

		final Point p1 = source;
		final Point p2 = destination;

		double x1 = p1.x;
		double x2 = p2.x;

		/* If y is odd */
		if (p1.y % 2 == 1) {
			// Odd rows are shifted by half a field on the X axis.
			x1 = p1.x + 0.5;
		}

		if (p2.y % 2 == 1) {
			x2 = p2.x + 0.5;
		}

		final double deltaX = Math.abs(x2 - x1);
		final double deltaY = Math.abs(p2.y - p1.y);

		Double distance;

		/* If half of the fields on the Y axis are at least the fields on the X axis */
		if (deltaY * 0.5 >= deltaX) {
			/* Add up the fields on the Y axis */
			distance = deltaY;
		} else {
			/* Add up the fields on the X axis and half of the fields on the Y axis */
			distance = deltaX + (deltaY * 0.5);
		}

		return Math.round(distance);
	}
	
	public static BKMapFrame makeFrame(final JSONObject frame) throws JSONException {
		final JSONObject size = frame.getJSONObject("size");
		final JSONObject origin = frame.getJSONObject("origin");
		
		return new BKMapFrame(origin.getInt("x"),origin.getInt("y"),size.getInt("width"),size.getInt("height"));
	}
	

}
