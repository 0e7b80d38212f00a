/*
 * Keeps a client-side cache of map tiles parsed from server JSON, keyed by each tile's frame key,
 * plus a map-wide lookup of habitats merged from every tile. initMapData parses a server response
 * into tiles and hands them to updateTilesFromArray, which stores them and passes their keys to
 * the tile key queue. updateMapRect checks whether the tiles covering a visible frame are cached,
 * and at the first gap asks the delegate to fetch a larger region. Point lookups go from map
 * coordinates to a tile, then to a value in that tile's grid.
 */
package com.dorrefen.lordsandknights.model;

import android.graphics.Point;

import com.dorrefen.lordsandknights.Constants;
import com.dorrefen.lordsandknights.helper.StringUtils;
import com.dorrefen.lordsandknights.map.BKMapFrame;
import com.dorrefen.lordsandknights.map.MapUtilities;
import com.dorrefen.lordsandknights.utils.BKMapTileQueue;
import com.dorrefen.lordsandknights.utils.DateConverter;
import com.dorrefen.lordsandknights.utils.JsonParseUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BKServerMap {
	
	private static final String LOG = 
		BKServerMap.class.getSimpleName();
	
	private static final String LOGTILE = 
		BKMapTile.class.getSimpleName();
	
	DateConverter dc = new DateConverter();
	private BKMapFrame 										frame;
	private List<BKMapTile> 								tileArray;
	
	private Map<String,BKMapTile> 							tileDictionary;
	private Map<Integer,BKServerHabitat> 					habitatDictionary;

	private BKMapTileQueue<String> 							tileKeyQueue = new BKMapTileQueue<String>();
	
	private BKMapServiceDelegate 							delegate;
	
	protected boolean 										firstUpdate = true;
	
	int 													testCounter = 0; 

	
	
	public BKServerMap(){
		tileKeyQueue = new BKMapTileQueue<String>();
		tileDictionary = new Hashtable<String,BKMapTile>();
		habitatDictionary = new Hashtable<Integer,BKServerHabitat>();
	}
	
	
	
	public BKServerMap(BKMapServiceDelegate delegate){
		tileKeyQueue = new BKMapTileQueue<String>();
		tileDictionary = new Hashtable<String,BKMapTile>();
		habitatDictionary = new Hashtable<Integer,BKServerHabitat>();
		this.delegate = delegate;
	}

	
	static String keyForTileXAndTileY(Integer tileX, Integer tileY) {
		return StringUtils.formatCoordinate(tileX, tileY);
	}
	
	/**
	 * Shifting right by three is floor division by eight, so map coordinates 0 to 7 give tile 0
	 * and 17 gives tile 2; negative values round down, so -1 gives -1.
	 */
	private static int mapToTile(int aMapValue) {
		return aMapValue >> 3;
	}
	
	public void setDelegate(BKMapServiceDelegate delegate){
		this.delegate = delegate;
	}
	
	public BKMapTile mapTileForMapXAndMapY(BKMapFrame f) {
		return tileDictionary.get(f.getKey());
	}
	
	public BKMapTile mapTileForMapXAndMapY(int x, int y) {
		return tileDictionary.get(BKMapFrame.getKey(x, y));
	}
	
	public BKMapTile mapTileForTileXAndTileY(int mapX, int mapY) {
		return tileDictionary.get(keyForTileXAndTileY(mapX, mapY));
	}
	
	/**
	 * Returns null when no cached tile matches; otherwise the tile reads its own grid.
	 */
	public Integer valueForMapXAndMapY(int mapX, int mapY) {
		BKMapTile aMapTile = mapTileForMapXAndMapY(mapX, mapY);
		return (aMapTile != null ? aMapTile.valueForMapXAndMapY(mapX, mapY) : null);
	}
	
	/**
	 * The "frame" key is required, because getJSONObject throws when it is absent. The tile array
	 * is optional, and null entries in it are skipped before the remaining tiles are stored.
	 */
	public void initMapData(JSONObject jsonMap) throws JSONException{
			
		frame = MapUtilities.makeFrame(jsonMap.getJSONObject("frame"));

		if(!jsonMap.isNull(Constants.BKSERVERMAP_TILE_ARRAY)){			
			JSONArray jsonTileArray = jsonMap.getJSONArray(Constants.BKSERVERMAP_TILE_ARRAY);
			tileArray = new ArrayList<BKMapTile>();
			for(int i=0; i < jsonTileArray.length(); i++){
				if(!jsonTileArray.isNull(i)){
					tileArray.add(new BKMapTile((JSONObject)jsonTileArray.get(i)));
				}
			}
			
			updateTilesFromArray(tileArray);
		}	
	}
	
	
	/**
	 * Clamps each coordinate to at least 1, so (-5, 0) becomes (1, 1) while (3, 7) is unchanged.
	 */
	public Point checkPositiveCoordinate(int startX, int startY){
		Point start = new Point();
		
		start.x = (startX <=0 ? 1 : startX);
		start.y = (startY <=0 ? 1 : startY);
		
		return start;
	}
	
	/**
	 * Scans tile rows and columns from the frame's origin to its far edge; for x = 20 and width 10
	 * that is tile columns 2 to 3. After the first uncached tile both loops stop at their next
	 * check, so the delegate gets at most one request per call and no keys are requeued for the
	 * row with the gap.
	 */
	public void updateMapRect(BKMapFrame aFrame) {
		BKMapTile aMapTile;
			
		Point start = checkPositiveCoordinate(aFrame.getX() - aFrame.getWidth(),aFrame.getY() - aFrame.getHeight());
		
		boolean isLoadingFromServer = false;
		final HashSet<BKMapTile> aMutableTileSet = new HashSet<BKMapTile>();
		
		
		outerloop:
		for (int aTileY = mapToTile(aFrame.getY()); 
			aTileY <= mapToTile(aFrame.getY() + aFrame.getHeight()); 
			aTileY++) {
			if (isLoadingFromServer) {
				break outerloop;
			}
			
			innerloop:
			for (int aTileX = mapToTile(aFrame.getX()); 
				aTileX <= mapToTile(aFrame.getX() + aFrame.getWidth()); 
				aTileX++) {
				
				if (isLoadingFromServer) {					
					break innerloop;
				}
				
				aMapTile = mapTileForTileXAndTileY(aTileX, aTileY);
				
				
				if (aMapTile==null) {		
					// Request a region three times the visible frame, starting one frame before it
					start = checkPositiveCoordinate(aFrame.getX() - aFrame.getWidth(),aFrame.getY() - aFrame.getHeight());

					// Without a delegate nothing is fetched, but the scan still stops as if a load
					// were in progress.
					if(delegate != null){
						delegate.makeMapRequestWithBounds(start.x, start.y,
							aFrame.getWidth() * 3, aFrame.getHeight() * 3);
					}
					isLoadingFromServer = true;
				} else {
					aMutableTileSet.add(aMapTile);
				}				
				
			}
			// The set keeps the tiles from every row scanned so far, so after each complete row
			// all tiles collected up to then are requeued again.
			if (!isLoadingFromServer) {
				Iterator<BKMapTile> tileIterator = aMutableTileSet.iterator();
				while (tileIterator.hasNext()) {
					 BKMapTile aTile = tileIterator.next();
					 String aTileKey = aTile.frame.getKey();
					 tileKeyQueue.requeue(aTileKey);
			     }
			 }
		}
		
	}
	
	/**
	 * A tile whose key is already stored replaces the earlier one, and a habitat with an id
	 * already present is overwritten by the later tile's entry. Tiles without a habitat dictionary
	 * add nothing to the map-wide lookup.
	 */
	public void updateTilesFromArray(List<BKMapTile> aTileArray) {
		String 	aTileKey;
		
		Iterator<BKMapTile> iterator = aTileArray.iterator();
		while (iterator.hasNext()) {
			BKMapTile aTile = iterator.next();
			aTileKey = aTile.frame.getKey();
			tileDictionary.put(aTileKey, aTile);
			if (aTile.getHabitatDictionary() != null) {
				habitatDictionary.putAll(aTile.getHabitatDictionary());
			}
			tileKeyQueue.requeue(aTileKey);
	    }
	}
	
	public BKMapFrame getFrame() {
		return frame;
	}

	public List<BKMapTile> getTileArray() {
		return tileArray;
	}


	public static String getLog() {
		return LOG;
	}

	public static String getLogtile() {
		return LOGTILE;
	}
	public BKServerHabitat getHabitatDictionaryForKey(Integer aKey){
		return habitatDictionary.get(aKey);
	}

	////////////////////////////////////////////////////////
	//////////////////// Map TILES /////////////////////////
	////////////////////////////////////////////////////////
	
	public class BKMapTile{

		private BKMapFrame frame;
		private List<List<Integer>> mapLineArray;
		private Map<Integer,BKServerHabitat> habitatDictionary;
		
		/**
		 * Parses the tile's "map" string into rows of integers, so "1,2\n3,4" gives [[1,2],[3,4]].
		 * Any item that is not a valid integer, including an empty one, makes Integer.valueOf
		 * throw NumberFormatException.
		 */
		public BKMapTile(JSONObject tile) throws JSONException{
			
			String mapString;
			String[] aLineArray;
			String[] aLineItemArray;
			String aLineItem;
			List<Integer> aLineArrayList;
			
			testCounter++;
			
			JSONObject jsonHabitatDictionary;
			mapString = tile.getString("map");
			frame = MapUtilities.makeFrame(tile.getJSONObject("frame"));
			
			// The map string holds one line per row, with comma separated values
			mapLineArray = new ArrayList<List<Integer>>();
			aLineArray = mapString.split("\n");
			for (int byLine= 0; byLine < aLineArray.length; byLine++) {
				aLineItem = aLineArray[byLine];
				aLineItemArray = aLineItem.split(",");
				aLineArrayList=new ArrayList<Integer>();
				for (int byLineItem= 0; byLineItem < aLineItemArray.length; byLineItem++) {	
					aLineArrayList.add(Integer.valueOf(aLineItemArray[byLineItem]));
				}
				mapLineArray.add(aLineArrayList);
			}	
			
			// When the key is missing or null, the tile's habitat dictionary stays null, which is
			// why updateTilesFromArray checks it.
			if(!tile.isNull("habitatDictionary")){
				jsonHabitatDictionary = tile.getJSONObject("habitatDictionary");
				JsonParseUtils jpu = new JsonParseUtils();
				habitatDictionary = jpu.makeHabitatHashtable(jsonHabitatDictionary);
			}	
			
		}
		
		public BKMapFrame getFrame() {
			return frame;
		}

		public Map<Integer,BKServerHabitat> getHabitatDictionary(){
			return this.habitatDictionary;
		}

		/**
		 * Converts map coordinates to offsets within this tile: with the frame at (16, 8), map
		 * point (18, 11) reads row 3, column 2. Points outside the grid make List.get throw
		 * IndexOutOfBoundsException.
		 */
		public Integer valueForMapXAndMapY(int mapX, int mapY) {
			int 	x = mapX - frame.getX();
			int y = mapY - frame.getY();
		    
			return mapLineArray.get(y).get(x);
		}
		
	}
}
