/*
 * Draws a scrollable hexagon map of habitats onto a SurfaceView, lets the user drag it and tap a
 * habitat to open its castle view, and asks the server for map data as the visible area changes.
 * The constructor loads ground bitmaps and keyed castle bitmaps and derives the field sizes that
 * every coordinate formula here uses. The centering methods and moveContent set the pixel
 * rectangle bounds, and updateMap turns it into a cell frame for the shared BKServerMap, which has
 * this view as its delegate. makeMapRequestWithBounds is that delegate callback: it fetches on a
 * worker thread and reports back through a Handler that closes the progress dialog. onDraw caches
 * the drawn cells in mapLayerDictionary, and the tap handler reads that same cache to find the
 * habitat under the finger.
 */
package com.dorrefen.lordsandknights.map;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.activities.BKGameUIActivity;
import com.dorrefen.lordsandknights.activities.BKMapCastleViewActivity;
import com.dorrefen.lordsandknights.avtivities.exception.ExceptionHandler;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.enumerations.BKServerTransitType;
import com.dorrefen.lordsandknights.enumerations.BattleType;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.helper.StringUtils;
import com.dorrefen.lordsandknights.model.BKMapServiceDelegate;
import com.dorrefen.lordsandknights.model.BKRandom;
import com.dorrefen.lordsandknights.model.BKServerAlliance;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerHabitatUnit;
import com.dorrefen.lordsandknights.model.BKServerMap;
import com.dorrefen.lordsandknights.model.BKServerPlayer;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.BKServerTransit;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;

public class BKMap extends SurfaceView implements SurfaceHolder.Callback, BKMapServiceDelegate
{
	/**
	 * Passed to ExceptionHandler.getErrorMessage wherever an error is turned into a message id.
	 */
	private static String LOG_TAG = BKMap.class.getSimpleName();
	
	/**
	 * Static and filled from a string resource in each constructor call, so all instances share
	 * the last value set.
	 */
	public static String FREECASTLE;
	public static String BACKGROUND_IMAGE_NAME = "ground";
	public static String CASTLE_IMAGE_NAME = "castle";
	public static String SEPARATOR = "_";
	public static String LAYER_STATUS = "layerStatus";
	public static String LAYER_VALUE_HABITAT = "habitat";
	public static String DAY_MODUS = "p";
	public static String NIGHT_MODUS = "n";
	public static String DEFAULT_TYPE = "drawable";
	public static String RESULTSTRING = "result";
	public static String WIDTH = "width";
	public static String X = "x";
	public static String Y = "y";
	public static String HEIGHT = "height";
	/**
	 * Static, set from the length of the groundImages resource array in the constructor; also used
	 * as the modulus when picking a ground tile.
	 */
	private static int MAX_BACKGROUND_IMAGES;
	/**
	 * Drag slack in pixels: the scroll offsets change only after the drag accumulated since
	 * ACTION_DOWN exceeds this on either axis.
	 */
	private static int MINIMUMOFFSETTOSCROLL = 5;
	/**
	 * These static sizes are set from the first ground bitmap, and only when at least one ground
	 * image exists; all instances share them.
	 */
	public static int fieldWidth; // in pixel
	public static int fieldHeight;
	public static int fieldHalfWidth;
	/**
	 * Rows overlap, so each row steps down three quarters of a field; with fieldHeight 64 that
	 * gives 48 and 16.
	 */
	public static int fieldOneQuarterHeight;
	public static int fieldThreeQuarterHeight;
	
	public static int mMapSize = 20;
	
	/**
	 * Absolute pixel rectangle of the visible area; replaced by setBounds, setBoundsCenter and
	 * moveContent, and read by updateMap, onDraw and the tap hit test.
	 */
	private Rect bounds;
	
	/**
	 * These run during field initialisation, after the SurfaceView constructor, so getResources()
	 * is already usable.
	 */
	private final int colorAlliance = getResources().getColor(R.color.map_diplomatic_alliance);
	private final int colorFriendly = getResources().getColor(R.color.map_diplomatic_friendly);
	private final int colorHostile = getResources().getColor(R.color.map_diplomatic_hostile);
	private final int colorNap = getResources().getColor(R.color.map_diplomatic_nap);
	private final int colorNeutral = getResources().getColor(R.color.map_diplomatic_neutral);
	private final int colorOwn = getResources().getColor(R.color.map_diplomatic_own);
	
	private Paint mPaint = new Paint();
	/**
	 * mXOffset and mYOffset collect drag distance not yet moved into bounds; the ScrollOffset pair
	 * below is the sub-field shift applied when drawing and hit testing.
	 */
	private int mXOffset = 0;
	private int mYOffset = 0;
	private int mXTouch = 0;
	private int mYTouch = 0;
	private boolean mIsMoving = false;
	
