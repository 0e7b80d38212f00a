/*
 * Shows a screen for recruiting a chosen unit type in the current habitat. A seek bar picks how
 * many to recruit, and an expenses row shows wood, stone, ore, people and duration scaled by that
 * count. onCreate resolves the parent BKGameUIActivity, reads the unit from the intent extras and
 * sets up the title bar, while onResume rebuilds the views on the UI thread. The seek bar holds a
 * zero-based index, so the count shown, priced and ordered is the index plus one. The recruit
 * button checks the habitat's order queue against the session boundary; a full queue leads to a
 * gold-paid extra slot (or the shop if gold is short), otherwise the order is sent at once.
 */
package com.dorrefen.lordsandknights.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.JsonProcessor;
import com.dorrefen.lordsandknights.activities.buildingdetail.ArsenalActivity;
import com.dorrefen.lordsandknights.activities.buildingdetail.MarketActivity;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.LostAllHabitatException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.helper.StringUtils;
import com.dorrefen.lordsandknights.helper.UnitCommons;
import com.dorrefen.lordsandknights.helper.UnitItemHelper;
import com.dorrefen.lordsandknights.helper.UnitUtils;
import com.dorrefen.lordsandknights.market.ShopActivity;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.cached.BKServerUnit;
import com.dorrefen.lordsandknights.utils.HabitatUtils;
import com.dorrefen.lordsandknights.view.BKCastleUnitsDetailsModifiableExpensesItem;
import com.dorrefen.lordsandknights.view.ItemList;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.json.JSONException;

public class BKUnitItemViewActivity extends UnitCommons {
	/**
	 * Tag handed to the network task for its logging.
	 */
	private final String					LOG	= BKUnitItemViewActivity.class
																.getSimpleName();

	/**
	 * Static one-based seek-bar bounds shared by all instances; the start stays 1 and the end is
	 * recomputed in initView.
	 */
	private static int seekbarstartvalue = 1; 
	private static int seekbarendvalue = 0;
	
	/**
	 * Parent game UI activity; it owns the navigation stack, title bar, bottom bar and loading
	 * screen that this screen drives.
	 */
	private BKGameUIActivity	act;
	/**
	 * Wraps the chosen unit; initTitleBar reads thisUnit from it, so initBundle must run first.
	 */
	private UnitItemHelper itemType;
	/**
	 * Created in initView; the seek-bar callbacks write to it, so they only work after that.
	 */
	BKCastleUnitsDetailsModifiableExpensesItem expenses;

	// layout
	private ImageView image;
	private TextView seekBar_start_value;
	private TextView seekBar_end_value;
	private TextView seekBar_current_value;
	private SeekBar seekBar;
	private ImageButton button;
	private BKServerUnit thisUnit;
	private Button addButton;
	private Button subtractButton;

	private SimpleDateFormat sdf = new SimpleDateFormat();
	
	
	/**
	 * Zero-based seek-bar index; the count ordered and priced is seekbarprogress+1, so index 4
	 * orders 5 units.
	 */
	private int seekbarprogress = 0;
	
