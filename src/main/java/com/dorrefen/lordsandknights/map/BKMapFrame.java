package com.dorrefen.lordsandknights.map;

import com.dorrefen.lordsandknights.helper.StringUtils;

/**
 * A rectangle of map fields. Its key names the 8x8 tile that holds its origin, in the form that
 * BKServerMap.keyForTileXAndTileY uses for its tile dictionary.
 */
public class BKMapFrame {
	private final int x;
	private final int y;
	private final int width;
	private final int height;

	public BKMapFrame(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Only the origin decides the key, so width and height never change it.
	 */
	public String getKey() {
		return getKey(x, y);
	}

	/** Key of the tile that holds the map field (mapX, mapY). */
	public static String getKey(int mapX, int mapY) {
		// >> 3 divides by 8 rounding toward negative infinity. Field (17, -1) lies in tile (2,
		// -1), where / 8 would give (2, 0).
		return StringUtils.formatCoordinate(mapX >> 3, mapY >> 3);
	}
}