	private int mXScrollOffset = 0;
	private int mYScrollOffset = 0;
	
	private Resources res;
	
	private BKServerMap map;
	/**
	 * Cells drawn in the last frame, keyed by StringUtils.formatCoordinate(mapX, mapY); onDraw
	 * reuses habitat cells from it and onTouchEvent looks taps up in it.
	 */
	private Hashtable<String, HexagonCell> mapLayerDictionary;
	private MapThread mMapThread;
	/**
	 * Keys built in the constructor as index*1000+level and (index*10+1)*100+level;
	 * habitatImageAtXandYforHabitat builds the same numbers to look them up.
	 */
	private Hashtable<Integer, Bitmap> habitatImages;
	
	private List<BKServerHabitatUnit> external;
	/**
	 * Read only in onDraw, to choose a blink colour for habitat cells.
	 */
	private List<BKServerTransit> transits;

	private int currentMapX;
	private int currentMapY;
	/**
	 * When true, centerOnHabitat treats selectedCenter as a pixel point and ignores the map point
	 * it is given.
	 */
	private boolean calculateMechanism;
	/**
	 * One full field width on odd rows, else 0; extraField mirrors it as 1 or 0.
	 */
	private int xCorrected;

	
	/**
	 * Non-null while a map request is running; it blocks further requests and drag moves until the
	 * Handler clears it.
	 */
	public ProgressDialog dialog;
	public Handler handler;
	
	private BKGameUIActivity act;
	
	private int extraField;
	
	/**
	 * Set on the worker thread on a session timeout and read by the Handler to decide whether the
	 * error dialog ends the app.
	 */
	private boolean logout = false;
	private String DEFAULT_PACKAGE;
	
	private Point selectedCenter;
	
	/**
	 * Drag distance since the last ACTION_DOWN, compared with MINIMUMOFFSETTOSCROLL; reset on down
	 * and up.
	 */
	private int xScrollOffsetTillMouseUp;
	private int yScrollOffsetTillMouseUp;
	
	private Bitmap groundImage[];
	
	public BKMap(Context context, Point centerPoint, BKServerHabitat aHabitat, List<BKServerTransit> transits, List<BKServerHabitatUnit> external)
	{
		super(context);
		
		DEFAULT_PACKAGE = context.getPackageName();
		
		selectedCenter = centerPoint;
		
		res = getResources();
		
		// The context must be a BKGameUIActivity or this cast throws ClassCastException.
		act = (BKGameUIActivity) context;
		
		this.transits = transits;
		this.external = external;
		
		this.map = BKServerSession.map;
		// Registers this view with the session-wide map so its requests come back through
		// makeMapRequestWithBounds.
		map.setDelegate(this);
		
		mapLayerDictionary = new Hashtable<String, HexagonCell>();
		
		xCorrected = 0;
		extraField = 0;
		
		FREECASTLE = res.getString(R.string.Renegade);
		
		// A habitat given while the activity reports a castle selected is centred by map
		// coordinates; otherwise centerPoint is kept as a pixel point and calculateMechanism stays
		// true.
		if (aHabitat != null && act.isCastleSelected())
		{
			currentMapX = aHabitat.getMapX();
			currentMapY = aHabitat.getMapY();
			selectedCenter = new Point(aHabitat.getMapX(), aHabitat.getMapY());
			calculateMechanism = false;
		}
		else
		{
			currentMapX = centerPoint.x;
			currentMapY = centerPoint.y;
			calculateMechanism = true;
		}
		
		// load all ground pictures
		TypedArray groundImages = res.obtainTypedArray(R.array.groundImages);
		MAX_BACKGROUND_IMAGES = groundImages.length();
		
		groundImage = new Bitmap[MAX_BACKGROUND_IMAGES];
		for (int i = 0; i < MAX_BACKGROUND_IMAGES; i++)
		{
			// get the drawable
			Drawable drawable = groundImages.getDrawable(i);
			
			// take the bitmap of this drawable
			groundImage[i] = ((BitmapDrawable) drawable).getBitmap();
		}
		
		// Field dimensions come from the first ground image only.
		if (MAX_BACKGROUND_IMAGES > 0)
		{
			// calculate the field dimensions
			fieldWidth = groundImage[0].getWidth();
			fieldHeight = groundImage[0].getHeight();
			// Example: a 80x64 ground tile gives half width 40, three-quarter height 48 and
			// quarter height 16.
			fieldHalfWidth = (fieldWidth / 2);
			
			fieldThreeQuarterHeight = (int) (fieldHeight * 0.75);
			fieldOneQuarterHeight = (int) (fieldHeight * 0.25);
		}
		
		// load all resource ids for habitat pictures for the handling the zoomlevel (= represented by the points of a habitat!)
		TypedArray points2Level = res.obtainTypedArray(R.array.points2Level);
		
		// load all images for habitats grouped by castle (L1,L2,... no level) and daylight
		TypedArray castle2GroundMap = res.obtainTypedArray(R.array.castle2GroundMap);
		
		this.habitatImages = new Hashtable<Integer, Bitmap>();
		
		// For each castle2GroundMap entry, two bases are made; for entry 2 they are 2000 and 2100,
		// so j = 3 is stored under 2003 with the p image and 2103 with the n image.
		for (int index = 0; index < castle2GroundMap.length(); index++)
		{
			// split among normal and renegade
			int keyDay = (index) * 1000;
			int keyNight = ((index) * 10 + 1) * 100;
			String mainImageName = CASTLE_IMAGE_NAME + castle2GroundMap.getString(index) + SEPARATOR;
			// The bound is inclusive because the level found in habitatImageAtXandYforHabitat
			// counts passed thresholds and can equal points2Level.length().
			for (int j = 0; j <= points2Level.length(); j++)
			{
				keyDay += j;
				keyNight += j;
				
				String imageName = mainImageName + DAY_MODUS + SEPARATOR + j;
				String imageName2 = mainImageName + NIGHT_MODUS + SEPARATOR + j;
				
				// getIdentifier yields 0 for a missing name and getDrawable(0) throws, so every
				// castle name_p_j and name_n_j drawable must exist for construction to finish.
				int dayImageID = getResources().getIdentifier(imageName, DEFAULT_TYPE, DEFAULT_PACKAGE);
				int nightImageID = getResources().getIdentifier(imageName2, DEFAULT_TYPE, DEFAULT_PACKAGE);
				
				Bitmap bmdrawable = ((BitmapDrawable) res.getDrawable(dayImageID)).getBitmap();
				Bitmap nightDrawable = ((BitmapDrawable) res.getDrawable(nightImageID)).getBitmap();
				
				habitatImages.put(keyDay, bmdrawable);
				habitatImages.put(keyNight, nightDrawable);
				
				// These subtractions restore the day and night bases so the next j is added to a clean base.
				keyDay-=j;
				keyNight-=j;
			}
		}
		
		// add callback
		getHolder().addCallback(this);
		
		// get thread
		mMapThread = new MapThread(this);
		
		// make sure we get key events
		setFocusable(true);
	}
	
