/*
 * Shows one poster image, titled with a string; both come as resource ids in the launching intent.
 * onCreate reads the extras and sets up the title bar, whose left button goes back to the last
 * view. onResume posts afterLoading to the UI thread from a short-lived thread, and afterLoading
 * inflates the layout, sets the image and removes the loading screen that onPause shows.
 */
package com.dorrefen.lordsandknights.activities.buildingdetail;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorrefen.lkclientbeta.R;

/**
 * Shows a single poster image, with its name as title.
 *
 */
public class DetailposterActivity extends BuildingdetailActivity {

	private int nameID;
	private ImageView poster;
	private int posterID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	 	// Falls back to the castle button icon when the caller sends no back id.
	 	backid = getIntent().getIntExtra("backid", R.drawable.buttoncastle);
	 	nameID = getIntent().getIntExtra("name", 0);
	 	posterID = getIntent().getIntExtra("poster", 0);
	 	
		act.initTitleBar(getResources().getString(nameID), false);
		act.showTitleBarButtons(View.VISIBLE);
		act.changeScaledIcons(getResources().getDrawable(backid), null);
		act.getTitleBarLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.switchBackToLastView();
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unbind(findViewById(R.id.scroller));
		// This loading screen stays up until afterLoading runs on the next resume.
		act.showLoadingScreen(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Thread backgroundThread = new Thread(new Runnable() {
			@Override
			public void run() {
				loadView();
			}
		});
		backgroundThread.start();
	}
	
	public void loadView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				afterLoading();
			}
		});
	}
	
	public void afterLoading() {
		setContentView(R.layout.building_detail_poster);
		
		poster = (ImageView)findViewById(R.id.poster);
		poster.setImageResource(posterID);
		
		act.destroyLoadingScreen();
	}
}
