/*
 * Lets the player pick a world and returns that choice to the caller. onCreate copies
 * GlobalHelper.allAvailableWorlds, and generateConnectedWorldsList moves every world whose id
 * appears in GlobalHelper.loginConnectedWorlds into a separate connected list. Both lists are
 * sorted by name and rendered as WorldItem rows in two ItemLists; each row carries its World as
 * its tag. A tap stores the world in LoginHelper.choosedWorld, saves its id to SharedPreferences,
 * returns RESULT_OK with the world as an extra, and finishes. On destroy, the view tree under the
 * scroller is detached from its drawables.
 */
package com.dorrefen.lordsandknights.activities.subactivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.global.Worlds;
import com.dorrefen.lordsandknights.globals.LoginHelper;
import com.dorrefen.lordsandknights.helper.PreferencesHelper;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.WorldItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Startbildschirm für den Client. Hier wählen die Spieler auf welche Welt sie sich einloggen möchten.
 * Die Welten in denen der Spieler seinen eigenen Account hat werden angezeigt.
 */

public class WorldSelectorActivity extends Activity {

	// TableLayouts für alle Welten, Eigenentwicklung
	ItemList startWorldChooserTableConnectedWorldsNew, startWorldChooserTableWorldsNew;
	
	/**
	 * connectedWorlds is rebuilt in generateConnectedWorldsList; worldsWithoutConnectedWorlds
	 * starts as a full copy and shrinks as matches are found.
	 */
	private List<Worlds.World> connectedWorlds, worldsWithoutConnectedWorlds;
	
	/**
	 * Tag used when logging a missing last-login date.
	 */
	private static final String LOG = WorldSelectorActivity.class.getSimpleName();
	
	@Override
	public void onBackPressed() {
		// nothing to do, screen only can close by choosing a world
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy to release background drawable callbacks and child views of
		// the whole scroller tree.
		unbind(findViewById(R.id.scroller));
	}
	