	/**
	 * Bounds are first set from the current map coordinates and measured size, then replaced by
	 * the centering call (which also calls updateMap), then updateMap runs for the final bounds.
	 */
	public void setupMap()
	{
		setBounds();
		centerOnHabitat(selectedCenter);
		updateMap();
	}
	
	
	
	/**
	 * Reseeding before each pick ties the tile to the product aMapX * aMapY: (2,3) and (3,2) share
	 * seed 6, and every cell in row or column 0 shares seed 0.
	 */
	private int groundimageIDForXandY(int aMapX, int aMapY)
	{
		BKRandom.sharedRandom().setSeed(aMapX * aMapY);
		return groundImage.length > 0 ? BKRandom.sharedRandom().nextInt(MAX_BACKGROUND_IMAGES) : MAX_BACKGROUND_IMAGES - 1;
	}
	
	/**
	 * No range check: the id is expected to come from groundimageIDForXandY.
	 */
	private Bitmap groundimageForID(int groundImageID)
	{
		return groundImage[groundImageID];
	}
	
	// castle image depending on: x,y-values (for ground), zoomlevel (=points), normal or renegade castle
	// TODO: optimize the for-loop in this function
	private Bitmap habitatImageAtXandYforHabitat(int aMapX, int aMapY, BKServerHabitat aHabitat)
	{
		// Key example: ground id 4 gives 40, plus 0 for a player id other than 0 or 1 otherwise;
		// with thresholds 100 and 500 and 250 points the level is 1, so the key is 4001, or 4101
		// for 41.
		if (groundImage.length > 0 && aHabitat != null)
		{
			int index = groundimageIDForXandY(aMapX, aMapY);
			index *= 10;
			
			// check player
			if ((aHabitat.getPlayer() != null) && aHabitat.getPlayer().getId() != 0)
			{
				index += 0;
			}
			else
			{
				index += 1;
			}
			
			// check level
			int level = 0;
			TypedArray points2Level = res.obtainTypedArray(R.array.points2Level);
			int i;
			// Level counts leading thresholds that the points strictly exceed and stops at the
			// first one not exceeded.
			for (i = 0; i < points2Level.length(); i++)
			{
				if (aHabitat.getPoints() > points2Level.getInt(i, 0))
				{
					level += 1;
				}
				else
				{
					break;
				}
			}
			
			index *= 100;
			index += level;
			
			return habitatImages.get(index);
		}
		// With no habitat or no ground images, the last ground image is returned.
		return groundImage[MAX_BACKGROUND_IMAGES - 1];
	}
	
