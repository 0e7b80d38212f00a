/*
 * Holds shared static styling for the rows of a grouped list: four backgrounds and four margin
 * maps for top, middle, bottom and single rows. initRowBackgounds and initRowStylings must both
 * run before applyRowSpecificRowStyling, or that method hands out null backgrounds and margins. It
 * writes its choice into tmp_background and tmp_margins, so the caller reads them right after the
 * call, before styling another row.
 */
package com.dorrefen.lordsandknights.helper;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.dorrefen.lkclientbeta.R;

import java.util.HashMap;

public class RowStyles {

	// HashMap related keys
	public static final int MARGIN_LEFT = 111;
	/**
	 * Keys of the margin maps, one for each side of the row.
	 */
	public static final int MARGIN_TOP = 222;
	public static final int MARGIN_RIGHT = 333;
	public static final int MARGIN_BOTTON = 444;
	
	// Placeholder-values for changing one style value
	public static HashMap<Integer, Integer> tmp_margins;
	/**
	 * Overwritten on every applyRowSpecificRowStyling call; they point to the shared objects, not
	 * to copies.
	 */
	public static Drawable tmp_background;
	
	

	// row styling
	public static HashMap<Integer, Integer> margins_row_top;
	/**
	 * Left and right margins are 2 in every map; an edge facing another row is -1 and an outer
	 * edge is 0. So top has bottom -1, middle has both -1, bottom has top -1, and single has both
	 * 0.
	 */
	public static HashMap<Integer, Integer> margins_row_middle;
	public static HashMap<Integer, Integer> margins_row_bottom;
	
	public static Drawable rowBackground_top;
	public static Drawable rowBackground_middle;
	public static Drawable rowBackground_bottom;
	public static Drawable rowBackground_single;
	
	/**
	 * Codes accepted by selectAppropriateRowMargins; there is no code for the single-row map.
	 */
	public static final int ROW_MARGINS_TOP = 11;
	public static final int ROW_MARGINS_MIDDLE = 22;
	public static final int ROW_MARGINS_BOTTOM = 33;
	public static HashMap<Integer, Integer> margins_row_single;
	
	
	
	/**
	 * load the background images for the different rows
	 */
	public static void initRowBackgounds(Resources _res) {
		rowBackground_top = _res.getDrawable(R.drawable.row_round_corners_top);
		rowBackground_middle = _res.getDrawable(R.drawable.row_no_round_corners_mid);
		rowBackground_bottom = _res.getDrawable(R.drawable.row_round_corners_bottom);
		rowBackground_single = _res.getDrawable(R.drawable.row_round_corners);
	}
	
	
	/**
	 * Builds new maps on each call, replacing the earlier instances.
	 */
	public static void initRowStylings() {
		
		
		margins_row_top = new HashMap<Integer, Integer>();
		margins_row_top.put(MARGIN_LEFT, 2);
		margins_row_top.put(MARGIN_TOP, 0);
		margins_row_top.put(MARGIN_RIGHT, 2);
		margins_row_top.put(MARGIN_BOTTON, -1);
		
		margins_row_middle = new HashMap<Integer, Integer>();
		margins_row_middle.put(MARGIN_LEFT, 2);
		margins_row_middle.put(MARGIN_TOP, -1);
		margins_row_middle.put(MARGIN_RIGHT, 2);
		margins_row_middle.put(MARGIN_BOTTON, -1);
		
		margins_row_bottom = new HashMap<Integer, Integer>();
		margins_row_bottom.put(MARGIN_LEFT, 2);
		margins_row_bottom.put(MARGIN_TOP, -1);
		margins_row_bottom.put(MARGIN_RIGHT, 2);
		margins_row_bottom.put(MARGIN_BOTTON, 0);	
		
		margins_row_single = new HashMap<Integer, Integer>();
		margins_row_single.put(MARGIN_LEFT, 2);
		margins_row_single.put(MARGIN_TOP, 0);
		margins_row_single.put(MARGIN_RIGHT, 2);
		margins_row_single.put(MARGIN_BOTTON, 0);
	}
	
	
	/**
	 * Returns the shared static map itself, so a caller that edits it changes every later row of
	 * that kind. Any other code returns a new empty map.
	 */
	public static HashMap<Integer, Integer> selectAppropriateRowMargins(int _typeOfRow) {
		HashMap<Integer, Integer> margins = new HashMap<Integer, Integer>();
		
		switch (_typeOfRow) {
			case ROW_MARGINS_TOP:
				margins = margins_row_top;
				break;
			case ROW_MARGINS_MIDDLE:
				margins = margins_row_middle;
				break;
			case ROW_MARGINS_BOTTOM:
				margins = margins_row_bottom;
				break;
		}
		
		return margins;
	}
	
	/**
	 * Picks background and margins for a row by its position in the list.
	 * 
	 * @param _rowCounter 1-based position of the row
	 * @param _isSingleRow whether the row stands alone and gets the single-row styling
	 * @param _listSize number of rows in the list
	 */
	public static void applyRowSpecificRowStyling(int _rowCounter, boolean _isSingleRow, int _listSize) {
		// The single-row flag wins over position, and position 1 wins over being last. In a list
		// of 3, rows 1, 2 and 3 get top, middle and bottom; a 1-row list passed with _isSingleRow
		// false gets the top styling.
		if ( _isSingleRow ) {
			tmp_background = RowStyles.rowBackground_single;
			tmp_margins = RowStyles.margins_row_single;
		} else {
			if (_rowCounter == 1) {
				tmp_background = RowStyles.rowBackground_top;
				tmp_margins = RowStyles.selectAppropriateRowMargins(RowStyles.ROW_MARGINS_TOP);				
			} else {
				if (_rowCounter == _listSize) {
					tmp_background = RowStyles.rowBackground_bottom;
					tmp_margins = RowStyles.selectAppropriateRowMargins(RowStyles.ROW_MARGINS_BOTTOM);				
				} else {	
					tmp_background = RowStyles.rowBackground_middle;
					tmp_margins = RowStyles.selectAppropriateRowMargins(RowStyles.ROW_MARGINS_MIDDLE);				
				}
			}
		}
	}
}