	/**
	 * Cancel handler: restores the bottom bar that initLayout hid and returns to the previous
	 * view.
	 */
	private View.OnClickListener backClickHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			act.makeBottomBarVisible();
			act.switchBackToLastView();
		}
	};

	/**
	 * Recruit button handler; its helper methods use the context field that each click sets.
	 */
	private View.OnClickListener addUnitButtonClickHandler = new View.OnClickListener() {
		 private Context context;

		@Override
		public void onClick(View v) {
			// The habitat id and unit key are captured at click time for the direct order path.
			final int _id = GlobalHelper.currentHabitat.getId();
			final int _pk = thisUnit.getPrimaryKey();
			final BKServerUnit.Type type = UnitUtils.getType(thisUnit);
			context = v.getContext();
			final BKTabTitleBarActivity activity = (BKTabTitleBarActivity)v.getContext();

			final Class<? extends Activity> cls;
			// Carts return to the market screen and every other unit type to the arsenal; cls is
			// the screen the network task goes back to.
			if(Arrays.asList(BKServerUnit.Type.OXCART, BKServerUnit.Type.PUSHCART).contains(type)){
				cls = MarketActivity.class;
			} else {
				cls = ArsenalActivity.class;
			}

			final int maxListLength = BKServerSession.defaultValues.getHabitatUnitRecruitingListBoundary();
			final BKServerHabitat habitat = BKServerSession.player.getHabitatDictionary().get(_id);
			// The queue counts as full once its size reaches the boundary, e.g. 5 queued orders
			// with a boundary of 5.
			final boolean queueFull = habitat.getHabitatUnitOrderArray().size() >= maxListLength;
			if(queueFull){
				upgradeUpgradeList(activity, thisUnit, cls);
			} else {
				upgradeNow(false, _id, _pk, cls);
			}
		}

		// Sends the recruit order; paymentGranted is true only after the user accepts paying gold
		// for an extra slot. This screen's stack entry is removed first, so the extras below come
		// from the screen beneath it.
		public void upgradeNow(final boolean paymentGranted, final int id, final int pk, final Class<? extends Activity> cls) {
			act.makeBottomBarVisible();
			act.getStack().removeLastStackEntry();
			act.showLoadingScreen(context);
			act.setLoadFromServerText();
			
		    // Extras from the current tab's now-last entry go to the task along with cls, so the
		    // target screen reopens with its own state.
		    Bundle extras = act.getStack().getLastStackEntry(act.getTabHost().getCurrentTab()).getExtras();
			new BKTabTitleBarActivity.NetworkTask(extras, cls, true, act.getProgressDialog(),LOG) {
	            @Override
	            protected void doNetwork() throws MalformedURLException,IOException, JSONException, NoConnectionToServerException, SessionTimeOutException, InternalErrorException, InvalidLoginException,LostAllHabitatException 
				{ 

	            	// Orders seekbarprogress+1 units; a result of -1 becomes a JSONException
	            	// carrying the processor's last error message, so the task's error path
	            	// reports it.
	            	if (ConnectionManager.recruitUnit(id, paymentGranted, pk, seekbarprogress+1)==-1)
	        			throw new JSONException(JsonProcessor.getLastErrorMessage());
	            }
	        }.execute();
		}

		// Tells the user the price is more than their gold; accepting saves the scroll position
		// and pushes the shop onto the stack, with backid set to the icon of the unit's resource
		// entry.
		public void buyGold(BKTabTitleBarActivity activity, final BKServerUnit unit, int price) {
			String message = activity.getString(R.string.You_need_pd_but_have_only_pd_Do_you_want_to_buy_more_ps,
					price, BKServerSession.player.getGold());
			 String title = getResources().getString(R.string.Not_enough_gold);
			
			activity.showDialog(title, message, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	act.setLastScrollY();
			    	Intent intent = new Intent(act, ShopActivity.class);
			    	Bundle bundle = new Bundle(); 
			    	bundle.putInt("backid", UnitUtils.getResources(UnitUtils.getType(unit)).icon);
			    	intent.putExtras(bundle);
			    	
			    	act.getStack().pushStackEntry(intent);
			    	act.showActivity(intent);

			    }
			});
		}

		public void upgradeUpgradeList(final BKTabTitleBarActivity activity, final BKServerUnit unit, final Class<? extends Activity> cls) {
			// The slot price scales with the count: a buildSpeedupCost of 10 at index 2 gives 30
			// gold.
			final int price = thisUnit.buildSpeedupCost*(seekbarprogress + 1);
			String message = activity.getString(R.string.Your_unit_order_queue_is_full_An_additional_slot_costs_pd_ps_You_have_pd_ps,
					price, activity.getString(R.string.Gold),
					BKServerSession.player.getGold(), activity.getString(R.string.Gold));
			String title = getResources().getString(R.string.Additional_order_slot);
			activity.showDialog(title, message, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
					// Gold is checked at confirm time against the same price shown in the message.
					if(BKServerSession.player.getGold() < price){
						buyGold(activity, unit, price);
					} else {
			           upgradeNow(true, GlobalHelper.currentHabitat.getId(), unit.primaryKey, cls);
					}
			    }
		    });
		}
	};


	 /**
	  * The plus and minus buttons step the bar by one; setProgress fires seekBarChangeListener,
	  * which updates the labels and costs.
	  */
	 private View.OnClickListener addButtonListener = new View.OnClickListener() {
 		@Override
 		public void onClick(View v) {
	 		if(seekBar.getProgress() < seekBar.getMax()){
	 			seekBar.setProgress(seekBar.getProgress() + 1);
	 		}
 		}
	 };
	 private View.OnClickListener subtractButtonListener = new View.OnClickListener() {
 		@Override
 		public void onClick(View v) {
	 		// The lower limit is index seekbarstartvalue-1, which is 0 for a start of 1.
	 		if(seekBar.getProgress() > seekbarstartvalue-1){
	 			seekBar.setProgress(seekBar.getProgress() - 1);
	 		}
 		}
	 };

	
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int arg1, boolean arg2) {
			// Each cost is the per-unit value times the count; a unit needing 20 wood shows 60 at
			// index 2.
			seekbarprogress = seekBar.getProgress();
			if(seekbarprogress < seekbarstartvalue-1)
				seekbarprogress = seekbarstartvalue;
			seekBar_current_value.setText(Integer.valueOf(seekbarprogress+1).toString());
			
			// buildResourceDictionary keys 1, 2 and 3 fill the wood, stone and ore fields
			// respectively.
			expenses.setWood(Integer.valueOf(thisUnit.buildResourceDictionary.get(1) * (seekbarprogress+1)));
			expenses.setStone(Integer.valueOf(thisUnit.buildResourceDictionary.get(2) * (seekbarprogress+1)));
			expenses.setOre(Integer.valueOf(thisUnit.buildResourceDictionary.get(3) * (seekbarprogress+1)));
			expenses.setPeople(Integer.valueOf(thisUnit.volumeAmount * (seekbarprogress+1)));
			// The modified per-unit build time is multiplied by the count before formatting.
			expenses.setDuration(getTimeHoursMinutesSecondsString(thisUnit.getBuildDurationWithModifier() * (seekbarprogress+1)));
		}
		public void onStartTrackingTouch(SeekBar arg0) {
		}
		public void onStopTrackingTouch(SeekBar arg0) {
		}
	};


	
	
	/**
	 * Called when the activity is first created. This is where you should do
	 * all of your normal static set up: create views, bind data to lists, and
	 * so on. This method is passed a Bundle object containing the activity's
	 * previous state, if that state was captured.
	 * 
	 * @param savedInstanceState
	 *            If the activity is being re-initialized after previously
	 *            being shut down then this Bundle contains the data it most
	 *            recently supplied in onSaveInstanceState(Bundle). Otherwise it
	 *            is null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parent must be a BKGameUIActivity or the cast fails; only the config, bundle and
		// title bar are set up here, and the views are built later in onResume.
		act = (BKGameUIActivity) this.getParentActivity();

		initLayout();

	}

	/**
	 * Perform any final cleanup before an activity is destroyed. This can
	 * happen either because the activity is finishing (someone called finish()
	 * on it, or because the system is temporarily destroying this instance of
	 * the activity to save space. You can distinguish between these two
	 * scenarios with the isFinishing() method.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Called when the activity will start interacting with the user. At this
	 * point your activity is at the top of the activity stack, with user input
	 * going to it.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// loadView only posts afterLoading back to the UI thread, so this thread just defers view
		// building until after onResume returns.
		Thread t = new Thread(new Runnable() {

			public void run() {
				loadView();
			}
		});
		t.start();

		// yPosition comes from the scrollY extra read in initBundle.
		this.setScrollPos(yPosition);
	}

	/**
	 * Called when the activity is becoming visible to the user.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Called when the system is about to start resuming a previous activity.
	 * This is typically used to commit unsaved changes to persistent data,
	 * stop animations and other things that may be consuming CPU, and so on.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Releases the scroller's views and raises the loading screen, which afterLoading removes
		// on the next resume.
		unbind(findViewById(R.id.scroller));
		act.showLoadingScreen(this);

	}

	public void loadView() {
		runOnUiThread(new Runnable() {

			public void run() {
				afterLoading();
			}

		});
	}

	/**
	 * Builds the views, then removes the loading screen raised by onPause or upgradeNow.
	 */
	public void afterLoading() {
			initLinearLayout();

		act.destroyLoadingScreen();
	}

	/**
	 * Order matters: initBundle sets itemType before initTitleBar reads the unit from it.
	 */
	public void initLayout() {
		initConfig();
		initBundle();
		initTitleBar();
		act.makeBottomBarInvisible();
	}

	public void initTitleBar() {
		thisUnit = itemType.getItemType();
		act.initTitleBar(getResources().getString(
				R.string.Recruit), false);
		act.showTitleBarButtons(0);
		act.changeTitleBarLeftButtonText(getResources().getString(
				R.string.cancel));
		act.getTitleBarLeftTextButton().setOnClickListener(backClickHandler);
	}

	public void initConfig() {
		sdf.applyPattern("HH:mm:ss");
	}

	/**
	 * A type extra wins over viewType when both are present because it is checked second; it looks
	 * up the unit by id in the session's unit dictionary. If neither key is present, itemType
	 * keeps its previous value.
	 */
	public void initBundle() {
		Bundle bundle = this.getIntent().getExtras();

		if (bundle.containsKey("viewType")) {
			itemType = (UnitItemHelper) bundle.getSerializable("viewType");
		}
		if(bundle.containsKey("type")){
			Integer typeId = this.getIntent().getIntExtra("type", -1);
			BKServerUnit unit = BKServerSession.unitsDictionary.get(typeId);
			itemType = new UnitItemHelper("", unit);
		}

		// A missing scrollY extra restores the view to the top.
		yPosition = this.getIntent().getIntExtra("scrollY", 0);

	}

	public void initLinearLayout() {
		initView();
	}

	/**
	 * Runs on every resume, so the content view and all listeners are rebuilt and the bar resets
	 * to one unit.
	 */
	public void initView() {
		setContentView(R.layout.bk_unit_item_view);

		scroller = (ScrollView)findViewById(R.id.scroller);
		
		
		// ***** init the resources header container*******
		ItemList unitItemResources = (ItemList) findViewById(R.id.unit_item_resources);
		expenses = new BKCastleUnitsDetailsModifiableExpensesItem(this);
		unitItemResources.addViewWithTransparentDivider(expenses, 0);
		
		seekBar_start_value = (TextView) findViewById(R.id.bk_unit_item_seekBar_start_text);
		seekBar_current_value = (TextView)findViewById(R.id.bk_unit_item_seekBar_current_text);
		seekBar_end_value = (TextView) findViewById(R.id.bk_unit_item_seekBar_end_text);
		seekBar = (SeekBar) findViewById(R.id.bk_unit_item_seekbar);
		image = (ImageView) findViewById(R.id.bk_unit_item_image);
		button = (ImageButton) findViewById(R.id.bk_unit_item_button);
		
		addButton = (Button) findViewById(R.id.add_button);
		subtractButton = (Button) findViewById(R.id.subtract_button);
		
		BKServerHabitat thisHabitat = GlobalHelper.currentHabitat;
		// The end count comes from possibleProvides for the current habitat and unit; with 8, the
		// bar ranges over indices 0 to 7.
		seekbarendvalue = HabitatUtils.possibleProvides(thisHabitat,thisUnit);
		
		seekBar_start_value.setText(Integer.valueOf(seekbarstartvalue).toString());
		seekBar_current_value.setText(Integer.valueOf(seekbarstartvalue).toString());
		seekBar_end_value.setText(Integer.valueOf(seekbarendvalue).toString()); 
		seekBar.setProgress(seekbarstartvalue-1);
		seekbarprogress = seekbarstartvalue-1;
		seekBar.setMax(seekbarendvalue-1); // seekbarendvalue minus 1, da wir mit index arbeiten
		
		seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		image.setImageDrawable(this.changeImageIconForItem(thisUnit.getIdentifier()));
		button.setOnClickListener(addUnitButtonClickHandler);
		addButton.setOnClickListener(addButtonListener);
		subtractButton.setOnClickListener(subtractButtonListener);

		// The first costs shown are per-unit values, matching the starting count of one in the
		// labels.
		expenses.setWood(thisUnit.buildResourceDictionary.get(1).intValue());
		expenses.setStone(thisUnit.buildResourceDictionary.get(2).intValue());
		expenses.setOre(thisUnit.buildResourceDictionary.get(3).intValue());
		expenses.setPeople(thisUnit.volumeAmount);
		expenses.setDuration(getTimeHoursMinutesSecondsString(thisUnit.getBuildDurationWithModifier()));
		
	}

	
	
	/**
	 * Picks a drawable by the identifier's suffix; when more than one suffix matches, the later
	 * check wins.
	 */
	public Drawable changeImageIconForItem(String imageType) {
		Integer result = null;

		if (imageType.endsWith("Archer")) {
			result = R.drawable.archer;
		}
		if (imageType.endsWith("Crossbowman")) {
			result = R.drawable.crossbowman;
		}
		if (imageType.endsWith("Lancer")) {
			result = R.drawable.lancer;
		}
		if (imageType.endsWith("Oxcart")) {
			result = R.drawable.oxcart;
		}
		if (imageType.endsWith("Pushcart")) {
			result = R.drawable.pushcart;
		}
		if (imageType.endsWith("Scorpion Rider")) {
			result = R.drawable.scorpion_rider;
		}
		if (imageType.endsWith("Spearman")) {
			result = R.drawable.spearman;
		}
		if (imageType.endsWith("Swordman")) {
			result = R.drawable.swordman;
		}
		return getResources().getDrawable(result);
	}

	/**
	 * Delegates the formatting of the second count to StringUtils.formatSecs.
	 */
	public String getTimeHoursMinutesSecondsString(long timeinseconds) {
		String time = StringUtils.formatSecs(timeinseconds);
		return time;
	}
}