	// sets the initial center of the map
	public void setBounds()
	{
		
		// Uses the full fieldHeight per row here, unlike the three-quarter step elsewhere; before
		// layout the measured sizes are 0.
		bounds = new Rect(currentMapX * fieldWidth, currentMapY * fieldHeight, currentMapX * fieldWidth + this.getMeasuredWidth(), currentMapY
				* fieldHeight + this.getMeasuredHeight());
	}
	
	/**
	 * lets you center the map on the players castle
	 */
	public void centerOnPlayerHabitat()
	{
		// TODO: Can this be nil?
		BKServerHabitat aHabitat = BKServerSession.getSelectedHabitat();
		// Marks the castle as selected in the activity and clears all drag state before
		// recentering.
		act.setCastleSelected(true);
		
		mXOffset = mYOffset = mXScrollOffset = mYScrollOffset = 0;
		
		// The habitat's coordinates take effect only when calculateMechanism is false; otherwise
		// centerOnHabitat falls back to selectedCenter.
		centerOnHabitat(new Point(aHabitat.getMapX(), aHabitat.getMapY()));
	}
	
	/**
	 * \ingroup Navigation \brief Centers the map on the given coordinates.
	 * 
	 * @param aMapPoint
	 *            The map coordinates to center on
	 */
	public void centerOnHabitat(Point aMapPoint)
	{
		// Clearing the pending drag and sub-field shift keeps the first frame aligned with the new
		// bounds.
		mXOffset = mYOffset = mXScrollOffset = mYScrollOffset = 0;
		
		if (calculateMechanism || aMapPoint == null)
		{
			setBoundsCenter(selectedCenter);
		}
		else
		{
			centerOnMapXAndMapY(aMapPoint.x, aMapPoint.y);
		}
	}
	
	public void centerOnMapXAndMapY(int x, int y)
	{
		setMapCenterXAndY(x, y);
	}
	
	// set centerpoint
	private void setMapCenterXAndY(int aMapX, int aMapY)
	{
		// odd rows are shifted by one field
		xCorrected = ((aMapY & 1) == 1) ? fieldWidth : 0;
		// The drawing and the tap hit test both shift by this extra field, which follows the row.
		extraField = (xCorrected > 0) ? 1 : 0;
		int centerX, centerY;
		// Example with 80x64 fields: map point (5,3) is on an odd row, so xCorrected is 80,
		// centerX = 400+40+80 = 520 and centerY = 3*48+128 = 272.
		centerX = aMapX * fieldWidth + fieldHalfWidth + xCorrected;
		centerY = aMapY * fieldThreeQuarterHeight + fieldHeight * 2;
		
		setBoundsCenter(new Point(centerX, centerY));
	}
	
	// retrieve current center
	public Point getBoundsCenter()
	{
		
		return bounds != null ? new Point(bounds.centerX(), bounds.centerY()) : null;
	}
	
	// set centerpoint in pixel
	public void setBoundsCenter(Point aPoint)
	{
		try
		{
			int mapDimensionWidth = getContext().getResources().getDisplayMetrics().widthPixels;
			int mapDimensionHeight = getContext().getResources().getDisplayMetrics().heightPixels;
		
			// The rectangle has the display size, not the view size; a 480x800 display centred on
			// (520,272) gives left 280, top -128, right 760, bottom 672.
			bounds = new Rect((int) (aPoint.x - mapDimensionWidth * 0.5), (int) (aPoint.y - mapDimensionHeight * 0.5), (int) (aPoint.x + mapDimensionWidth * 0.5),
					(int) (aPoint.y + mapDimensionHeight * 0.5));
		
			updateMap();
		} catch (NullPointerException e)
		{
			// A null point ends up here and is reported through the error dialog without ending
			// the app.
			int errorMessage = getExceptionHandler().getErrorMessage(e, LOG_TAG);
			showErrorDialog(errorMessage, false);
		}
	}
	
	// moves the center of the map by using differential coords (not trivial)
	public void moveContent(int xOffset, int yOffset)
	{
		// Shifts bounds by the whole pending drag and then asks for the data of the new area.
		bounds = new Rect(bounds.left + xOffset, bounds.top + yOffset, bounds.right + xOffset, bounds.bottom + yOffset);
		
		updateMap();
	}
	
