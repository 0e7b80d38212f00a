package com.dorrefen.lordsandknights.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.utils.HabitatUtils;
import com.dorrefen.lordsandknights.view.CastleView;

/**
 * Activity for the showing the main building tab.
 */
public class CastleScreenActivity extends BKTabTitleBarActivity{
	/**
	 * The parent activity hosting the title bar, loading screen and navigation stack.
	 */
	private BKGameUIActivity act;
	private LinearLayout relLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		act = (BKGameUIActivity)this.getParentActivity();
		act.makeBottomBarVisible();
		// update the value in the global helper
		GlobalHelper.updateCurrentHabitat();
		
		init();
	}
	@Override
	protected void onStop() {		
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	    act.showLoadingScreen(this);
		// Views are unbound when the tab is left; initContent builds a new layout on resume.
		unbind(relLayout);
		System.gc();
	}
	@Override
	protected void onResume() {		
		System.gc();
		super.onResume();
				
		// Thread to load the view
		Thread backgroundThread = new Thread(new Runnable() {
		  public void run() {			
			  // The worker only posts afterLoading to the UI thread.
			  loadView();
		  }
		});
		backgroundThread.start();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	@Override
	protected void onStart(){
		super.onStart();
	}

	/**
	 * Posts the view initialisation to the UI thread.
	 */
	public void loadView(){
		runOnUiThread(new Runnable() { 
			  public void run() { 
			    	afterLoading();
			  }
		});
	}
	
	/**
	 * Init content and destroy the loading screen.
	 */
	public void afterLoading(){
		// The content is drawn first so the loading screen is removed only once the castle is
		// shown.
		initContent();	
		act.destroyLoadingScreen();
	}
	
	/*=====================================================
	 * Initializes
	 *=====================================================
	 */
	
	/**
	 * Sets up the title bar and its buttons for the current habitat.
	 */
	public void init(){	
		// Init title bar with the buildings and troops buttons
		act.initTitleBar(HabitatUtils.getHabitatName(GlobalHelper.currentHabitat, this), true);
		act.showTitleBarButtons(2);
		act.changeIcons(R.drawable.buttonbuidings, R.drawable.buttontroops);
		act.getTitleBarLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The habitat id is passed along, although BuildingsOverview reads the habitat
				// from GlobalHelper.
				Intent intent = new Intent(act, BuildingsOverview.class);
				// set the habitat-id of this habitat
				Bundle bundle = new Bundle();
				bundle.putInt("habitatID", GlobalHelper.currentHabitat.getId());
				intent.putExtras(bundle);
				act.getStack().pushStackEntry(intent);
				act.showActivity(intent);
			}
		});

		act.getTitleBarRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(act, BKUnitViewActivity.class);
				act.getStack().pushStackEntry(intent);
				act.showActivity(intent);
			}
		});

	}
	
	/**
	 * Draw castle in the layout in the main LinearLayout.
	 */
	private void initContent() {
		// A fresh layout is created each time because the previous one was unbound in onPause.
		relLayout = new LinearLayout(this);
		setContentView(relLayout);
		CastleView cv = new CastleView(this, GlobalHelper.currentHabitat, act);
		relLayout.addView(cv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
