/*
 * Draws a castle scene from a JSON asset of building placements, which is parsed again on every
 * draw. For each building it picks the image that matches the building's level in the habitat,
 * scales positions to the view's height and centres the scene horizontally. Each drawn rectangle
 * is stored with a listener that opens that building. Touches go to a building whose rectangle
 * holds the point, and the wall is tried only when no other building matched. Any failure while
 * drawing shows a dialog whose button finishes the activity.
 */
package com.dorrefen.lordsandknights.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.activities.BKGameUIActivity;
import com.dorrefen.lordsandknights.avtivities.exception.ExceptionHandler;
import com.dorrefen.lordsandknights.helper.BuildingUtils;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.cached.BKServerBuilding;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class CastleView extends View {
  
	/**
	 * Gson fills these fields through the SerializedName keys. x and y are in reference units that
	 * are multiplied by MULTIPLIER before scaling, and imageNames lists one image per expansion
	 * stage, from lowest to highest.
	 */
	private class Building
	{
		@SerializedName("baseIdentifier")
		public BKServerBuilding.Type type;
		@SerializedName("Width")
		public Integer width;
		@SerializedName("Height")
		public Integer height;
		@SerializedName("X")
		public Integer x;
		@SerializedName("Y")
		public Integer y;
		@SerializedName("imageNameArray")
		public List<String> imageNames; 
	}
	
	private static String LOG = CastleView.class.getSimpleName();
	private static String FILENAME = "BuildingStageOfExpansion.json";
	private static Integer MULTIPLIER = 4;
	/**
	 * WIDTH and HEIGHT are the size of the scene in reference pixels. Only HEIGHT sets the scale,
	 * so the scene always fills the view's height and may be cropped or padded across its width.
	 */
	private static Float WIDTH = 1280f;
	private static Float HEIGHT = 1468f;
	public BKServerHabitat habitat;
	public BKGameUIActivity act;
	/**
	 * Offsets are computed on the first draw only, so a later change in view width keeps the first
	 * horizontal offset.
	 */
	private boolean firstRun;
	Float offsetX, offsetY;
    private Bitmap bitmap;
    Float scale;
	private RectF theWallRect = null;
	private OnTouchListener theWallClick = null;
	/**
	 * Refilled during each draw with rectangles in view coordinates. Touches are matched against
	 * it, so no building can be touched before the first draw.
	 */
	private Map<RectF,OnTouchListener> rectMap = new HashMap<RectF,OnTouchListener>();
	private String PACKAGE;
	private Gson gson;
	public CastleView(Context context, BKServerHabitat habitat, BKGameUIActivity act) {
		super(context);
		setGson(new GsonBuilder()
		.registerTypeAdapter(BKServerBuilding.Type.class, new JsonDeserializer<BKServerBuilding.Type>() {
			  public BKServerBuilding.Type deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context)
	  		  throws JsonParseException {
				  // Upper-cases the JSON string with the English locale and removes its spaces
				  // before the enum lookup, so "Big Tower" becomes "BIGTOWER". A string with no
				  // matching constant makes valueOf throw, and that ends up in the error dialog.
				  return BKServerBuilding.Type.valueOf(json.getAsString().toUpperCase(Locale.ENGLISH).replace(" ", ""));
			  }
		}).create());
		// Used to look up drawables by name in this application's resources.
		PACKAGE = context.getPackageName();
		this.act = act;
		this.habitat = habitat;
		firstRun=true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		JsonReader reader = null;
		try {
			// open the assets file with all the building descriptions
			InputStream fis = this.getContext().getResources().getAssets().open(FILENAME);
			reader = new JsonReader(new InputStreamReader(fis));
			// build a type from our json
			java.lang.reflect.Type type = new TypeToken<List<Building>>(){}.getType();
			// get the list of buildings
			List<Building> buildings = gson.fromJson(reader, type);
			// calculate the scale factor
			scale = new Float(this.getHeight()) / HEIGHT;
			if (firstRun)
			{
				// calculate the center offset for x
				offsetX = -((WIDTH * scale - new Float(this.getWidth()))/2f);
				offsetY = new Float(0);
				firstRun = false;
			}
			// setup the painter for the bitmaps
	        Paint p = new Paint();
	        p.setAntiAlias(true);
	        p.setFilterBitmap(true);
	        p.setDither(true);
			for (Building building : buildings) {
				// Levels are turned into floats so that the stage is found with fractional
				// intervals.
				Float maxlevel = BuildingUtils.maxBuildinglevel(building.type).floatValue();
				Float currentlevel = 
					(float)BuildingUtils.getBuilding(this.habitat, building.type).level;
				// make sure that the image index fits, in case some inconsistency occured
				if (currentlevel > maxlevel)
				{
					currentlevel= maxlevel;
				}
				// The image index is the level divided by the level span per image. Example: max
				// level 20 with 5 images gives an interval of 5, so level 12 maps to stage 2 and
				// level 20 maps to stage 4, the last image. Because of the clamp above, the index
				// never goes past the last image.
				Float interval = maxlevel/(building.imageNames.size()-1);
				Integer expansionStage = (int)(currentlevel / interval);
				// read the bitmap
				bitmap = BitmapFactory.decodeResource(this.getResources(), this.getResources().getIdentifier(building.imageNames.get(expansionStage).toLowerCase().replace(" ",""), "drawable", this.PACKAGE));
				// The position is the reference position times MULTIPLIER. The size is the
				// bitmap's own pixel size, and both are multiplied by scale and then shifted by
				// the offsets. Example: x = 10, scale 0.5 and offsetX -80 give a left edge of 40 *
				// 0.5 - 80 = -60.
				RectF rect = new RectF((building.x * MULTIPLIER)* scale + offsetX, (building.y * MULTIPLIER) * scale + offsetY, (building.x * MULTIPLIER + bitmap.getWidth()) * scale + offsetX, (building.y * MULTIPLIER + bitmap.getHeight()) * scale + offsetY);
				// The wall is kept apart from the map so that onTouchEvent tries it only after
				// every other building.
				if (!building.type.equals(BKServerBuilding.Type.WALL))
				{
					rectMap.put(rect, new BuildingItem.ViewBuildingListener(BuildingUtils.getBuilding(habitat, building.type),habitat, act, true, R.drawable.barcastle));
				}
				else
				{
					theWallRect = rect;
					theWallClick = new BuildingItem.ViewBuildingListener(BuildingUtils.getBuilding(habitat, building.type),habitat, act, true, R.drawable.barcastle);
				}
				// A null source rectangle draws the whole bitmap stretched into rect.
				canvas.drawBitmap(bitmap, null, rect, p);
			}	
			// Only the bitmap from the last loop pass is still referenced at this point, and it is
			// recycled here.
			bitmap.recycle();
			bitmap = null;
			System.gc();
		} catch (Exception e) {
			int error = getExceptionHandler().getErrorMessage(e, LOG);
			showErrorDialog(error);
		} catch (OutOfMemoryError e) {
			int error = getExceptionHandler().getErrorMessage(e, LOG);
			showErrorDialog(error);
			System.gc();
		} finally {
			// Closing the reader also closes the asset stream it wraps.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every action of a touch (down, move, up) is passed on to the matching listener.
		// Returning true in all cases keeps this view receiving the rest of the gesture.
		boolean eventHandled = false; 
		Set<Entry<RectF, OnTouchListener>> entrySet = rectMap.entrySet();
		for (Entry<RectF, OnTouchListener> entry : entrySet) {
			RectF rect = entry.getKey();
			if (rect.contains(event.getX(), event.getY()))
			{
				entry.getValue().onTouch(this, event);
				eventHandled = true;
				break;
			}
		}
		if (!eventHandled)
		{
			if (this.theWallRect != null)
			{
				if (theWallRect.contains(event.getX(), event.getY()))
				{
					theWallClick.onTouch(this, event);
				}
			}
		}
		return true;
	}
	
	/**
     * Shows an error dialog.
     * @param error The error.
     */
    public void showErrorDialog(int error)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    	String resultMsg = getResources().getString(error);
        builder.setMessage(resultMsg)
        		.setCancelable(false)
        		.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
	           		public void onClick(DialogInterface dialog, int id) {
	        			act.finish();        			
	           		}
        		});
        AlertDialog alert = builder.create();
    	alert.show();
    }
    /**
     * Creates a new exception handler.
     */
    public ExceptionHandler getExceptionHandler()
    {
    	return new ExceptionHandler();
    }


	private void setGson(Gson gson) {
		this.gson = gson;
	}

}