	// fetches the from the currently displayed map that should be visible within a selectionframe
	public void updateMap()
	{
		// Example: bounds left 280, top -128, 480x800 with 80x48 steps give 280/80-1 = 2,
		// -128/48-1 = -3 (integer division truncates toward zero), 480/80+3 = 9 and 800/48+2 = 18.
		BKMapFrame aFrame = new BKMapFrame(bounds.left / fieldWidth - 1, bounds.top / fieldThreeQuarterHeight - 1, bounds.width() / fieldWidth + 3, bounds.height()
				/ fieldThreeQuarterHeight + 2);
		map.updateMapRect(aFrame);
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		// left, top, right, bottom;
		Rect rect = bounds; // absolute
		
		int mXScrollOffsetLocal = mXScrollOffset;
		int mYScrollOffsetLocal = mYScrollOffset;
		
		// Cell range with a one-field margin; with bounds 280..760, fieldWidth 80 and extraField 1
		// this is columns 1 to 9, and the inner loop runs one further, to 10.
		int mapXMin = ((rect.left - fieldWidth) / fieldWidth) - extraField;
		int mapXMax = ((rect.right + fieldWidth) / fieldWidth) - extraField;
		// With top -128 and bottom 672, fieldHeight 64 and step 48, rows run from -192/48 = -4 to
		// 720/48 = 15.
		int mapYMin = (rect.top - fieldHeight) / fieldThreeQuarterHeight;
		int mapYMax = (rect.bottom + fieldThreeQuarterHeight) / fieldThreeQuarterHeight;
		
		// rendering
		Paint txtPaint = new Paint();
		txtPaint.setColor(Color.WHITE);
		txtPaint.setTextSize(11);
		txtPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		txtPaint.setTypeface(Typeface.DEFAULT_BOLD);
		act.setMapCenterPoint(getBoundsCenter());
		// Paired with canvas.restore() at the end of the frame.
		canvas.saveLayer(null, txtPaint, Canvas.ALL_SAVE_FLAG);
		
		// render layers and hexes
		
		HexagonCell aTileLayer;
		// The id counter restarts at 0 each frame, so cell ids are only unique within one frame.
		int id = 0;
		BKServerHabitat aHabitat;
		int groundImageID;
		
		Hashtable<String, HexagonCell> aCurrentMapLayerDictionary = new Hashtable<String, HexagonCell>();
		
		for (int mapY = mapYMin; mapY <= mapYMax; mapY++)
		{
			for (int mapX = mapXMin; mapX <= mapXMax + 1; mapX++)
			{
				String aLayerKey = StringUtils.formatCoordinate(mapX, mapY);
				aTileLayer = mapLayerDictionary.get(aLayerKey);
				
				Integer aHabitatKey;
				// Cached cells are reused only if they hold a habitat, so habitat cells keep their
				// image and colours while they stay on screen, and ground cells are rebuilt every
				// frame.
				if (aTileLayer == null || aTileLayer.getHabitat() == null)
				{
					aHabitatKey = map.valueForMapXAndMapY(mapX, mapY);
					groundImageID = groundimageIDForXandY(mapX, mapY);
					if (aHabitatKey != null && aHabitatKey > 0)
					{
						aHabitat = map.getHabitatDictionaryForKey(aHabitatKey);
						if (aHabitat != null)
						{
							aTileLayer = new HexagonCell(id++, aHabitat, habitatImageAtXandYforHabitat(mapX, mapY, aHabitat));
							
							aTileLayer.setStatusColor(statusColorOfHabitat(aHabitat));
							
							// attacker
							for (BKServerTransit transit : transits)
							{
								if (transit.getTargetHabitat().equals(aHabitat) && transit.getTransitType().equals(BKServerTransitType.ATTACKER))
								{
									if (aHabitat.getPlayer().equals(BKServerSession.player)) // own habitat is attacked
									{
										aTileLayer.setBlinkColor(Color.RED);
									}
									else
									{
										aTileLayer.setBlinkColor(Color.CYAN);
									}
								}
							}
							
							// defender
							for (BKServerHabitatUnit unit : external)
							{
								if (unit.getHabitat().equals(aHabitat) && (unit.getBattleType() == BattleType.ATTACKER.getType()))
								{
									
									if (unit.getHabitat().getPlayer().equals(BKServerSession.player))
									{
										aTileLayer.setBlinkColor(Color.RED);
									}
									else
									{
										aTileLayer.setBlinkColor(Color.CYAN);
									}
								}
							}
						}
					}
					else
					{
						aTileLayer = new HexagonCell(id++, groundimageForID(groundImageID));
					}
				}
				
				
				// Pixel position of the cell; with mapX = mapXMin on an even row, no scroll and
				// xCorrected 80, x = -120-40 = -160, and the first row gets y = -64-16 = -80, so
				// the margin cells start off-screen.
				int x = (mapX - mapXMin) * (fieldWidth) + (((mapY & 1) == 1) ? (fieldHalfWidth) : 0) - fieldHalfWidth * 3 - mXScrollOffsetLocal
						- (int) (xCorrected * 0.5);
				int y = (mapY - mapYMin) * fieldThreeQuarterHeight - fieldHeight - fieldOneQuarterHeight - mYScrollOffsetLocal;
				aTileLayer.draw(canvas, mPaint, x, y);
				
				aCurrentMapLayerDictionary.put(aLayerKey, aTileLayer);
			}
		}
		
		// After the swap the cache holds exactly the cells drawn this frame, so cells scrolled out
		// are dropped.
		mapLayerDictionary.clear();
		mapLayerDictionary.putAll(aCurrentMapLayerDictionary);
		aCurrentMapLayerDictionary.clear();
		
		canvas.restore();
	}
	
