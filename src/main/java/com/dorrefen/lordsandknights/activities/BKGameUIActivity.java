/*
 * Runs the game's main tab screen and the shared title bar that each tab's child activity sets up
 * through the public init and change methods. Every tab keeps a TabStack of intents, and
 * showActivity starts the chosen one through the LocalActivityManager and swaps its window into
 * the tab content. A one-second Timer started in onCreate advances resources and battle
 * countdowns, collects update requests, and every tenth tick runs updateSession. That method calls
 * the server on the timer thread and passes success or an error resource id to a Handler on the UI
 * thread.
 */
package com.dorrefen.lordsandknights.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.activities.subactivities.PreferencesActivity;
import com.dorrefen.lordsandknights.avtivities.exception.ExceptionHandler;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.LostAllHabitatException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.helper.PreferencesHelper;
import com.dorrefen.lordsandknights.helper.RowStyles;
import com.dorrefen.lordsandknights.localnotification.LocalNotificationReceiver;
import com.dorrefen.lordsandknights.map.BKMap;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerHabitat.BKServerHabitatResource;
import com.dorrefen.lordsandknights.model.BKServerHabitatUnit;
import com.dorrefen.lordsandknights.model.BKServerPlayer;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.stack.TabStack;
import com.dorrefen.lordsandknights.utils.DateTimeUtilities;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * Extends TabActivity, so the tab host, tab widget and local activity manager used throughout come
 * from the framework base class.
 */
public class BKGameUIActivity extends TabActivity
{

	/**
	 * Title bar view ids; the visibility helpers and button getters look the views up by these on
	 * every call instead of caching them.
	 */
	private static final int TITLE_BAR_HEADLINE_ID = R.id.titleBarTitleText;
	private static final int TITLE_BAR_RESBAR_ID= R.id.resBarLayout;
	private static final int TITLE_BAR_STONE_ICON=R.id.stoneImage;
	private static final int TITLE_BAR_STONE_TEXT=R.id.titleBarStoneText;
	private static final int TITLE_BAR_ORE_ICON=R.id.oreImage;
	private static final int TITLE_BAR_ORE_TEXT=R.id.titleBarOreText;
	private static final int TITLE_BAR_WOOD_ICON=R.id.woodImage;
	private static final int TITLE_BAR_WOOD_TEXT=R.id.titleBarWoodText;
	private static final int TITLE_BAR_PEOPLE_ICON=R.id.peopleImage;
	private static final int TITLE_BAR_PEOPLE_TEXT=R.id.titleBarPeopleText;
	private static final int TITLE_BAR_LEFT_BUTTON=R.id.titleBarLeftButton;
	private static final int TITLE_BAR_RIGHT_BUTTON=R.id.titleBarRightButton;
	private static final int TITLE_BAR_LEFTTEXT_BUTTON=R.id.titleBarLeftTextButton;
	private static final int TITLE_BAR_RIGHTTEXT_BUTTON=R.id.titleBarRightTextButton;
	private static final String TAG = BKGameUIActivity.class.getSimpleName();
	/**
	 * Bundle key for the result the Handler reads: 0 means the update succeeded, any other value
	 * is a string resource id for the error dialog.
	 */
	private String		handlerMessageKey= "result";

	/**
	 * Drives the one-second tick; onDestroy, stopSessionUpdate and any failed session update
	 * cancel it, and after that no more ticks run for this activity.
	 */
	private Timer							t;

	/**
	 * Tick interval in milliseconds. It stays 0 until onCreate sets 1000 after the title bar text
	 * views are bound, and showTitleBarInfo skips the resource refresh while it is 0.
	 */
	private int						period = 0;

	/**
	 * One intent stack per tab, indexed 0 to 4 in the order initTabHost adds the tabs; the last
	 * entry of a stack is the view currently shown for that tab.
	 */
	private TabStack				stack;
	private BKMap					map;
	private Point					mapCenter;
	private TextView				stoneView;
	private TextView				woodView;
	private TextView				oreView;
	private TextView				peopleView;
	private Handler					handler;
	private ProgressDialog			pd;
	private Resources				res;
	public TabHost					tabHost;
	/**
	 * Measured in onResume and returned by getTitleBarHeight and getBottomBarHeight.
	 */
	private int						titleBarHeight	= 0;
	private int						bottomBarHeight	= 0;
	/**
	 * Tag of the tab last selected through setTabContent or switchToMapStack; the click listeners
	 * compare it with the spec tags to detect a tap on the tab that is already active.
	 */
	private String					tabID			= "";
	/**
	 * Set by setHanlerMessage: true makes the error dialog's OK button finish the activity and
	 * kill the process, false makes it only dismiss the dialog.
	 */
	private boolean					logout			= true;
	/**
	 * True while the habitat overview opened from the title bar is showing; showLastView skips
	 * saving the current child's scroll position while it is set.
	 */
	private boolean					habitatChange	= false;
	
	private	TabSpec 				castleBuildingsTabSpec,mapTabSpec,messagesTabSpec,allianceTabSpec,playerSetupTabSpec;
	private Intent 					firstCastleTabIntent,firstMapTabIntent,firstMessageTabIntent,firstAllianceTabIntent,firstPlayerTabIntent;
	
	/**
	 * Finishes the activity when the player's vacation starts; onCreate schedules it only when a
	 * vacation start date exists.
	 */
	public TimerTask 				vacationCountdown;
	public CharSequence				loadingString;
	/**
	 * Texts saved by saveEditedTextsForView; while the bottom bar is hidden, showLastView copies
	 * them into the top intent so the redrawn view gets them back.
	 */
	public CharSequence				editedText = "",additionaliEditedText = "";

	private boolean castleSelected;
	/**
	 * Activity last started by showActivity or passed to showLoadingScreen; updateSession shows
	 * its loading dialog on it and shows none while it is null.
	 */
	private Context currentContext;
	/**
	 * Set when a session update fails; while it is true showLoadingScreen shows nothing, and the
	 * error dialog's OK button clears it.
	 */
	private boolean error;
	/**
	 * Units whose battle countdown is running; setBattleCounter adds to it and updateBattles
	 * removes from it, both on the timer thread.
	 */
	private ArrayList<BKServerHabitatUnit> battleUpdates;

	/**
	 * Copies each child activity's title onto this activity.
	 */
	@Override
	protected void onChildTitleChanged(Activity childActivity, CharSequence title) 
	{
		super.onChildTitleChanged(childActivity, title);
		setTitle(title);
	}
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
		Log.d(TAG, "onNewIntent()");

		Uri uri = intent.getData();
		if (uri == null)
		{
			super.onNewIntent(intent);
			return;
		}

		Boolean isCoord = Pattern.matches("l\\+k://coordinates\\?\\d+,\\d+&?\\d*", uri.toString());
		Boolean isPlayer = Pattern.matches("l\\+k://player\\?\\d+&?\\d*", uri.toString());
		Boolean isAlliance = Pattern.matches("l\\+k://alliance\\?\\d+&?\\d*", uri.toString());

