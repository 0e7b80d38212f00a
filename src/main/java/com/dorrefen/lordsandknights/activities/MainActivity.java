/*
 * Hosts the main screen. A click on the castle view runs BuildingsOverview as an embedded activity
 * and puts its window into the content frame. The global current habitat is initialised first,
 * because the click handler reads its id.
 */
package com.dorrefen.lordsandknights.activities;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.global.GlobalHelper;

public class MainActivity extends ActivityGroup {
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialise the current habitat held in the global helper
		
		GlobalHelper.initCurrentHabitatWithTheFirstValueInThePlayersHabitatDictionary(-1);
		
	    setContentView(R.layout.main_screen);
		final FrameLayout frame = (FrameLayout) findViewById(R.id.content);
		View castle = findViewById(R.id.castle);		
		castle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalActivityManager mgr = getLocalActivityManager();
				Intent intent = new Intent(MainActivity.this, BuildingsOverview.class);
				intent.putExtra("habitatID", GlobalHelper.currentHabitat.getId());
				// The class name serves as the activity id in the local manager, so repeated
				// clicks address the same embedded slot; the frame is emptied before the new decor
				// view is added.
				Window w = mgr.startActivity(BuildingsOverview.class.getName(), intent);
				frame.removeAllViews();
				frame.addView(w.getDecorView());								
			}
		});
		
	}

}