	public void stopMapThread()
	{
		// Clears the same flag that surfaceCreated sets and surfaceDestroyed clears before
		// joining.
		mMapThread._run = false;
	}
	
	// color for the diplomatic status of the habitat's owner
	private int statusColorOfHabitat(BKServerHabitat aHabitat)
	{
		
		// Neutral is the fallback, so habitats whose player id is 0 keep it.
		int aColor = colorNeutral;
		BKServerPlayer aPlayer = BKServerSession.player;
		BKServerAlliance ownAlliance = aPlayer.getAlliance();
		int diplomaticState;
		
		// With an own alliance: own habitats get colorOwn, same alliance gets colorAlliance, and
		// other alliances map state -1, 0, 1, 2 to hostile, neutral, nap and friendly, with any
		// other value neutral.
		if (ownAlliance != null && ownAlliance.getId() >= 1)
		{
			
			if (aHabitat.getPlayer().getId() > 0)
			{
				if (aPlayer.getId() == aHabitat.getPlayer().getId()) // same player!
				{
					aColor = colorOwn;
				}
				else
				{
					BKServerAlliance aHabitatPlayerAlliance = aHabitat.getPlayer().getAlliance();
					
					// check alliance and diplomatic stuff
					if (aHabitatPlayerAlliance != null && ownAlliance != null && ownAlliance.getId() > 0 && aHabitatPlayerAlliance.getId() > 0)
					{
						if (aHabitatPlayerAlliance.getId() == aPlayer.getAlliance().getId()) // same alliance
						{
							aColor = colorAlliance;
						}
						else
						// check diplomacy status
						{
							diplomaticState = ownAlliance.diplomaticStateToAllianceWithKey(aHabitatPlayerAlliance.getId());
							switch (diplomaticState)
							{
							case -1:
								aColor = colorHostile;
								break;
							case 0:
								aColor = colorNeutral;
								break;
							case 1:
								aColor = colorNap;
								break;
							case 2:
								aColor = colorFriendly;
								break;
							default:
								aColor = colorNeutral;
								break;
							}
						}
					}
				}
			}
		}
		else
		{
			// Without an own alliance, only the player's own habitats are coloured; all others
			// stay neutral.
			aColor = aHabitat.getPlayer().getId() > 0 && aPlayer.getId() == aHabitat.getPlayer().getId() ? colorOwn : aColor;
		}
		
		return aColor;
	}
	
	// catch screen touch
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Any touch resets the session update counter in GlobalHelper.
			GlobalHelper.timeForSessionUpdate = 0;
			
			this.xScrollOffsetTillMouseUp = 0;
			this.yScrollOffsetTillMouseUp = 0;
			