		if (!isCoord && !isPlayer && !isAlliance)
		{
			super.onNewIntent(intent);
		}
		else
		{

			String host = uri.getHost();
			if (host == null)
			{
				super.onNewIntent(intent);
			}
			else
			{
				String query = uri.getQuery();
				if (query == null)
					super.onNewIntent(intent);
				else 
				{
					// Only the first "&"-separated parameter is used; the patterns accept an
					// optional trailing number, but nothing reads it.
					String[] params = uri.getQuery().split("&");

					if (host.equals("coordinates"))
					{
						// For the query "12,34" this gives x = 12 and y = 34, which the map
						// activity receives as its center through the centerX and centerY extras.
						Integer x = Integer.valueOf(params[0].split(",")[0]);
						Integer y = Integer.valueOf(params[0].split(",")[1]);

						Intent mapIntent = new Intent(this, BKMapViewActivity.class);

						mapIntent.putExtra("centerX", x);
						mapIntent.putExtra("centerY", y);
						
						switchToMapStack(mapIntent);
					}
					else if (host.equals("player"))
					{
						Bundle b = new Bundle();

						// Only the id is filled in; the profile activity gets this partial player
						// and the Message string as its back label.
						BKServerPlayer player = new BKServerPlayer();
						player.id = Integer.valueOf(params[0]);

						b.putSerializable("Player", player);
						b.putInt("backstring", R.string.Message);

						Intent playerIntent = new Intent(this, PlayerProfileActivity.class);
						playerIntent.putExtras(b);
						
						// Own the intent
						this.getStack().pushStackEntry(playerIntent);
						// The profile is pushed first, so it is the top of the current tab's
						// stack, and switchBackToLastView later pops back to the view beneath it.
						showActivity(playerIntent);
					}
					else if (host.equals("alliance"))
					{
						Bundle b = new Bundle();

						b.putInt("id", Integer.valueOf(params[0]));
						b.putInt("backstring", R.string.Message);

						Intent allianceIntent = new Intent(this, BKAllianceProfileActivity.class);
						allianceIntent.putExtras(b);
						
						// Own the intent
						this.getStack().pushStackEntry(allianceIntent);
						showActivity(allianceIntent);
					}

					// Reached for every handled link, so the framework still receives the intent
					// after the tab content has changed.
					super.onNewIntent(intent);

					return;
				}

			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG,"onCreate()");
		
		// updateBlockCounter starts at 10, so the first chance for a session update comes on the
		// tenth tick; the widths stay 0 until updateHeaderWidth and onResume measure the title
		// bar.
		textSwitch = false;
		
		battleUpdates= new ArrayList<BKServerHabitatUnit>();
		numberOfUpdates = 0;
		stackCleared = true;
		updateBlockCounter = 10;
		updateLock = false;
		headerWidth = 0;
		fullWidth = 0;
		titleWidth = 0;
		totalWidth = 0;
		
		this.res = this.getResources();
		RowStyles.initRowBackgounds(this.res);
		RowStyles.initRowStylings();

		this.castleSelected = true;
		// The current habitat is chosen from the saved castle id before the tabs and their first
		// activities are created.
		setFirstHabitat();
		error = false;

		// Setting default screen to this xml
		setContentView(R.layout.bk_game_ui_screen);

		// Builds the stack and the five tabs; this runs before period and the resource text views
		// are set below.
		initTabHost();
		
		currentContext = null;

		loadingString = this.res.getString(R.string.Loading);
		loadViewText = this.res.getString(R.string.build_view_message);
		
		
		this.titleBarTopLayer = (LinearLayout) this.findViewById(R.id.linearLayout2);
		this.woodView=(TextView) this.findViewById(R.id.titleBarWoodText);
		this.stoneView=(TextView) this.findViewById(R.id.titleBarStoneText);
		this.oreView=(TextView) this.findViewById(R.id.titleBarOreText);
		this.peopleView=(TextView) this.findViewById(R.id.titleBarPeopleText);	
		period = 1000; 
		this.relLayout=(RelativeLayout)this.findViewById(R.id.resBarLayout);

		// The Handler is created here on the UI thread, so handleMessage runs there even though
		// updateSession sends from the timer thread. A result of 0 resets the keep-alive counter
		// and redraws the resource bar and tab highlights. Any other result is shown as an error
		// and cancels the timer, which stops all further updates.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				int result = msg.getData().getInt(handlerMessageKey);
				destroyLoadingScreen();
				if (result == 0)
				{
					GlobalHelper.timeForSessionUpdate=0;
					updateResourceBar();
					updateTabHost();
				}
				else 
				{
					showErrorDialog(result);
					t.cancel();
				}
			}
		};

		t = new Timer();
		// Runs on the Timer's own thread every period milliseconds, starting at once; the UI
		// changes it triggers are posted to views or run through runOnUiThread.
		t.schedule(new TimerTask() 
		{
			@Override
			public void run() 
			{
				//Update session every second as living habitat is animated
				BKServerSession.player.updateAllHabitatResources();
				updateTabHost();

				// Counts ticks since the last server contact; showLoadingScreen, a successful
				// update and the Handler reset it to 0.
				GlobalHelper.timeForSessionUpdate++;
				
				if (isTimeForSessionUpdate())
				{
					addUpdateRequest();
				}

				checkAttackingHabitUnitArraysForCurrentUser();
				updateBattles();

				// Example: from 10, the tenth tick brings the counter to 0 and calls
				// updateSession, which always sets it back to 10, whether or not an update was
				// pending.
				updateBlockCounter--;
				if (updateBlockCounter==0) {
					updateSession();
				}
			}
		}, 0, this.period);

		// The vacation timer uses its own Timer, separate from t, and calls finish when the start
		// date arrives.
		if (BKServerSession.player.getVacationStartDate()!=null)
		{


			this.vacationCountdown= new TimerTask() {
				@Override
				public void run() {
					finish();												
				}
			};
			new Timer().schedule(vacationCountdown, BKServerSession.player.getVacationStartDate());


		}

		// If the package lookup fails, the placeholder text is kept as the version.
		String version =  "#version error";
		try {
			PackageInfo i = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			version =  i.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The stored login, or "" if none is saved, is published to GlobalHelper together with the
		// app version and device model and release.
		SharedPreferences prefs = this.getSharedPreferences("LoginAndPassword", 0);
		final String currentAccount = prefs.getString("login", "");

		GlobalHelper.gameUiWindow = this.getWindow();

		GlobalHelper.appLogin = currentAccount;
		GlobalHelper.appVersion = version;
		GlobalHelper.appPhoneModel = Build.MODEL;
		GlobalHelper.appPhoneVersion = Build.VERSION.RELEASE;

		// Window lock code snippet.
		if (PreferencesHelper.windowLocking)
		{
			this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else
		{
			this.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		Log.d(TAG,"onResume()");		
		// updateHeaderWidth and updateResourceBar only post their work, so it runs after this
		// method; the sizes read below come from the last layout pass.
		this.updateHeaderWidth();
		this.updateResourceBar();		
		this.updateTabHost();
		
		this.titleBarHeight= this.titleBarTopLayer.getMeasuredHeight();
		this.fullWidth= this.titleBarTopLayer.getMeasuredWidth();
		this.bottomBarHeight= this.getTabWidget().getMeasuredHeight();
	}

	@Override
	protected void onDestroy() 
	{
		t.cancel();
		super.onDestroy();
	}

	/**
	 * Restores the castle id saved by stopSessionUpdate; when none was saved, -1 is passed and
	 * GlobalHelper picks the current habitat itself.
	 */
	private void setFirstHabitat()
	{
		SharedPreferences prefs = getSharedPreferences("LastChoosedCastle", 0);
		Integer choosedCastle = prefs.getInt("castleID", -1);
		GlobalHelper.initCurrentHabitatWithTheFirstValueInThePlayersHabitatDictionary(choosedCastle);
	}

	/**
	 * Called from the timer thread. With no pending request it only restarts the ten-tick wait.
	 * Otherwise it clears the count before the server call, so requests added during the call
	 * remain for the next round.
	 */
	private void updateSession()
	{
		if (numberOfUpdates>0)
		{
			resetNumberOfUpdates();
			
			// The loading dialog is posted to the UI thread while this thread goes on to the
			// blocking server call.
			runOnUiThread(new Runnable()
			{
				public void run() 
				{
					// show loading screen before update
					if (currentContext!=null)
					{
						showLoadingScreen(currentContext);
						setLoadFromServerText();
					}
				}
			});
			try
			{
				GlobalHelper.timeForSessionUpdate = 0;
				// makeUpdate blocks the timer thread; the redraw and the success message follow
				// only if it returns without throwing.
				ConnectionManager.makeUpdate();
				// Redraws the current tab's top view from the refreshed session data.
				this.runOnUiThread(new Runnable()
				{
					public void run() 
					{
						showLastView();
					}				
				});
				
				updateBlockCounter = 10;
				handler.sendMessage(this.getMessage(handlerMessageKey, 0));
			}
			catch (MalformedURLException e)
			{
				// Each failure branch, including the catch of Error, resets the block counter and
				// passes the throwable to setHanlerMessage, which picks the message id and the
				// logout behaviour before notifying the Handler.
				updateBlockCounter = 10;
				this.setHanlerMessage(handler, e,handlerMessageKey);
			}
			catch (IOException e)
			{
				updateBlockCounter = 10;
				this.setHanlerMessage(handler, e,handlerMessageKey);
			}
			catch (JSONException e)
			{
				updateBlockCounter = 10;
				this.setHanlerMessage(handler, e,handlerMessageKey);
			}
			catch (NoConnectionToServerException e)
			{
				updateBlockCounter = 10;
				this.setHanlerMessage(handler, e,handlerMessageKey);
			}
			catch (SessionTimeOutException e)
			{
				updateBlockCounter = 10;
				this.setHanlerMessage(handler, e,handlerMessageKey);
			}
			catch (InternalErrorException e)
			{
				updateBlockCounter = 10;
				this.setHanlerMessage(handler, e,handlerMessageKey);
			}
			catch (InvalidLoginException e)
			{
				updateBlockCounter = 10;
				this.setHanlerMessage(handler, e,handlerMessageKey);
			} 
			catch (LostAllHabitatException e)
			{
				updateBlockCounter = 10;
				this.setHanlerMessage(handler, e,handlerMessageKey);
			}
			catch (Exception e)
			{
				updateBlockCounter = 10;
				this.setHanlerMessage(handler, e,handlerMessageKey);
			}
			catch (Error e)
			{
				updateBlockCounter = 10;
				this.setHanlerMessage(handler, e,handlerMessageKey);
			}

		}
		else
		{
			// No update was requested, so only the ten-tick wait restarts.
			updateBlockCounter = 10;
		}
	}

	/**
	 * Stops all ticking and saves the current habitat id under castleID, where setFirstHabitat
	 * finds it on the next start; commit writes synchronously.
	 */
	public void stopSessionUpdate() 
	{
		// Stop updating session
		this.t.cancel();

		//set current Castle to prefs
		SharedPreferences prefs = getSharedPreferences("LastChoosedCastle", 0);
		SharedPreferences.Editor mEditor = prefs.edit();
		mEditor.putInt("castleID", GlobalHelper.currentHabitat.getId());
		mEditor.commit();
	}

	/**
	 * Example: a sessionTimeout of 600 gives a threshold of 300, so with one-second ticks an
	 * update is requested after 300 ticks without server contact; the cast truncates, so 601 also
	 * gives 300.
	 */
	private boolean isTimeForSessionUpdate()
	{
		return GlobalHelper.timeForSessionUpdate >= (int) (BKServerSession.sessionTimeout * 0.5);
	}

	/**
	 * True while the bottom bar is hidden by makeBottomBarInvisible; while it is set, showLastView
	 * carries the saved edited texts into the redrawn view.
	 */
	private boolean updateLock;
	/**
	 * Pending update requests added by the tick, the battle code and other callers of
	 * addUpdateRequest; updateSession contacts the server only when the count is above 0.
	 */
	private int numberOfUpdates;
	/**
	 * True at start and after a tab stack reset; while it is true setTabContent does not save the
	 * scroll position, and showActivity sets it to false.
	 */
	private boolean stackCleared;
	/**
	 * Ticks left until updateSession runs.
	 */
	private int updateBlockCounter;

	private LinearLayout titleBarTopLayer;

	/**
	 * Space between the title bar buttons, computed by updateHeaderWidth.
	 */
	private int headerWidth;

	private RelativeLayout relLayout;

	/**
	 * Width of the whole title bar row, measured in onResume; it is the headline width for views
	 * without buttons.
	 */
	private int fullWidth;

	/**
	 * Width that modifyTitleBarWidth applies to the headline.
	 */
	private int titleWidth;

	/**
	 * Width given to each of the four resource texts.
	 */
	private int totalWidth;

	/**
	 * True after a text button gets a label, false once image buttons are configured; it decides
	 * which margin rules updateHeaderWidth uses.
	 */
	private boolean textSwitch;

	/**
	 * Posted to the title bar view, so it runs on the UI thread whichever thread calls it. Keys 1
	 * to 4 of the current habitat's resource dictionary fill wood, stone, ore and people, and
	 * people shows the free amount rather than the total.
	 */
	public void updateResourceBar()
	{
		this.titleBarTopLayer.post(new Runnable() {
			
			public void run() {
				// This call posts another runnable that runs after this one, so the totalWidth
				// applied below comes from an earlier measuring pass.
				updateHeaderWidth();

				int WOOD = 1;
				int STONE = 2;
				int ORE = 3;
				int PEOPLE = 4;
				BKServerHabitat habitat = GlobalHelper.currentHabitat;
				BKServerHabitatResource wood = habitat.getHabitatResourceDictionary().get(WOOD);

				woodView.setText(Integer.valueOf(wood.getAmount()).toString());
				woodView.setWidth(totalWidth);
				changeColor(woodView, wood);

				BKServerHabitatResource stone = habitat.getHabitatResourceDictionary().get(STONE);
				stoneView.setText(Integer.valueOf(stone.getAmount()).toString());
				stoneView.setWidth(totalWidth);
				changeColor(stoneView, stone);


				BKServerHabitatResource ore = habitat.getHabitatResourceDictionary().get(ORE);
				oreView.setText(Integer.valueOf(ore.getAmount()).toString());
				oreView.setWidth(totalWidth);
				changeColor(oreView, ore);
				
				BKServerHabitatResource people = habitat.getHabitatResourceDictionary().get(PEOPLE);
				peopleView.setText(String.valueOf(people.getFreeAmount()));
				peopleView.setWidth(totalWidth);
				changeColor(peopleView, people);
			}
		});
	}

	/**
	 * Places the resource section between the title bar buttons and derives the headline and
	 * resource text widths from it. With image buttons both margins are the left image button's
	 * right edge plus 5. With text buttons the right margin depends on which right button is
	 * showing.
	 */
	public void updateHeaderWidth() {
		if (this.titleBarTopLayer!=null) {
			this.titleBarTopLayer.post(new Runnable() {
			public void run() 
				{
					
					ImageView img = (ImageView) findViewById(R.id.oreImage);
					
					ImageButton imgRButton = (ImageButton) findViewById(R.id.titleBarRightButton);
					ImageButton imgLButton = (ImageButton) findViewById(R.id.titleBarLeftButton);

					Button rButton = (Button) findViewById(R.id.titleBarRightTextButton);
					Button lButton = (Button) findViewById(R.id.titleBarLeftTextButton);
					

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

					if (!textSwitch) 
					{
						params.setMargins(imgLButton.getRight() + 5, 0, imgLButton.getRight() + 5, 0);
					}
					else
					{
						if (rButton.isShown())
						{
							params.setMargins(lButton.getRight() + 5, 0, lButton.getRight() + 5, 0);
						}
						else if (imgRButton.isShown())
						{
							// Example: a right image button from 400 to 460 gives a right margin
							// of 65, its width plus 5.
							params.setMargins(lButton.getRight() + 5, 0, imgRButton.getRight() - imgRButton.getLeft() + 5, 0);
						}
						else
						{
							params.setMargins(lButton.getRight() + 5, 0, 0, 0);
						}
					}
					relLayout.setLayoutParams(params);
					// The space between the buttons is the headline's on a screen with title buttons.
					headerWidth = titleBarTopLayer.getWidth() - params.leftMargin - params.rightMargin;
					// Example: a 480-wide bar with margins of 65 and 65 gives headerWidth 350. The
					// headline takes that width only when some title button is visible; otherwise
					// titleWidth keeps its earlier value, such as fullWidth.
					if (imgLButton.isShown() || imgRButton.isShown() || lButton.isShown() || rButton.isShown())
					{
						titleWidth = headerWidth;
					}

					int imageWidths = img.getMeasuredWidth() *4;

					// Example: a 400-wide resource section and a 40-wide ore icon leave (400 -
					// 160) * 0.25 = 60 for each of the four texts; all four icons are treated as
					// being as wide as the ore icon.
					totalWidth=  (int) Math.round(((relLayout.getMeasuredWidth())  - imageWidths) *0.25) ;
					
					modifyTitleBarWidth();
				}
			});
		}
	}

	/**
	 * Highlights tab buttons from session state: the castle tab while any own habitat is under
	 * attack, the messages tab on new messages or reports, and the alliance tab on unread forum
	 * threads. Tabs 1 and 4 are not touched here, so they keep the background initTabHost gave
	 * them. Because the work is posted to the tab host, the timer thread can call this.
	 */
	public void updateTabHost()
	{
		this.tabHost.post(new Runnable() {
			
			public void run() {
				
				// count habitats currently under attack
				int i = 0;
				for (BKServerHabitat h : BKServerSession.player.getHabitatDictionary().values())
				{
					if (h.isCurrentlyAttacked()) i++; 
				}

				// check for attacks
				if (i>0)
				{
					getTabWidget().getChildAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.orange_gradient));
				}
				else
				{
					getTabWidget().getChildAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.black_gradient));
				}

				// highlight messages tab on new messages or reports
				if (BKServerSession.player.hasNewMassagesOrReports())
				{
					getTabWidget().getChildAt(2).setBackgroundDrawable(getResources().getDrawable(R.drawable.orange_gradient));
				}
				else
				{
					getTabWidget().getChildAt(2).setBackgroundDrawable(getResources().getDrawable(R.drawable.black_gradient));
				}

				if (BKServerSession.player.getUnreadForumThreadsCount() > 0)
				{
					getTabWidget().getChildAt(3).setBackgroundDrawable(getResources().getDrawable(R.drawable.orange_gradient));
				}
				else
				{
					getTabWidget().getChildAt(3).setBackgroundDrawable(getResources().getDrawable(R.drawable.black_gradient));
				}
			}
		});
	}

	/**
	 * Colours a resource amount by its share of storage, rounded to a whole percent: 100 or more
	 * is red, 80 to 99 orange, anything lower grey. Example: 420 of 500 gives 84, orange; 399 of
	 * 500 gives 79.8, which rounds to 80, also orange.
	 */
	public void changeColor(TextView textView, BKServerHabitatResource habitatResource)
	{
		Integer storageCapacity = habitatResource.getStoreAmount();
		Integer resouceAmount = habitatResource.getAmount();
		Integer limit = 100;
		// With a storage capacity of 0 the division gives infinity. Any positive amount then
		// rounds to the largest int and shows red, while an amount of 0 gives NaN, which rounds to
		// 0 and shows grey.
		Double tmp = (100.0 / storageCapacity) * resouceAmount;

		Integer prozent = Math.round(tmp.floatValue());			

		if (prozent >= limit){
			textView.setTextColor(this.getResources().getColor(R.color.textcolor_red));
		} 
		else if (prozent >= 80 && prozent <= 99){
			textView.setTextColor(this.getResources().getColor(R.color.textcolor_orange));
		}
		else
		{
			textView.setTextColor(this.getResources().getColor(R.color.textcolor_grey));
		}
	}

	// Exit application if user hits back button
	private DialogInterface.OnClickListener cancelAppListener = new DialogInterface.OnClickListener() 
	{
		// Runs from the Yes button of the quit question: it marks the app for closing, saves the
		// current castle, stops the ticks and finishes.
		public void onClick(DialogInterface dialog, int whichButton)
		{
			GlobalHelper.closeApp = true;
			stopSessionUpdate();
			finish();
		}
	};

	/**
	 * Final and never calls super, so back never pops a view here; it only asks whether to quit.
	 */
	@Override
	public final void onBackPressed() 
	{
		showDialog(this.getResources().getString(R.string.cancel_app_msg), cancelAppListener);
	}

	/**
	 * Each time the options menu is about to be prepared, the preferences screen is started; its
	 * result comes back through onActivityResult, which redraws the last view.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		showPreferencesScreen();
		return super.onPrepareOptionsMenu(menu);
	}

	private void showPreferencesScreen() 
	{
		Intent i = new Intent(this, PreferencesActivity.class);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		startActivityForResult(i, 0);
	}

	public TabStack getStack() 
	{
		return stack;
	}

	public void setStack(TabStack st) 
	{
		stack = st;
	}

	/**
	 * Creates the stack bound to the tab host; it has to exist before any pushFirstStackEntry
	 * call.
	 */
	private void initializeStack() 
	{
		stack = new TabStack(tabHost);
	}

	/**
	 * Adds the tabs in a fixed order: castle 0, map 1, messages 2, alliance 3, profile 4.
	 * updateTabHost, switchToMapStack and the click listeners hard-code these indexes, so the
	 * order must stay. Each tab's first intent seeds the bottom of its stack.
	 */
	private void initTabHost()
	{
		tabHost = (TabHost)findViewById(android.R.id.tabhost);
		initializeStack();

		// Initialize a tabSpec for each tab and add it to the tab host
		castleBuildingsTabSpec = tabHost.newTabSpec("castle_ts");
		mapTabSpec = tabHost.newTabSpec("map_ts");
		messagesTabSpec = tabHost.newTabSpec("messages_ts");
		allianceTabSpec = tabHost.newTabSpec("alliance_ts");
		playerSetupTabSpec = tabHost.newTabSpec("palyerSetup_ts");

		// Initialize intent
		firstCastleTabIntent = new Intent(this, CastleScreenActivity.class);
		firstCastleTabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		castleBuildingsTabSpec.setIndicator(this.getString(R.string.Castle),res.getDrawable(R.layout.ic_tab_bkcastlebuildingsview));
		castleBuildingsTabSpec.setContent(firstCastleTabIntent);
		tabHost.addTab(castleBuildingsTabSpec);
		stack.pushFirstStackEntry(0,firstCastleTabIntent);

		// Initialize intent
		firstMapTabIntent = new Intent(this, BKMapViewActivity.class);
		firstMapTabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mapTabSpec.setIndicator(this.getString(R.string.Map),res.getDrawable(R.layout.ic_tab_bkmapview));
		mapTabSpec.setContent(firstMapTabIntent);
		tabHost.addTab(mapTabSpec);
		stack.pushFirstStackEntry(1,firstMapTabIntent);

		// Initialize intent
		firstMessageTabIntent = new Intent(this, BKMessagesViewActivity.class);
		firstMessageTabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The only root intent given extras here, so setLastScrollY, which writes only into
		// intents that already have extras, can store the messages list position from the first
		// switch on.
		firstMessageTabIntent.putExtra("scrollY", 0);
		messagesTabSpec.setIndicator(this.getString(R.string.Messages),res.getDrawable(R.layout.ic_tab_bkmessagesview));
		messagesTabSpec.setContent(firstMessageTabIntent);
		tabHost.addTab(messagesTabSpec);
		stack.pushFirstStackEntry(2,firstMessageTabIntent);

		// Initialize intent
		firstAllianceTabIntent = new Intent(this, BKAllianceViewActivity.class);
		firstAllianceTabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		allianceTabSpec.setIndicator(this.getString(R.string.Alliance),res.getDrawable(R.layout.ic_tab_bkallianceview));
		allianceTabSpec.setContent(firstAllianceTabIntent);
		tabHost.addTab(allianceTabSpec);
		stack.pushFirstStackEntry(3,firstAllianceTabIntent);

		// Initialize intent
		firstPlayerTabIntent = new Intent(this, BKPlayerViewActivity.class);
		firstPlayerTabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		playerSetupTabSpec.setIndicator(this.getString(R.string.Profile),res.getDrawable(R.layout.ic_tab_bkplayerview));
		playerSetupTabSpec.setContent(firstPlayerTabIntent);
		tabHost.addTab(playerSetupTabSpec);
		stack.pushFirstStackEntry(4,firstPlayerTabIntent);

		// Start on the castle tab
		tabID = castleBuildingsTabSpec.getTag();

		// Each tab button's own click listener is replaced, so the tab host's default switching
		// does not run; setTabContent does the switching and keeps tabID up to date.
		getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{		
				// Tapping the active tab again resets its stack
				if (tabID.equals(castleBuildingsTabSpec.getTag()))
				{
					deleteTabStackContent();
				}
				setTabContent(0, castleBuildingsTabSpec);
			}
		});

		getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{	// Tapping the active tab again resets its stack
				// Tapping the map tab again also clears the selected foreign habitat and marks the
				// castle as selected before the fresh map is shown.
				if (tabID.equals(mapTabSpec.getTag()))
				{
					deleteTabStackContent();
					reinitializeMapValues();
					setTabContent(1, mapTabSpec);
				}
				else
					setTabContent(1, mapTabSpec);
			}
		});

		getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{	
				// Tapping the active tab again resets its stack
				if (tabID.equals(messagesTabSpec.getTag()))
				{
					deleteTabStackContent();
				}

				setTabContent(2, messagesTabSpec);
			}		
		});

		getTabWidget().getChildAt(3).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{	
				// Tapping the active tab again resets its stack
				if (tabID.equals(allianceTabSpec.getTag()))
				{
					deleteTabStackContent();
				}

				setTabContent(3, allianceTabSpec);
			}		
		});

		getTabWidget().getChildAt(4).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{	
				// Tapping the active tab again resets its stack
				if (tabID.equals(playerSetupTabSpec.getTag()))
				{
					deleteTabStackContent();
				}

				setTabContent(4, playerSetupTabSpec);
			}		
		});

		// Config BottomBar -> set background of 2nd and 5th tab
		getTabWidget().getChildAt(1).setBackgroundDrawable(this.getResources().getDrawable(R.drawable.black_gradient));
		getTabWidget().getChildAt(4).setBackgroundDrawable(this.getResources().getDrawable(R.drawable.black_gradient));
	}

	/**
	 * Showing the tab bar clears updateLock, and hiding it sets the lock, which controls whether
	 * showLastView attaches the edited texts.
	 */
	public void makeBottomBarVisible()
	{
		this.getTabWidget().setVisibility(View.VISIBLE);
		updateLock = false;
	}

	public void makeBottomBarInvisible()
	{
		this.getTabWidget().setVisibility(View.GONE);
		updateLock = true;
	}

	/**
	 * Resets the current tab's stack to its root intent. The map tab uses emptyMapTabStack and
	 * sets backToClickedCastle to true; every other tab leaves it false.
	 */
	private void deleteTabStackContent()
	{
		GlobalHelper.backToClickedCastle = false;
		this.stackCleared = true;
		if (!isMapTab()) 
		{
			stack.emptyTabStack(getFirstTabIntent());
		}
		else
		{
			GlobalHelper.backToClickedCastle = true;
			stack.emptyMapTabStack(firstMapTabIntent);
		}		
	}

	/**
	 * Any tag other than castle, messages, alliance or profile gives the map root intent.
	 */
	public Intent getFirstTabIntent()
	{
		return tabID.equals(castleBuildingsTabSpec.getTag())?firstCastleTabIntent:
			   tabID.equals(messagesTabSpec.getTag())?firstMessageTabIntent:
			   tabID.equals(allianceTabSpec.getTag())?firstAllianceTabIntent:
			   tabID.equals(playerSetupTabSpec.getTag())?firstPlayerTabIntent:firstMapTabIntent;
	}

	public boolean isMapTab()
	{
		return tabID.equals(mapTabSpec.getTag());
	}

	private void reinitializeMapValues()
	{				
		castleSelected = true;
		GlobalHelper.selectedForeignHabitat = null;
	}

	/**
	 * Saves the current child's scroll position under "scrollY" in the current tab's top intent,
	 * but only if that intent already has extras. The current activity must be a
	 * BKTabTitleBarActivity because of the cast.
	 */
	public void setLastScrollY()
	{
		Intent curView = stack.getLastStackEntry(getTabHost().getCurrentTab());
		BKTabTitleBarActivity test = (BKTabTitleBarActivity) getCurrentActivity();

		if (curView.getExtras() != null)
		{
			Bundle bundle = new Bundle();
			bundle.putAll(curView.getExtras());
			bundle.putInt("scrollY", test.getCurrentYPosition());
			curView.putExtras(bundle);

			stack.changeLastStackEntry(curView);
		}

	}

	/**
	 * Puts the given position into the top intent's extras without calling changeLastStackEntry,
	 * and, like the other overload, skips intents without extras.
	 */
	public void setLastScrollY(int yPosition)
	{
		Intent curView = stack.getLastStackEntry(getTabHost().getCurrentTab());
		if (curView.getExtras() != null)
		{
			Bundle bundle = new Bundle();
			bundle.putAll(curView.getExtras());
			bundle.putInt("scrollY", yPosition);
			curView.putExtras(bundle);
		}
	}

	/**
	 * The parameter tabID hides the field, so the field is set through this at the end. The scroll
	 * position of the view being left is saved first, unless the stack was just reset, and then
	 * the tab's top intent becomes its content.
	 */
	private void setTabContent(int index, 	TabSpec tabID)
	{
		if (!stackCleared)
		{
			setLastScrollY();
		}

		Intent nextView = stack.getLastStackEntry(index);
		tabID.setContent(nextView);

		// Selecting the tab that is already current does not restart its content through the tab
		// host, so the view is started directly instead.
		if (getTabHost().getCurrentTab() == index)
		{
			this.showActivity(nextView);
		}
		else
		{
			getTabHost().setCurrentTab(index);
		}

		this.tabID = tabID.getTag();
	}

	/**
	 * Makes the given intent the only entry of the map stack and shows it, switching to tab 1 if
	 * another tab is active. The coordinates link uses this with a map centred on the link's
	 * point.
	 */
	public void switchToMapStack(Intent firstTabActivity)
	{

		setCastleSelected(true);
		firstTabActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mapTabSpec.setIndicator(this.getString(R.string.Map),res.getDrawable(R.layout.ic_tab_bkmapview));
		mapTabSpec.setContent(firstTabActivity);
		stack.emptyMapTabStack(firstTabActivity);

		if (!isMapTab()) 
		{
			tabHost.setCurrentTab(1);
			this.tabID = mapTabSpec.getTag();
		}
		else
		{
			this.showActivity(firstTabActivity);
		}
	}

	/*------------------HEADLINE/RESOURCE-BAR---------------------------*/
	public void initTitleBar(String headline, boolean resourceBar) 
	{

		// Child views call this to set up the title bar. With resourceBar false the habitat
		// section loses its click handler, so tapping it opens nothing.
		updateHeaderWidth();
		this.initTitleBar(headline);
		
		if (resourceBar)
		{
			showTitleBarInfo();
		}
		else
		{
			this.getHabitatChooseSection().setOnClickListener(null);
		}; //No habitat/habitat name in title bar
	}

	public void initTitleBarWithLeftButton(String headline, boolean resourceBar, int leftButtonIcon)
	{
		updateHeaderWidth();
		this.initTitleBar(headline);

		if (resourceBar)
		{
			showTitleBarInfo();
		}
		else
		{
			this.getHabitatChooseSection().setOnClickListener(null);
		}; // No habitat/habitat name in title bar

		// A left icon of 0 leaves both buttons hidden, since initTitleBar has already hidden them.
		if (leftButtonIcon != 0) 
		{
			this.showTitleBarButtons(0);
			this.changeIcons(leftButtonIcon, 0);
		}
	}

	/**
	 * Both icons must be nonzero; if either is 0, no title button is shown.
	 */
	public void initTitleBarWithLeftAndRight(String headline, boolean resourceBar, int leftButtonIcon, int rightButtonIcon)
	{
		updateHeaderWidth();
		this.initTitleBar(headline);

		if (resourceBar)
		{
			showTitleBarInfo();
		}
		else
		{
			this.getHabitatChooseSection().setOnClickListener(null);
		}; // No habitat/habitat name in title bar

		if (leftButtonIcon != 0 && rightButtonIcon != 0) 
		{
			this.showTitleBarButtons(2);
			this.changeIcons(leftButtonIcon, rightButtonIcon);
		}
	}

	/**
	 * titleWidth is set to fullWidth first. initTitleBar hides all buttons, so the posted
	 * updateHeaderWidth leaves that value, and the headline spans the whole bar.
	 */
	public void initAllicanceTitleBar(String headline) 
	{

		titleWidth= fullWidth;

		updateHeaderWidth();
		this.initTitleBar(headline);
		this.getHabitatChooseSection().setOnClickListener(null);
		this.modifyTitleBarWidth();
	}

	public void initCastleTitleBar(String headline) 
	{
		this.initTitleBar(headline);
		this.showTitleBarInfo();
		this.showTitleBarButtons(2);
		this.changeIcons(R.drawable.buttonbuidings, R.drawable.buttontroops);
	}

	public void initCastleBuildingsTitleBar(String headline) 
	{
		this.initTitleBar(headline);
		this.showTitleBarInfo();
		this.showTitleBarButtons(2);
		// changeIcons with 0 and 0 sets no image, so both buttons keep the icons they showed
		// before.
		this.changeIcons(0, 0);
	}

	public void initMapTitleBar(String headline)
	{
		this.initTitleBar(headline);
		this.showTitleBarInfo();
		
		// During night defense the right button shows the night icon and is made unclickable;
		// otherwise only the left centering button is shown.
		if (DateTimeUtilities.isAtNightDefense(new Date(System.currentTimeMillis())))
		{
			this.showTitleBarButtons(2);
			this.changeIcons(R.drawable.center_habitat_white, R.drawable.night_icon);
			this.getTitleBarRightButton().setOnClickListener(null);
			this.getTitleBarRightButton().setClickable(false);
		}
		else
		{
			this.showTitleBarButtons(0);
			this.changeIcons(R.drawable.center_habitat_white, 0);
		}
	}

	public void initMessageTitleBar(String headline)
	{
		this.initTitleBar(headline);
		this.getHabitatChooseSection().setOnClickListener(null);
		this.showTitleBarButtons(1);
		this.changeIcons(0, R.drawable.bar_reports);
	}

	public void initRangePositionTitleBar(String headline) 
	{
		this.initTitleBar(headline);

		this.getHabitatChooseSection().setOnClickListener(null);
		this.showTitleBarButtons(0);
		this.changeIcons(R.drawable.barplayer, 0);
	}

	public void initPlayerTitleBar(String headline) {

		titleWidth= fullWidth;
		
		this.updateHeaderWidth();
		this.initTitleBar(headline);
		this.getHabitatChooseSection().setOnClickListener(null);
		this.modifyTitleBarWidth();		
	}

	/**
	 * Base step for every title bar variant: it sets the headline, hides the resources and all
	 * four buttons, and removes all views from the tab content frame.
	 */
	public void initTitleBar(String headline) 
	{
		this.getTitleBarHeadline().setText(headline);
		this.hideTitleBarInfo(); // Habitat, habitat name and resources aren't needed in every view
		this.hideTitleBarButtons(); // Left and/or Right Button are not needed in every view
		this.getTabContent().removeAllViews();
	}

	/**
	 * The headline stays on one line, and text beyond titleWidth is cut off with an ellipsis at
	 * the end.
	 */
	public void modifyTitleBarWidth() 
	{
		this.getTitleBarHeadline().setWidth(titleWidth);
		this.getTitleBarHeadline().setEllipsize(TextUtils.TruncateAt.END);
		this.getTitleBarHeadline().setSingleLine();
	}

	/**
	 * An id of 0 leaves that side untouched. A nonzero id makes that image button visible and
	 * hides its text counterpart through the getter, then the widths are recomputed.
	 */
	public void changeIcons(int leftIconID, int rightIconID)
	{
		textSwitch = false;
		
		if (leftIconID != 0){
			this.getTitleBarLeftButton().setImageResource(leftIconID);
			updateHeaderWidth();
		}
		if (rightIconID != 0){
			this.getTitleBarRightButton().setImageResource(rightIconID);
			updateHeaderWidth();
		}
		modifyTitleBarWidth();
	}
	/**
	 * Scales each icon to the square icon_tabbar_size. Arguments must be BitmapDrawable because of
	 * the cast, and null leaves that button unchanged. Unlike changeIcons, this does not recompute
	 * the widths.
	 */
	public void changeScaledIcons(Drawable leftIconID, Drawable rightIconID){

		textSwitch = false;

		Integer dimensions = this.getResources().getDimensionPixelSize(R.dimen.icon_tabbar_size);
		Bitmap bitmap;
		Drawable d;
		if (leftIconID != null)
		{
			bitmap = ((BitmapDrawable)leftIconID).getBitmap();
			d = new BitmapDrawable(Bitmap.createScaledBitmap(bitmap, dimensions, dimensions, true)); 
			this.getTitleBarLeftButton().setImageDrawable(d);
		}

		if (rightIconID != null)
		{
			bitmap = ((BitmapDrawable)rightIconID).getBitmap();
			d = new BitmapDrawable(Bitmap.createScaledBitmap(bitmap, dimensions, dimensions, true)); 
			this.getTitleBarRightButton().setImageDrawable(d);
		}
	}

	/**
	 * The getter hides the left image button. Setting textSwitch makes the updateHeaderWidth pass
	 * triggered by updateResourceBar measure against the text buttons.
	 */
	public void changeTitleBarLeftButtonText(String text) 
	{
		textSwitch = true;
		
		this.getTitleBarLeftTextButton().setText(text);
		this.getTitleBarLeftTextButton().setSingleLine();
		updateResourceBar();
	}

	public void changeTitleBarRightButtonText(String text) 
	{
		textSwitch = true;
		
		this.getTitleBarRightTextButton().setText(text);
		this.getTitleBarRightTextButton().setSingleLine();
		updateResourceBar();
	}

	/**
	 * Each of these getters changes the title bar: it shows the requested button and hides the
	 * other button on the same side, so merely fetching a button alters the layout.
	 */
	public ImageButton getTitleBarLeftButton() 
	{
		((Button) findViewById(TITLE_BAR_LEFTTEXT_BUTTON)).setVisibility(View.GONE);
		((ImageButton) findViewById(TITLE_BAR_LEFT_BUTTON)).setVisibility(View.VISIBLE);
		return (ImageButton)findViewById(TITLE_BAR_LEFT_BUTTON);
	}

	public ImageButton getTitleBarRightButton() 
	{
		((Button) findViewById(TITLE_BAR_RIGHTTEXT_BUTTON)).setVisibility(View.GONE);
		((ImageButton) findViewById(TITLE_BAR_RIGHT_BUTTON)).setVisibility(View.VISIBLE);
		return (ImageButton)findViewById(TITLE_BAR_RIGHT_BUTTON);
	}

	public Button getTitleBarLeftTextButton() 
	{
		((ImageButton) findViewById(TITLE_BAR_LEFT_BUTTON)).setVisibility(View.GONE);
		((Button) findViewById(TITLE_BAR_LEFTTEXT_BUTTON)).setVisibility(View.VISIBLE);
		return (Button)findViewById(TITLE_BAR_LEFTTEXT_BUTTON);
	}

	public Button getTitleBarRightTextButton() {
		((ImageButton) findViewById(TITLE_BAR_RIGHT_BUTTON)).setVisibility(View.GONE);
		((Button) findViewById(TITLE_BAR_RIGHTTEXT_BUTTON)).setVisibility(View.VISIBLE);
		return (Button)findViewById(TITLE_BAR_RIGHTTEXT_BUTTON);
	}

	private TextView getTitleBarHeadline() 
	{
		return (TextView)findViewById(TITLE_BAR_HEADLINE_ID);
	}	

	private RelativeLayout getHabitatChooseSection() 
	{
		return (RelativeLayout)findViewById(TITLE_BAR_RESBAR_ID);
	}	

	public Point getMapCenterPoint() 
	{
		return mapCenter;
	}

	public void setMapCenterPoint(Point pMapCenter)
	{
		mapCenter = pMapCenter;
	}

	public BKMap getMap() 
	{
		return map;
	}

	public void setMap(BKMap map) 
	{
		this.map = map;
	}

	/**
	 * Stretches the headline horizontally and sets its top margin; hideTitleBarInfo passes 1.7 and
	 * 25, showTitleBarInfo passes 1.0 and 7.
	 */
	private void changeTitleBarLayout(float layoutScaleValue, int shiftUpMargin)
	{
		this.getTitleBarHeadline().setTextScaleX(layoutScaleValue);
		RelativeLayout.LayoutParams paramsss = (RelativeLayout.LayoutParams) getTitleBarHeadline().getLayoutParams();
		paramsss.setMargins(0, shiftUpMargin, 0, 0);
		this.getTitleBarHeadline().setLayoutParams(paramsss);
	}

	/**
	 * Also resets textSwitch, so until a text label is set again the width calculation uses the
	 * image button rules.
	 */
	private void hideTitleBarButtons() {
		this.configureTitleBarButton(TITLE_BAR_LEFT_BUTTON,View.GONE);
		this.configureTitleBarButton(TITLE_BAR_RIGHT_BUTTON,View.GONE);
		this.configureTitleBarButton(TITLE_BAR_RIGHTTEXT_BUTTON,View.GONE);
		this.configureTitleBarButton(TITLE_BAR_LEFTTEXT_BUTTON,View.GONE);
		textSwitch = false;
	}

	/**
	 * Mode 0 shows the left pair, 1 the right pair, 2 all four buttons, and 3 hides all and uses
	 * the full width. The image and text getters later hide the unused button of each pair. Any
	 * other value changes no visibility but still reapplies titleWidth.
	 */
	public void showTitleBarButtons(int i) 
	{
		switch (i)
		{
		case 0:
			this.configureTitleBarButton(TITLE_BAR_LEFT_BUTTON,View.VISIBLE);
			this.configureTitleBarButton(TITLE_BAR_LEFTTEXT_BUTTON,View.VISIBLE);
			titleWidth= headerWidth;	
			break;
		case 1:		
			this.configureTitleBarButton(TITLE_BAR_RIGHT_BUTTON,View.VISIBLE);
			this.configureTitleBarButton(TITLE_BAR_RIGHTTEXT_BUTTON,View.VISIBLE);
			titleWidth= headerWidth;	
			break;
		case 2: 
			this.configureTitleBarButton(TITLE_BAR_RIGHT_BUTTON,View.VISIBLE);
			this.configureTitleBarButton(TITLE_BAR_LEFT_BUTTON,View.VISIBLE);
			this.configureTitleBarButton(TITLE_BAR_RIGHTTEXT_BUTTON,View.VISIBLE);
			this.configureTitleBarButton(TITLE_BAR_LEFTTEXT_BUTTON,View.VISIBLE);
			titleWidth= headerWidth;	
			break;
		case 3:
			hideTitleBarButtons();
			titleWidth= fullWidth;	
			break;
		default:	break;
		}

		modifyTitleBarWidth();
	}

	private void configureTitleBarButton(int viewResourceID,int viewVisibility) 
	{
		this.findViewById(viewResourceID).setVisibility(viewVisibility);																														
	}

	/**
	 * INVISIBLE keeps the icons' and texts' space in the layout, unlike GONE, so the section does
	 * not collapse.
	 */
	private void hideTitleBarInfo() {
		// Hide resource icons
		this.findViewById(TITLE_BAR_WOOD_ICON).setVisibility(android.view.View.INVISIBLE);
		this.findViewById(TITLE_BAR_STONE_ICON).setVisibility(android.view.View.INVISIBLE);				
		this.findViewById(TITLE_BAR_ORE_ICON).setVisibility(android.view.View.INVISIBLE);
		this.findViewById(TITLE_BAR_PEOPLE_ICON).setVisibility(android.view.View.INVISIBLE);

		// Hide resource texts
		this.findViewById(TITLE_BAR_PEOPLE_TEXT).setVisibility(android.view.View.INVISIBLE);
		this.findViewById(TITLE_BAR_ORE_TEXT).setVisibility(android.view.View.INVISIBLE);
		this.findViewById(TITLE_BAR_STONE_TEXT).setVisibility(android.view.View.INVISIBLE);
		this.findViewById(TITLE_BAR_WOOD_TEXT).setVisibility(android.view.View.INVISIBLE);

		// Edit margins
		changeTitleBarLayout(1.7f, 25);	
	}

	private void showTitleBarInfo()
	{
		// Show resource icons
		this.findViewById(TITLE_BAR_WOOD_ICON).setVisibility(android.view.View.VISIBLE);
		this.findViewById(TITLE_BAR_STONE_ICON).setVisibility(android.view.View.VISIBLE);
		this.findViewById(TITLE_BAR_ORE_ICON).setVisibility(android.view.View.VISIBLE);
		this.findViewById(TITLE_BAR_PEOPLE_ICON).setVisibility(android.view.View.VISIBLE);

		// Show resource texts
		this.findViewById(TITLE_BAR_PEOPLE_TEXT).setVisibility(android.view.View.VISIBLE);
		this.findViewById(TITLE_BAR_ORE_TEXT).setVisibility(android.view.View.VISIBLE);
		this.findViewById(TITLE_BAR_STONE_TEXT).setVisibility(android.view.View.VISIBLE);
		this.findViewById(TITLE_BAR_WOOD_TEXT).setVisibility(android.view.View.VISIBLE);
		// Only a shown resource bar reacts to taps, which open the habitat overview.
		this.getHabitatChooseSection().setOnClickListener(this.onHabitatNameClickHandler);

		// Edit margins
		changeTitleBarLayout(1.0f, 7);
		
		if (period>0)
		{
			updateResourceBar();
		}
	}

	private FrameLayout getTabContent()
	{
		FrameLayout tabcontent = (FrameLayout)findViewById(android.R.id.tabcontent);
		return tabcontent;
	}



	/**
	 * Starts the intent through the LocalActivityManager, using the intent's action as the
	 * activity id, and replaces the tab content with the new window's decor view. The started
	 * activity becomes currentContext, and stackCleared is cleared so the next tab switch saves
	 * the scroll position.
	 */
	public void showActivity(Intent intent) 
	{
		this.stackCleared = false;
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		LocalActivityManager l = this.getLocalActivityManager();
		Window w = l.startActivity(intent.getAction(), intent);
		
		this.currentContext = l.getCurrentActivity();
		this.tabHost.getTabContentView().removeAllViews();
		this.tabHost.getTabContentView().addView(w.getDecorView());
	}

	/**
	 * Writes the position under "scrollY" into the current tab's top intent, creating extras if it
	 * has none, and then stores the intent back as the top entry.
	 */
	public void saveScrollPosition(int yPosition)
	{
		Intent nextView = stack.getLastStackEntry(tabHost.getCurrentTab());

		Bundle bundle = nextView.getExtras();
	    
		if (bundle == null)
		{
			bundle = new Bundle();
		}

		bundle.putInt("scrollY", yPosition);
		
		nextView.putExtras(bundle);		
		stack.changeLastStackEntry(nextView);
	}

	/**
	 * The current child must be a BKTabTitleBarActivity because of the cast.
	 */
	public void saveContextScrollPosition()
	{
		LocalActivityManager l = this.getLocalActivityManager();
		
		BKTabTitleBarActivity bkTTBA = (BKTabTitleBarActivity) l.getCurrentActivity();
		saveScrollPosition(bkTTBA.getCurrentYPosition());
	}
	
	/**
	 * Pops the top entry and shows the one beneath it in the current tab; removeLastStackEntry
	 * takes no tab index.
	 */
	public void switchBackToLastView()
	{
		// remove last intent
		stack.removeLastStackEntry();

		// show the now last intent of the current tab
		Intent nextView = stack.getLastStackEntry(tabHost.getCurrentTab());
		this.showActivity(nextView);
	}

	/**
	 * Redraws the current tab's top view; updateSession and onActivityResult call it after new
	 * data arrives or another screen closes.
	 */
	public void showLastView() 
	{
		Intent nextView = stack.getLastStackEntry(tabHost.getCurrentTab());

		if (updateLock)
		{
			Bundle newExtras = nextView.getExtras();
			Bundle extras = new Bundle();
			if (newExtras != null)
			{
				extras.putAll(newExtras);
			}
			extras.putCharSequence("editedText", editedText);
			extras.putCharSequence("additionalEditedText", additionaliEditedText);

			// The texts are attached only when at least one is non-empty, so an untouched form
			// does not change the intent's extras.
			if (!editedText.equals("") || !additionaliEditedText.equals(""))
			{
				nextView.putExtras(extras);
			}
			
		}

		// A unit detail view is never redrawn here: it is popped, and the view under it is shown
		// instead.
		if (nextView.getComponent().getClassName().equals("com.dorrefen.lordsandknights.activities.BKUnitDetailViewActivity"))
		{
			switchBackToLastView();
		}
		else
		{
			if (!this.habitatChange)
			{
				saveContextScrollPosition();
			}
			this.showActivity(nextView);
		}
		
	}
	
	/**
	 * The stored texts stay until the next call; showLastView reads them only while updateLock is
	 * set.
	 */
	public void saveEditedTextsForView(String text, String addText)
	{
		editedText = text;
		additionaliEditedText = addText;
	}

	/**
	 * Compares only the component of the given intent with the current top intent; extras and
	 * action are ignored, and both intents need a component.
	 */
	public boolean isSameView(Intent iv)
	{
		Intent currentView = stack.getLastStackEntry(tabHost.getCurrentTab());
		if (currentView.getComponent().flattenToString().equals(iv.getComponent().flattenToString()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * The preferences screen and the habitat overview both use request code 0. Whatever returns,
	 * habitatChange is cleared first, so the redraw also saves the scroll position as usual.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		this.habitatChange = false;
		this.showLastView(); 		
	}

	/**
	 * Yes is the negative button and runs the listener; No is the positive button and only
	 * cancels.
	 */
	public void showDialog(String msg, DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		.setCancelable(true)
		.setNegativeButton(R.string.Yes, listener)
		.setPositiveButton(R.string.No, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show(); 
	}

	/**
	 * pErrorMessage must be a string resource id. The dialog is built in a runnable on the UI
	 * thread, so the timer and worker threads can call this. It cannot be cancelled; OK clears
	 * error and then either ends the process or only dismisses, depending on logout.
	 */
	public void showErrorDialog(final int pErrorMessage)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(BKGameUIActivity.this);
				String msg = getResources().getString(pErrorMessage);
				String title = getString(R.string.Error);
				builder.setMessage(msg)
				.setCancelable(false)
				.setTitle(title)
				.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						error=false;
						if (logout) 
						{
							finish();
							android.os.Process.killProcess(android.os.Process.myPid());

						}
						else {
							dialog.dismiss();
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show(); 
			}
		});
	}

	private View.OnClickListener onHabitatNameClickHandler = new View.OnClickListener() 
	{
		// habitatChange is set before the overview starts, so showLastView calls while the
		// overview is open skip the scroll save; the loading dialog is dismissed and the current
		// scroll position stored first.
		public void onClick(View v) 
		{
			habitatChange = true;
			destroyLoadingScreen();
			setLastScrollY();
			Intent iv = new Intent(BKGameUIActivity.this, BKHabitatOverview.class);
			startActivityForResult(iv, 0);
		}
	};

	/**
	 * Turns the throwable into a message resource id and shows it without changing logout or
	 * error.
	 */
	public void showExceptionDialog(Exception exception, String className)
	{
		int pErrorMessage = this.getExceptionHandler().getErrorMessage(exception,className);
		showErrorDialog(pErrorMessage);
	}


	public void showExceptionDialog(Error error, String className)
	{
		int pErrorMessage = this.getExceptionHandler().getErrorMessage(error,className);
		showErrorDialog(pErrorMessage);
	}

	/**
	 * Returns a new handler on every call.
	 */
	public ExceptionHandler getExceptionHandler()
	{
		return new ExceptionHandler();
	}

	/**
	 * Only an exception whose class is exactly JSONException keeps the app running after the
	 * dialog; any other class, including subclasses, sets logout. The error flag blocks loading
	 * dialogs until the dialog is confirmed.
	 */
	public void setHanlerMessage(Handler handler, Exception exception, String handlerMessageKey2) 
	{
		error = true;
		int message = this.getExceptionHandler().getErrorMessage(exception,TAG);
		if (exception.getClass().equals(JSONException.class)) {
			this.logout=false;
		}
		else
		{
			logout=true;
		}
		handler.sendMessage(this.getMessage(handlerMessageKey2, message));
	}

	/**
	 * Every Error sets logout, so confirming its dialog always ends the process.
	 */
	public void setHanlerMessage(Handler handler, Error error, String handlerMessageKey2) 
	{
		this.error = true;
		int message = this.getExceptionHandler().getErrorMessage(error,TAG);
		logout=true;
		handler.sendMessage(this.getMessage(handlerMessageKey2, message));
	}

	/**
	 * Builds a Message whose data bundle holds one int under the given key.
	 */
	public Message getMessage(String key, int value) 
	{
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt(key, value);
		msg.setData(bundle);
		return msg;
	}

	/**
	 * Asks whether to start over when no castle is left; only OK contacts the server.
	 */
	public void createNewHabitat() 
	{
		// The builder uses this top-level activity as its context.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String title = this.getResources().getString(R.string.No_habitats);
		String msg = this.getResources().getString(R.string.You_have_no_castle_left_Do_you_want_to_start_anew);
		builder.setMessage(msg)
		.setCancelable(false)
		.setTitle(title)
		.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() 
		{
			public void onClick(final DialogInterface dialog, int id) 
			{
				new Thread(new Runnable()
				{
					public void run()
					{
						try 
						{
							// This server call runs on a background thread started by the click handler,
							// and the dialog closes only if it succeeds.
							ConnectionManager.createNewHabitat(BKServerSession.player.getId());
							dialog.dismiss();

						}
						catch (MalformedURLException e)
						{
							// Each failure leaves the question dialog open and shows an error
							// dialog; showErrorDialog posts to the UI thread, so calling it from
							// this worker thread is allowed.
							int message = getExceptionHandler().getErrorMessage(e,TAG);
							showErrorDialog(message);
						}
						catch (IOException e)
						{
							int message = getExceptionHandler().getErrorMessage(e,TAG);
							showErrorDialog(message);
						}
						catch (JSONException e)
						{
							int message = getExceptionHandler().getErrorMessage(e,TAG);
							showErrorDialog(message);
						}
						catch (NoConnectionToServerException e)
						{
							int message = getExceptionHandler().getErrorMessage(e,TAG);
							showErrorDialog(message);
						}
						catch (SessionTimeOutException e)
						{
							int message = getExceptionHandler().getErrorMessage(e,TAG);
							showErrorDialog(message);
						}
						catch (InternalErrorException e)
						{
							int message = getExceptionHandler().getErrorMessage(e,TAG);
							showErrorDialog(message);
						}
						catch (InvalidLoginException e)
						{
							int message = getExceptionHandler().getErrorMessage(e,TAG);
							showErrorDialog(message);
						} 
						catch (LostAllHabitatException e)
						{
							int message = getExceptionHandler().getErrorMessage(e,TAG);
							showErrorDialog(message);
						}
						catch (Exception e)
						{
							int message = getExceptionHandler().getErrorMessage(e,TAG);
							showErrorDialog(message);
						}
						catch (Error e)
						{
							int message = getExceptionHandler().getErrorMessage(e,TAG);
							showErrorDialog(message);
						}
					}
				}).start();
			}
		})
		.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show(); 
	}

	public boolean isCastleSelected() 
	{
		return castleSelected;
	}

	public void setCastleSelected(boolean castleSelected) 
	{
		this.castleSelected = castleSelected;
	}


	/**
	 * On every tick, scans every own habitat's internal and external unit lists and passes units
	 * with battle type 2 to setBattleCounter; a missing player, habitat map or list is skipped.
	 */
	private void checkAttackingHabitUnitArraysForCurrentUser()
	{

		BKServerPlayer currentPlayer =  BKServerSession.player;
		if (currentPlayer != null) 
		{
			if (currentPlayer.getHabitatDictionary() != null && currentPlayer.getHabitatDictionary().size() > 0) 
			{
				Collection<BKServerHabitat> habitatDic = currentPlayer.getHabitatDictionary().values();
				for (BKServerHabitat playerHabitat : habitatDic)
				{
					List<BKServerHabitatUnit> habitatUnits = playerHabitat.getHabitatUnitArray();
					if (habitatUnits != null && habitatUnits.size() > 0) 
					{
						for (BKServerHabitatUnit habitatUnit : habitatUnits) 
						{
							if (habitatUnit.getBattleType() == 2) 
							{
								setBattleCounter(habitatUnit);
							}
						}
					}

					habitatUnits = playerHabitat.getExternalHabitatUnitArray();
					if (habitatUnits != null && habitatUnits.size() > 0) 
					{
						for (BKServerHabitatUnit habitatUnit : habitatUnits) 
						{
							if (habitatUnit.getBattleType() == 2) 
							{
								setBattleCounter(habitatUnit);
							}
						}
					}
				}
			}
		}
	}	

	/**
	 * The first call for a habitat computes the time left until battleDate and stores the arrival
	 * time on the habitat; later calls measure against that stored finish time. Example: a battle
	 * 90 s away gives 90000 now and about 89000 one tick later.
	 */
	private long getMillisecond(BKServerHabitat exHabitat, Date battleDate)
	{
		long result;
		if (exHabitat.hasCalculateFinishTime()) 
		{
			result = exHabitat.getFinishTime().getTime() - System.currentTimeMillis();
		}
		else
		{
			result = DateTimeUtilities.getDeltaTimeMillisLeft(battleDate);
			exHabitat.setFinishTime(DateTimeUtilities.getArrivalTime(result));
		} 

		return result;
	}

	/**
	 * Set once the timer thread has a prepared Looper.
	 */
	private boolean calledLooperForBattleTimer;


	/**
	 * Prepares a Looper on the calling thread at most once per activity, since Looper.prepare
	 * throws when the thread already has one; updateBattles calls it on the timer thread before
	 * sending a notification.
	 */
	private void checkLooperPrepareCall() 
	{
		if (!calledLooperForBattleTimer) 
		{
			Looper.prepare();
			calledLooperForBattleTimer = true;
		}
	}

	/**
	 * Queues a unit when its habitat's next battle date is still ahead and its round counter reads
	 * -1. Example: 89500 ms left become 89 seconds after the cast; anything under 1000 ms gives 0
	 * and is not queued.
	 */
	public void setBattleCounter(final BKServerHabitatUnit habitatUnit) 
	{
		BKServerHabitat exHabitat = habitatUnit.getHabitat();
		Date nextBattleDate = exHabitat.getNextBattleDate();
		if (nextBattleDate != null)
		{
			int secondsLeft = (int)(this.getMillisecond(exHabitat, nextBattleDate) * 0.001);
			if (secondsLeft > 0)
			{
				if (habitatUnit.getBattleRoundCounter() == -1)
				{
					habitatUnit.setSecondsToNextBattle(secondsLeft);
					battleUpdates.add(habitatUnit);
				}
			}
		}		
	}
	
	/**
	 * On each tick, counts down every queued unit whose counter is above 0. A unit whose round has
	 * finished requests a session update, gets -1 seconds, leaves the queue and triggers an
	 * immediate notification.
	 */
	private void updateBattles()
	{
		if (battleUpdates.size() > 0)
		{
			for (int i =0 ; i< battleUpdates.size(); i++)
			{
				BKServerHabitatUnit habitatUnit = battleUpdates.get(i);
				BKServerHabitat exHabitat = habitatUnit.getHabitat();
				
				if (habitatUnit.getBattleRoundCounter() > 0)
				{
					habitatUnit.decreaseCounter();
				}
				if (habitatUnit.isBattleRoundFinished())
				{
					addUpdateRequest();
					habitatUnit.setSecondsToNextBattle(-1);
					battleUpdates.remove(i);
					
					checkLooperPrepareCall();
					sendBattleNotification(this, exHabitat.getName(), exHabitat.getId(), 0);
				}
			}
		}
	}


	/**
	 * Does nothing unless the "battle_beaten" preference key is present. All notifications share
	 * request code 0 with FLAG_UPDATE_CURRENT, so a newer battle replaces the extras of a pending
	 * one. Setting the alarm again for the same PendingIntent replaces the earlier alarm, which
	 * fires at now plus delay.
	 */
	private void sendBattleNotification(Context context, String name, int exHabitatID, long delay)
	{
		// set alarm on for given time
		boolean registered = PreferencesHelper.checkForKey(context,"battle_beaten");

		if (registered)
		{
			String aMessage = this.getResources().getString(R.string.Next_battle_ps, name);
			String aHeader = this.getResources().getString(R.string.Battle_fought);

			Intent intent = new Intent(this, LocalNotificationReceiver.class);
			intent.putExtra("local_notification_header", aHeader);
			intent.putExtra("local_notification_message", aMessage);
			intent.putExtra("local_notification_id", exHabitatID);
			
			AlarmManager am=(AlarmManager) getSystemService(Activity.ALARM_SERVICE);
			PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			am.set(0x0, System.currentTimeMillis()+delay, sender);
		}
	}

	/**
	 * Height of the title bar row cached in onResume, not remeasured on each call.
	 */
	public int getTitleBarHeight()
	{
		return titleBarHeight;
	}

	public int getBottomBarHeight() 
	{
		return bottomBarHeight;
	}

	/**
	 * Resets the keep-alive counter, so an explicit load postpones the periodic update. A new
	 * indeterminate dialog is shown on the UI thread only when none is showing and no error is
	 * pending.
	 */
	public void showLoadingScreen(final Context context, final CharSequence text)
	{
		this.currentContext = context;
		GlobalHelper.timeForSessionUpdate=0;
		if ((pd == null || !pd.isShowing()) && !error)
		{
			this.runOnUiThread(new Runnable() {
				public void run() {
					pd = ProgressDialog.show(context, "", text, true);	
				}
			});
		}
	}

	/**
	 * Default loading message, read from resources in onCreate.
	 */
	public CharSequence loadViewText;
	
	/**
	 * Same as the overload above, with loadViewText as the message.
	 */
	public void showLoadingScreen(final Context context)
	{
		this.currentContext = context;
		GlobalHelper.timeForSessionUpdate=0;
		if ((pd == null || !pd.isShowing()) && !error)
		{
			this.runOnUiThread(new Runnable() {
				public void run() {
					pd = ProgressDialog.show(context, "", loadViewText, true);	
				}
			});
		}
	}


	/**
	 * Changes the message of a showing loading dialog to loadingString; it does nothing when no
	 * dialog is showing.
	 */
	public void setLoadFromServerText() 
	{
		if (pd !=null && pd.isShowing()) 
		{
			this.runOnUiThread(new Runnable() {
				public void run() {
					pd.setMessage(loadingString);
				}
			});

		}
	}

	/**
	 * Dismisses the dialog on the UI thread; pd keeps the old dialog, so later checks see that it
	 * is no longer showing.
	 */
	public void destroyLoadingScreen()
	{

		if (pd != null && pd.isShowing())
		{
			this.runOnUiThread(new Runnable() {
				public void run() {
					pd.dismiss();
				}
			});
		}
	}

	public ProgressDialog getProgressDialog() 
	{
		return pd;
	}

	/**
	 * updateSession calls this before its server call.
	 */
	public void resetNumberOfUpdates() 
	{
		this.numberOfUpdates=0;
	}

	public void addUpdateRequest() 
	{
		this.numberOfUpdates++;
	}

	/**
	 * Measures linearLayout1 on each call, unlike getTitleBarHeight, which returns linearLayout2's
	 * height cached in onResume.
	 */
	public int getTopBarHeight() 
	{
		return ((LinearLayout)findViewById(R.id.linearLayout1)).getMeasuredHeight();
	}
}