	/* Lifecycle-Methoden */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.start_world_chooser_screen);	
		this.startWorldChooserTableConnectedWorldsNew = (ItemList) this.findViewById(R.id.start_world_chooser_table_connected_worlds_new);
		this.startWorldChooserTableWorldsNew = (ItemList) this.findViewById(R.id.start_world_chooser_table_worlds_new);
		
		// The list is a copy, so later removals leave GlobalHelper.allAvailableWorlds untouched.
		// It must be filled before generateConnectedWorldsList, which removes matches from it.
		this.worldsWithoutConnectedWorlds = new ArrayList<Worlds.World>();
		if(GlobalHelper.allAvailableWorlds != null) {
			this.worldsWithoutConnectedWorlds = new ArrayList<Worlds.World>(GlobalHelper.allAvailableWorlds);
		}
		
		generateConnectedWorldsList();
		sortWorldsByName(this.connectedWorlds);
		initConnectedWorldList(this.connectedWorlds);
		
		sortWorldsByName(this.worldsWithoutConnectedWorlds);
		initWorldList(this.worldsWithoutConnectedWorlds);
	
		// An empty list hides its whole ItemList instead of showing an empty section.
		if (connectedWorlds.size() <= 0) startWorldChooserTableConnectedWorldsNew.setVisibility(View.GONE);
		if (worldsWithoutConnectedWorlds.size() <= 0) startWorldChooserTableWorldsNew.setVisibility(View.GONE);
		
		// the screen shall not be locked if LogIn-Screen set to lock
		if(PreferencesHelper.windowLocking) this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}
	
	/**
	 * Erzeugt die Liste mit den bereits verbundenen Welten in der Startseite des Programmes. 
	 */
	private void generateConnectedWorldsList() {
		// The result stays empty when either global list is null. Example: available worlds with
		// ids [1, 2, 3] and connected ids [2] give connected [world 2] and remaining [world 1,
		// world 3].
		this.connectedWorlds = new ArrayList<Worlds.World>();
		if(GlobalHelper.allAvailableWorlds == null || GlobalHelper.loginConnectedWorlds == null) return;
		
		for(Worlds.World w: GlobalHelper.allAvailableWorlds) {
			int worldID = w.getId();
		
			for(Worlds.World lcw: GlobalHelper.loginConnectedWorlds){
				if(worldID == lcw.getId()){
					// If copying the date throws, the world is still added, keeping whatever date
					// it already had.
					try{w.setLastLoginDate(lcw.getLastLoginDate());}
					catch(Exception e){Log.e(LOG, "KEIN LASTLOGIN DATE VORHANDEN: ", e);}
					this.connectedWorlds.add(w);
					// remove matches by equals on the same World object held in the copy; a
					// duplicate id in loginConnectedWorlds would add the world twice.
					this.worldsWithoutConnectedWorlds.remove(w);
				}
			}
		}
	}
	
	/**
	 * Erzeugt die Tableview mit den bereits verbundenen Welten 
	 * (also Welten in denen bereits ein Account existiert). 
	 */
	public void initConnectedWorldList(List<Worlds.World> _connectedWorlds) {
		TableLayout connectedWorldsTable = (TableLayout) this.findViewById(R.id.start_world_chooser_table_connected_worlds);
		
		int maxRowCount   = _connectedWorlds.size();
		int startRowCount = 0;
		int resId = 0;
		
		if (_connectedWorlds != null) {
			for (int i = startRowCount; i < maxRowCount; i++) {
				// The flag drawable is looked up by the lowercased country string; if no drawable
				// has that name, getIdentifier returns 0.
				resId = getResources().getIdentifier(_connectedWorlds.get(i).getCountry().toLowerCase(), "drawable", getPackageName());
				Date datum = _connectedWorlds.get(i).getLastLoginDate();
				WorldItem wItem = new WorldItem(this, resId, _connectedWorlds.get(i).getName(), datum);
				wItem.setTag(_connectedWorlds.get(i));
				wItem.setOnClickListener(positionButtonClickHandler);
				this.startWorldChooserTableConnectedWorldsNew.addView(wItem);
			}
		}
		// Only adjusts the separate connected-worlds TableLayout, not the ItemList rows added
		// above.
		this.changeTableRowRessource(connectedWorldsTable);
	}
	
	/**
	 * Erzeugt die Tableview mit den verfügbaren Welten des Login-System
	 * also Welten in denen noch kein Account existiert.
	 */
	public void initWorldList(List<Worlds.World> _worlds) {		
		int maxRowCount   = _worlds.size();
		int startRowCount = 0;
		int resId = 0;
		
		for (int i = startRowCount; i < maxRowCount; i++) {
			resId = getResources().getIdentifier(_worlds.get(i).getCountry().toLowerCase(), "drawable", getPackageName());
			// Worlds without an account have no last-login date, so null is passed.
			WorldItem wItem = new WorldItem(this, resId, _worlds.get(i).getName(), null);
			wItem.setOnClickListener(positionButtonClickHandler);
			wItem.setTag(_worlds.get(i));
			startWorldChooserTableWorldsNew.addView(wItem);
		}
	}
	
	/**
	 * A field initializer runs during construction, before onCreate builds the rows, so the
	 * handler is never null there. Every clicked view's tag must be a Worlds.World.
	 */
	private View.OnClickListener positionButtonClickHandler	= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent();
			Worlds.World world = (Worlds.World) v.getTag();
			LoginHelper.choosedWorld = world;
			saveChoosedWordIdToPref(world);
			intent.putExtra("choosedWorld", world);
			
			setResult(Activity.RESULT_OK, intent);
			
			finish();			
		}
	};
	
	private void saveChoosedWordIdToPref(Worlds.World world) {
		//  ----- SAVE THE LAST USED CONNECTED_WORLD, FOR AUTOSTART LOGIN -----
		SharedPreferences  prefs 	= this.getSharedPreferences("ChoosedWorldId", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor;
		mEditor = prefs.edit();
		// The id is stored as a string under "choosedWorldId"; commit writes synchronously before
		// the activity finishes.
		mEditor.putString("choosedWorldId",  String.valueOf(world.getId()));
		mEditor.commit();
	}
	
	/**
	 * Ändert die Hintergrundbilder des ersten und letzten Elements der Welten Tabelle
	 * @param table -- Tabelle die geändert werden soll
	 */
	private void changeTableRowRessource(TableLayout table) {
		// Zero children leaves the table unchanged, one child gets table_background, and two or
		// more give the first and last rows special backgrounds while middle rows keep theirs;
		// every child must be a TableRow.
		if(table.getChildCount() != 0) {
			if(table.getChildCount() >= 2 ) { /* Ändern des Ressourcen Hintergrundes */
				TableRow tmpRow = (TableRow) table.getChildAt(0);
				tmpRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.table_first_background));
			
				tmpRow = (TableRow) table.getChildAt(table.getChildCount()-1);
				tmpRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.table_last_background));
			} else if (table.getChildCount() == 1) {
				TableRow tmpRow = (TableRow) table.getChildAt(0);
				tmpRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.table_background));
			}
		}
	}
	
	/**
	 * After the drawables are unbound, System.gc() only requests a collection.
	 */
	public void unbind(View view) {
        unbindDrawables(view);
        System.gc();
}

    /**
     * Children are handled before their parent's removeAllViews, so the index loop runs over a
     * child list that has not yet changed; a null view is ignored.
     */
    private void unbindDrawables(View view) {
    	if(view != null) {
	    	if(view.getBackground() != null) {
	            view.getBackground().setCallback(null);
	    	}
	        if(view instanceof ViewGroup) {
	        	for(int i=0; i < ((ViewGroup) view).getChildCount(); i++) {
	        		unbindDrawables(((ViewGroup) view).getChildAt(i));
	        	}
	           ((ViewGroup) view).removeAllViews();
	        }
    	}
}

	public void sortWorldsByName(List<Worlds.World> worldsList){
		// Sorts the given list in place, and the sort is stable, so worlds with equal names keep
		// their relative order.
		Collections.sort(worldsList, SORT_WORLS_BY_NAME);
	}
	
	final Comparator<Worlds.World> SORT_WORLS_BY_NAME = new Comparator<Worlds.World>() {
		  public int compare(Worlds.World w1, Worlds.World w2) {
		    // String.compareTo is case-sensitive and compares code points, so "Zeta" sorts before
		    // "alpha".
		    return w1.getName().compareTo(w2.getName());
		  }
	};

}