			mIsMoving = false;
			mXTouch = (int) event.getX();
			mYTouch = (int) event.getY();
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE && dialog == null)
		{
			act.setCastleSelected(false);
			
			int xdiff = 0;
			int ydiff = 0;
			
			xdiff = mXTouch - (int) event.getX();
			ydiff = mYTouch - (int) event.getY();
			
			if (xdiff == 0 && ydiff == 0)
			{
				mIsMoving = false;
			}
			else
			{
				mIsMoving = true;
			}
			
			mXOffset += xdiff;
			mYOffset += ydiff;
			
			this.xScrollOffsetTillMouseUp += xdiff;
			this.yScrollOffsetTillMouseUp += ydiff;
			
			mXTouch = (int) event.getX();
			mYTouch = (int) event.getY();
			
			// Within the slack, mIsMoving is forced back to false, so a small wobble still counts
			// as a tap on release.
			if (Math.abs(this.xScrollOffsetTillMouseUp) > MINIMUMOFFSETTOSCROLL || Math.abs(this.yScrollOffsetTillMouseUp) > MINIMUMOFFSETTOSCROLL)
			{ //Calculate only if the value is bigger than 5 px ( that we have a little play ground for the scrolling 
				
				
				// Less than one field of drag stays a drawing offset; example with fieldWidth 80:
				// a total of 85 calls moveContent(85, 0) and the offset drops back to 0.
				if (mXOffset < fieldWidth && mXOffset > -fieldWidth)
				{
					
					mXScrollOffset = mXOffset;
				}
				else
				{
					moveContent(mXOffset, 0);
					mXOffset = 0;
					
					mXScrollOffset = mXOffset;
				}
				
				// Vertical drag uses the row step, fieldThreeQuarterHeight, as its limit.
				if (mYOffset < fieldThreeQuarterHeight && mYOffset > -fieldThreeQuarterHeight)
				{
					
					mYScrollOffset = mYOffset;
				}
				else
				{
					moveContent(0, mYOffset);
					mYOffset = 0;
					mYScrollOffset = mYOffset;
				}
				
				
				act.setMapCenterPoint(getBoundsCenter());
			}
			else
			{
				mIsMoving = false;
			}
		}
		
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			this.xScrollOffsetTillMouseUp = 0;
			this.yScrollOffsetTillMouseUp = 0;
			
			if (!mIsMoving)
			{
				
				// Inverse of the onDraw placement: with top -128, 64/48 fields, no scroll and
				// touch y 100, mapY = -192/48 + 164/48 = -4+3 = -1, the row drawn from y 64 to
				// 128.
				int mapY = (bounds.top - fieldHeight) / fieldThreeQuarterHeight + (int) (mYScrollOffset + event.getY() + fieldHeight) / fieldThreeQuarterHeight;
				// Continuing, with left 280, extraField 1 and xCorrected 80, touch x 200 on odd
				// row -1 gives 1 + (40+200-40+120)/80 = 5, the cell onDraw puts at x 200.
				int mapX = ((bounds.left - fieldWidth) / fieldWidth) - extraField
						+ (int) (mXScrollOffset + (int) (xCorrected * 0.5) + event.getX() - (((mapY & 1) == 1) ? fieldHalfWidth : 0) + fieldHalfWidth * 3) / fieldWidth;
				
				String aLayerKey = StringUtils.formatCoordinate(mapX, mapY);
				HexagonCell aCell = mapLayerDictionary.get(aLayerKey);
				
				if (aCell != null)
				{
					BKServerHabitat aHabitat = mapLayerDictionary.get(aLayerKey).getHabitat();
					
					if (aHabitat != null)
					{
						// The castle view gets the habitat key and the current pixel centre under
						// the extras id, centerX and centerY; the intent is pushed on the
						// activity's stack before it is shown.
						Intent mapCastle = new Intent(act, BKMapCastleViewActivity.class);
						Bundle extras = new Bundle();
						extras.putInt("id", aHabitat.getHabitatPK());
						Point centerPoint = new Point(bounds.centerX(), bounds.centerY());
						act.setMapCenterPoint(centerPoint);
						extras.putInt("centerX", centerPoint.x);
						extras.putInt("centerY", centerPoint.y);
						
						mapCastle.putExtras(extras);
						
						this.act.getStack().pushStackEntry(mapCastle);
						
						this.act.showActivity(mapCastle);
					}
				}
			}
		}

		// Returning true for every event keeps the rest of the gesture coming to this view after
		// ACTION_DOWN.
		return true;
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
	{
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// A Thread cannot be started twice, so a fresh MapThread replaces one that has finished.
		if (!mMapThread.isAlive())
		{
			mMapThread = new MapThread(this);
		}
		mMapThread._run = true;
		mMapThread.start();
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Clears the run flag, then joins until the thread has ended, retrying after each
		// interrupt, so the thread is done when the surface goes away.
		boolean retry = true;
		mMapThread._run = false;
		while (retry)
		{
			try
			{
				mMapThread.join();
				retry = false;
			}
			catch (InterruptedException e)
			{
				// we will try it again and again...
			}
		}
	}
	
	public BKServerMap getMap()
	{
		return map;
	}
	
	public void setMap(BKServerMap map)
	{
		this.map = map;
	}
	

	public void setSelectedHabitat(BKServerHabitat selectedHabitat)
	{
		// Its only effect: a non-null habitat while the activity has a castle selected turns
		// calculateMechanism off, so later centering uses map points.
		if( selectedHabitat != null){
			if(act.isCastleSelected())
			{
				this.resetCalculateMechanism();
			}
		}
	}

	
	// make the Mapsrequest to get all the habitats
	// TODO rename
	@Override
	public void makeMapRequestWithBounds(final int x, final int y, final int width, final int height)
	{
		
		logout = false;
		
		// Only one request runs at a time; calls made while the dialog is showing are dropped, not
		// queued.
		if (dialog == null)
		{
			dialog = ProgressDialog.show(getContext(), "", getResources().getString(R.string.Loading), true);
			
			// Handler() binds to the calling thread's Looper, so this method must run on a thread
			// that has one, normally the UI thread.
			handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					
					// Clearing dialog reopens both new requests and drag handling.
					BKMap.this.dialog.dismiss();
					BKMap.this.dialog = null;
					
					int result = msg.getData().getInt(RESULTSTRING);
					// 0 means success; any other value is a string resource id from
					// ExceptionHandler.
					if (result != 0)
					{
						showErrorDialog(result, logout);
					}
				}
			};
			
			Thread maps = new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						
						// Success posts 0; each catch below turns its error into a message id and
						// posts that instead.
						mapRequest(x, y, width, height);
						handler.sendMessage(getMessage(RESULTSTRING, 0));
					}
					catch (MalformedURLException e)
					{
						Looper.prepare();
						int errorMessage = getExceptionHandler().getErrorMessage(e, LOG_TAG);
						
						handler.sendMessage(getMessage(RESULTSTRING, errorMessage));
					}
					
					catch (IOException e)
					{
						Looper.prepare();
						int errorMessage = getExceptionHandler().getErrorMessage(e, LOG_TAG);
						
						handler.sendMessage(getMessage(RESULTSTRING, errorMessage));
					}
					
					catch (JSONException e)
					{
						Looper.prepare();
						int errorMessage = getExceptionHandler().getErrorMessage(e, LOG_TAG);
						
						handler.sendMessage(getMessage(RESULTSTRING, errorMessage));
					}
					catch (NoConnectionToServerException e)
					{
						Looper.prepare();
						int errorMessage = getExceptionHandler().getErrorMessage(e, LOG_TAG);
						
						handler.sendMessage(getMessage(RESULTSTRING, errorMessage));
					}
					catch (SessionTimeOutException e)
					{
						Looper.prepare();
						int errorMessage = getExceptionHandler().getErrorMessage(e, LOG_TAG);
						
						// Set before posting, so the Handler shows a dialog that ends the app.
						logout = true;
						
						handler.sendMessage(getMessage(RESULTSTRING, errorMessage));
					}
					catch (InternalErrorException e)
					{
						Looper.prepare();
						int errorMessage = getExceptionHandler().getErrorMessage(e, LOG_TAG);
						
						handler.sendMessage(getMessage(RESULTSTRING, errorMessage));
					}
					catch (InvalidLoginException e)
					{
						Looper.prepare();
						int errorMessage = getExceptionHandler().getErrorMessage(e, LOG_TAG);
						
						handler.sendMessage(getMessage(RESULTSTRING, errorMessage));
					}
					catch (Exception e)
					{
						Looper.prepare();
						int errorMessage = getExceptionHandler().getErrorMessage(e, LOG_TAG);
						
						handler.sendMessage(getMessage(RESULTSTRING, errorMessage));
					}
					catch (Error e)
					{
						Looper.prepare();
						int errorMessage = getExceptionHandler().getErrorMessage(e, LOG_TAG);
						
						handler.sendMessage(getMessage(RESULTSTRING, errorMessage));
					}
				}
			};
			maps.start();
		}
		
	}
	
	private void mapRequest(int x, int y, int width, int height) throws MalformedURLException, IOException, JSONException, NoConnectionToServerException,
			SessionTimeOutException, InternalErrorException, InvalidLoginException
	{
		ConnectionManager.makeMapRequest(x, y, width, height);
		
		// Reached only when the request did not throw, so failures leave the session counter
		// untouched.
		GlobalHelper.timeForSessionUpdate = 0;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * message is a string resource id; with backToHome the OK button finishes the activity and
	 * kills the process, otherwise it only closes the dialog.
	 */
	public void showErrorDialog(int message, final boolean backToHome)
	{
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		String resultMsg = this.getResources().getString(message);
		builder.setMessage(resultMsg).setCancelable(false).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				if (backToHome)
				{
					act.finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				else
				{
					dialog.cancel();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public ExceptionHandler getExceptionHandler()
	{
		
		// A new handler object is made on each call.
		return new ExceptionHandler();
	}
	
	// TODO: this must be on the interface
	public Message getMessage(String key, int aValue)
	{
		
		// Packs one int under the given key, which handleMessage reads back with RESULTSTRING.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt(key, aValue);
		msg.setData(bundle);
		
		return msg;
	}

	/**
	 * Also used by setSelectedHabitat; once false, centerOnHabitat centers on the given map point.
	 */
	public void resetCalculateMechanism() {
		calculateMechanism = false;
	}
}
