/*
 * Runs the app's start screen. On creation it derives device login data from the Wi-Fi MAC
 * address, reads any saved credentials, and downloads the world list on a background thread, then
 * picks a world and shows it on the world chooser button. Tapping the background connects to the
 * chosen world on another thread. A Handler message carrying result 0 then opens the game, offers
 * a new castle, or starts a chain of numbered dialogs built in onCreateDialog. Most state lives in
 * static fields of LoginHelper and GlobalHelper, so call order matters: credentials are checked
 * against the MAC generated just before, and saved credentials overwrite the generated login.
 * Worker-thread failures return to the UI thread through showError, which cancels the progress
 * dialog and shows a message that may finish the activity.
 */
package com.dorrefen.lordsandknights.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ActionManager;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.MessageDigestHelper;
import com.dorrefen.lordsandknights.activities.subactivities.EnterNicknameActivity;
import com.dorrefen.lordsandknights.activities.subactivities.LoginDataActivity;
import com.dorrefen.lordsandknights.activities.subactivities.PreferencesActivity;
import com.dorrefen.lordsandknights.activities.subactivities.WorldSelectorActivity;
import com.dorrefen.lordsandknights.avtivities.exception.ExceptionHandler;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.LostAllHabitatException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.global.Worlds;
import com.dorrefen.lordsandknights.global.Worlds.World;
import com.dorrefen.lordsandknights.globals.LoginHelper;
import com.dorrefen.lordsandknights.helper.ErrorHelper;
import com.dorrefen.lordsandknights.helper.PreferencesHelper;
import com.dorrefen.lordsandknights.model.BKServerSession;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Stores itself in the static mContext during onCreate, so getContext returns this activity to any
 * caller until another instance replaces it.
 */
public class StartScreenActivity extends Activity
{
	/** The tag for this activity */
	private static final String LOG = StartScreenActivity.class.getSimpleName();
	/** Context object */
	private static Context mContext;
	/** Request code to ask for a choosed world */
	private static final int ASK_WORLD_CHOOSER = 1000;
	/** Request code to ask for login data */
	private static final int ASK_LOGIN_DATA = 2000;
	
	/** Dialog ids */
	static final int ARE_YOU_ALLREADY_PLAYING_ON_AN_OTHER_DEVICE = 10;
	/**
	 * Each id goes to showDialog and is mapped to a builder in onCreateDialog. Android caches the
	 * created dialog per id, so callers use removeDialog first when the text must be rebuilt.
	 */
	static final int DID_YOU_ALLREADY_ENTERD_YOUR_EMAIL_AND_PASSWORD_ON_AN_OTHER_DEVICE = 11;
	static final int DO_YOU_WANT_TO_START_A_NEW_GAME_ON_WORLD = 12;
	static final int PLEASE_ENTER_DATA_ON_OTHER_DEVICE = 13;
	static final int THIS_DEVICE_DOES_NOT_SUPPORT_DEVICE_ACCOUNTS = 14;
	static final int NO_CONNECTION_TO_SERVER = 15;
	static final int CREATE_NEW_CASTLE_FOR_PLAYER = 16;
	
	/** The login data button*/
	private ImageButton	_loginDataBtn;
	
	/** The preferences button */
	private ImageButton	_preferencesBtn;
	/** The world chooser button */
	private Button	_worldChooserBtn;
	/** The background*/
	private ImageView _background;
	/** The progress dialog while world form server are loading, waiting for server connection 
	 * Saving game state */
	private ProgressDialog dialog;
	/** The handler for the thread for merging the thread state */
	private Handler handler;
	/** Key for Bundle in handler Message */
	private String handlerMessageKey = "result";
	/**List with all worlds, with the same language as the language of the device*/
	private List<World> languageWorlds = new ArrayList<World>();
	/**Alert builder for yes or no dialog*/
	private AlertDialog.Builder builder;
	/**True if the developer world setting is enabled*/
	private boolean _devWorld;
	
	/**
	 * Order worlds by id
	 */
	final Comparator<World> ORDER_BY_ID = new Comparator<World>() 
	{  
        // Sorts worlds by ascending id: for ids 7 and 3, 7.compareTo(3) is positive, so world 3
        // comes first.
        public int compare(World world1, World world2)
        {  
        	Integer id1 = world1.getId();  
            Integer id2 = world2.getId();
            return id1.compareTo(id2);
        }  
    };  
    
    /**
     * Defines what to do if login data button was clicked
     */
    private View.OnClickListener loginDataClickHandler = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			showLoginDataScreen();		
		}
	};
	
	/**
	 * Defines what to do if world chooser button was clicked
	 */
	private View.OnClickListener worldChooserClickHandler = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			showWorldSelectorScreen();		
		}
	};
	
	/**
	 * Defines what to do if preferences button was clicked
	 */
	private View.OnClickListener preferencesClickHandler = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			showPreferencesScreen();
		}
	};
	/**
	 * Defines what to do if user clicked on the background
	 */
	private View.OnClickListener backgroundClickHandler = new View.OnClickListener() 
	{
		// Connects to the chosen world without blocking the UI. The worker thread does the network
		// call, and the handler below decides which screen or dialog follows.
		public void onClick(View v) 
		{
			// Stored in the shared dialog field, which loadWorlds and showInfo also use. Whichever
			// call ran last owns the reference that later dismiss and cancel calls act on.
			dialog = ProgressDialog.show(StartScreenActivity.this, "", 
	        		StartScreenActivity.this.getResources().getString(R.string.Loading)
	        		, true);
			
			// Created on the UI thread, so handleMessage runs there. It replaces the handler
			// loadWorlds assigned, and both read the value under handlerMessageKey.
			handler = new Handler()
	        {
	            @Override
	            public void handleMessage(Message msg)
	            {
	            	dialog.dismiss();
	            	
	        		// The worker threads here post only 0. Any other value would be read by
	        		// showErrorDialog as a string resource id.
	        		int result = msg.getData().getInt(handlerMessageKey);
	        		if(result == 0)
	            	{
	            		// The four tests cover every combination of the two checks, so exactly one
	            		// branch runs for a given state. The worker posts a message only when both
	            		// checks held, so this first branch is the usual one.
	            		if(isUserKnownOnWorld() && wasConnectedEarlier())
	            		{
	            			// A null or empty habitat dictionary counts as having no castle, so
	            			// the create-castle prompt appears instead of the game.
	            			if(BKServerSession.player.getHabitatDictionary() != null && BKServerSession.player.getHabitatDictionary().size() > 0)
	            			{
		            			haveFunAndPlay();
	            			}
	            			else
	            			{
	            				// Discards any cached instance so onCreateDialog builds the dialog
	            				// again rather than reusing an earlier one.
	            				removeDialog(StartScreenActivity.CREATE_NEW_CASTLE_FOR_PLAYER);
	            				showDialog(StartScreenActivity.CREATE_NEW_CASTLE_FOR_PLAYER);
	            			}
	            		}
	            		if(!isUserKnownOnWorld() && wasConnectedEarlier())
	            		{
	            			// Rebuilding matters here because the dialog text embeds
	            			// LoginHelper.choosedWorld's name, which may have changed since it was
	            			// last shown.
	            			removeDialog(StartScreenActivity.DO_YOU_WANT_TO_START_A_NEW_GAME_ON_WORLD);
	            			showDialog(StartScreenActivity.DO_YOU_WANT_TO_START_A_NEW_GAME_ON_WORLD);
	            		}
	            		if(isUserKnownOnWorld() && !wasConnectedEarlier())
	            		{
	            			showDialog(ARE_YOU_ALLREADY_PLAYING_ON_AN_OTHER_DEVICE);
	            		}
	            		if(!isUserKnownOnWorld() && !wasConnectedEarlier())
	            		{
	            			showDialog(ARE_YOU_ALLREADY_PLAYING_ON_AN_OTHER_DEVICE);
	            		}
	            	}
	            	else
	            	{
	            		//error state
	            		showErrorDialog(result, false);
	            	}
	            }
	        };
	        
			// All server I/O runs here, off the UI thread. Results return either as a handler
			// message or through runOnUiThread.
			Thread connect = new Thread()
	        {
	            @Override
	            public void run()
	            {
	            	try 
	            	{
	            		// Connects only if the chosen world is among the login-connected worlds
	            		// and the user has a device account or saved credentials. Everyone else is
	            		// offered a new game on the chosen world.
	            		if(isUserKnownOnWorld() && wasConnectedEarlier())
	            		{
	            			connectRequest();
	            			runOnUiThread(new Runnable()
	            			{
	            				public void run()
	            				{
	            					handler.sendMessage(getMessage(handlerMessageKey, 0));
	            					
	            				}
	            			});
	            		}
	            		else
		            	{
		            		runOnUiThread(new Runnable()
		            		{
		            			public void run()
		            			{
		            				// The handler normally dismisses the progress dialog, but it
		            				// is never messaged on this path, so the dialog is dismissed
		            				// here.
		            				dialog.dismiss();
		            				showStartNewWorldDialog();
		            			}
		            		});
		            	}
	            	} 
	            	catch (MalformedURLException e) 
	            	{
	            		// Known network, protocol and login errors pass finishApp false, so the
	            		// error dialog only closes and the user can tap again.
	            		showError(LOG, e, dialog, false);
	            	} 
	            	catch (JSONException e) 
	            	{
	            		showError(LOG, e, dialog, false);
	            	} 
	            	catch (IOException e) 
	            	{
	            		showError(LOG, e, dialog, false);
	            	} 
	            	catch (NoConnectionToServerException e)
	            	{
	            		showError(LOG, e, dialog, false);
	            	} 
	            	catch (SessionTimeOutException e) 
	            	{
	            		showError(LOG, e, dialog, false);
	            	} 
	            	catch (InternalErrorException e) 
	            	{
	            		showError(LOG, e, dialog, false);
	            	} 
	            	catch (InvalidLoginException e) 
	            	{
	            		showError(LOG, e, dialog, false);
	            	} 
	            	catch (Exception e)
	            	{
	            		// Any other Exception or Error passes finishApp true, so pressing OK
	            		// finishes the activity.
	            		showError(LOG, e, dialog, true);
	            	}
	            	catch (Error e)
	            	{
	            		showError(LOG, e, dialog, true);
	            	}
	            	
	            }
	        };
	        connect.start();
		}
	};
	
	/**
	 * Defines what to do when app should close
	 */
	private DialogInterface.OnClickListener cancelAppListener = new DialogInterface.OnClickListener() 
	{
		
		public void onClick(DialogInterface dialog, int which) 
		{
			// Sets the global flag before finishing. closeApp, called from onCreate, onStart and
			// onResume, then kills the process if this activity is shown again while the flag is
			// set.
			GlobalHelper.closeApp = true;
			finish();
		}
	};
	
	/**
	 * Defines all dialog responses
	 */
	 @Override
	 protected Dialog onCreateDialog(int id) 
	 {
		 // Stays null for an unknown id, and for the new-game id when no world is chosen.
		 // showDialog then shows nothing.
		 Dialog dialog = null;
		 // The builder field is replaced on every call, so each case starts from a fresh builder.
		 builder = new AlertDialog.Builder(this);
		 switch(id)
		 {
			//User is on an other device known 
			case ARE_YOU_ALLREADY_PLAYING_ON_AN_OTHER_DEVICE:
				builder.setTitle(R.string.Existing_Account);
				String message = getResources().getString(R.string.Are_you_already_playing_Lords__Knights_on_another_device);
				builder.setMessage(message)
				       .setCancelable(false)
				       .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() 
				       {
				           public void onClick(DialogInterface dialog, int id) 
				           {
				        	   // Yes leads to the next question in the chain. No, below, takes the
				        	   // new-player route.
				        	   showDialog(StartScreenActivity.DID_YOU_ALLREADY_ENTERD_YOUR_EMAIL_AND_PASSWORD_ON_AN_OTHER_DEVICE);
				           } 
				       })
				       .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() 
				       {
				           public void onClick(DialogInterface dialog, int id)
				           {
				        	   // Rebuilds languageWorlds from the current server list. With more
				        	   // than one matching world a default is selected; with zero or
				        	   // exactly one, the world selector opens instead.
				        	   StartScreenActivity.this.getAllWorldsWithTheSameLanguageAsOnDevice();
				        	   if(languageWorlds.size() > 1)
				        	   {
				        		   selectAppropriateWorld();
				        	   }
				        	   else
				        	   {
				        		   showWorldSelectorScreen();
				        	   }
				        	   // Runs at once, before any selector result arrives, so the question
				        	   // names whatever world is already in LoginHelper.choosedWorld.
				        	   // Because removeDialog is not called first, a cached instance with
				        	   // older text is reused.
				        	   showDialog(StartScreenActivity.DO_YOU_WANT_TO_START_A_NEW_GAME_ON_WORLD);
				           }
				       });
				dialog = builder.create();
			break;
			//User was on an other device on this or an other world
			case DID_YOU_ALLREADY_ENTERD_YOUR_EMAIL_AND_PASSWORD_ON_AN_OTHER_DEVICE:
				builder.setTitle(R.string.Existing_Account);
				builder.setMessage(R.string.Did_you_already_entered_your_email_address_and_password_on_your_other_device)
				       .setCancelable(false)
				       .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() 
				       {
				           public void onClick(DialogInterface dialog, int id) 
				           {
				               // Opens the login screen. Its OK result makes onActivityResult
				               // reset the world cache and reload worlds.
				               showLoginDataScreen();
				           } 
				       })
				       .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() 
				       {
				           public void onClick(DialogInterface dialog, int id)
				           {
				        	  // Directs the user to enter data on the other device first. That
				        	  // dialog's OK then opens the login screen as well.
				        	  showDialog(PLEASE_ENTER_DATA_ON_OTHER_DEVICE);
				           }
				       });
				dialog = builder.create();
			break;
			//Is user playing on an other world
			case DO_YOU_WANT_TO_START_A_NEW_GAME_ON_WORLD:
				// Without a chosen world there is no name for the message, so no dialog is created
				// for this id.
				if(LoginHelper.choosedWorld != null)
				{
					builder.setTitle(R.string.New_World);
					String message1 = String.format(getResources().getString(R.string.Do_you_want_to_start_a_new_game_on_server_ps), LoginHelper.choosedWorld.getName());
					builder.setMessage(message1)
					       .setCancelable(false)
					       .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() 
					       {
					           public void onClick(DialogInterface dialog, int id) 
					           {
					        	   // Opens the nickname screen with request code 0, which
					        	   // onActivityResult ignores.
					        	   showEnterNicknameScreen();
					           } 
					       })
					       .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() 
					       {
					           public void onClick(DialogInterface dialog, int id)
					           {
					        	   dialog.cancel();
					           }
					       });
					dialog = builder.create();
				}
			break;
			case PLEASE_ENTER_DATA_ON_OTHER_DEVICE:
				builder.setTitle(R.string.Enter_Data);
				builder.setMessage(R.string.Please_enter_your_email_address_and_a_password_on_the_other_device)
				       .setCancelable(false)
				       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
				       {
				           public void onClick(DialogInterface dialog, int id) 
				           {
				               showLoginDataScreen();
				           } 
				       });
				dialog = builder.create();
			break;
			case THIS_DEVICE_DOES_NOT_SUPPORT_DEVICE_ACCOUNTS:
				// Reached from receiveMacAddressAndGeneratePassword when no MAC address exists
				// outside developer mode. OK sends the user to enter login data by hand.
				builder.setTitle(R.string.no_mac_address);
				builder.setMessage(R.string.no_mac_address_text)
				       .setCancelable(false)
				       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
				       {
				           public void onClick(DialogInterface dialog, int id) 
				           {
				               showLoginDataScreen();
				           } 
				       });
				dialog = builder.create();
			break;
			case NO_CONNECTION_TO_SERVER:
				builder.setTitle(R.string.no_connection_to_server);
				builder.setMessage(R.string.no_connection_to_server_text)
				       .setCancelable(false)
				       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
				       {
				           public void onClick(DialogInterface dialog, int id) 
				           {
				               // OK retries the download. loadWorlds opens a new progress dialog
				               // and installs a new handler.
				               loadWorlds();
				           } 
				       });
				dialog = builder.create();
			break;
			
			case CREATE_NEW_CASTLE_FOR_PLAYER:
				builder.setTitle(R.string.No_habitats);
				builder.setMessage(R.string.You_have_no_castle_left_Do_you_want_to_start_anew)
				       .setCancelable(false)
				       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
				       {
				           public void onClick(DialogInterface dialog, int id) 
				           {
				        	   // Dismisses the prompt before the habitat request starts on its own
				        	   // thread.
				        	   dialog.dismiss();
				        	   createNewHabiatForPlayer();
				           } 
				       })
				       .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() 
				       {
				           public void onClick(DialogInterface dialog, int id) 
				           {
				        	   dialog.dismiss();
				           }
				       });
				dialog = builder.create();
				break;
		 }
		 return dialog;
	 }
	 
	 /**
	  * Called when the activity is first created.
	  */
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // Checks for a pending close request first, so the process is killed before any setup work
        // or network request starts.
        closeApp();
        // Must be set before the getContext calls below and in onResume, which read this static
        // field.
        StartScreenActivity.mContext = this;
        // Keeps the screen on by default; onResume later adds or clears this flag from
        // PreferencesHelper.windowLocking.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActionManager.initializeActionTable();
        setContentView(R.layout.start_screen);
        init();
        // Order matters. The MAC-derived login is generated first, generateDeviceLoginData copies
        // it into LoginHelper, and checkForLoginCredentials then overwrites login and password if
        // custom credentials were saved.
        receiveMacAddressAndGeneratePassword();
        generateDeviceLoginData();
        checkForLoginCredentials();
        // Passes the stored "autoLock" preference to PreferencesHelper as the lock-screen setting.
        PreferencesHelper.setLockScreenProperty(PreferencesHelper.checkForKey
        		(getApplicationContext(), "autoLock"));
        initVersion();
        // Starts the asynchronous world download after the login data is set up. World selection
        // happens later in the handler.
        loadWorlds();
        // Remembers the devWorld preference as it was at startup, so onResume can tell whether it
        // changed in the preferences screen.
        _devWorld = PreferencesHelper.checkForKey(getContext(), "devWorld");
        GlobalHelper.devWorldChoosed = _devWorld;
    }
    
	@Override
	protected void onStart() 
	{
		super.onStart();
		// Also checked on start, so returning to this activity after a close was requested ends
		// the process.
		closeApp();
	}
    
	/**
	 * This method is called if the activity comes back from other activity.
	 */
    @Override
	protected void onResume() 
    {
    	super.onResume();
    	closeApp();
    	initVersion();
		// If devWorld changed while another screen was open, worlds are reloaded and the cached
		// flag is flipped. Flipping a boolean that differs from the preference makes it equal to
		// the preference again.
		if(_devWorld != PreferencesHelper.checkForKey(getContext(), "devWorld"))
		{
			loadWorlds();
			_devWorld = !_devWorld;
		}
    	// Applies the window-locking preference each time the activity resumes, overriding the
    	// flag set in onCreate.
    	if(PreferencesHelper.windowLocking)
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	else
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    		
	}

	/**
     * Read the version from manifest file and
     * load it to the UI.
     */
    public void initVersion()
    {
    	TextView _version = (TextView) findViewById(R.id.version_text);
	    // Shown in place of the version name when the package lookup fails.
	    String version = "#version error";
	    try
	    {
	    	version = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA ).versionName;
	    }
	    catch (PackageManager.NameNotFoundException e)
	    {
	    	e.printStackTrace();
	    }
	    _version.setText(version);
    }

	/**
     * Called when the back button is pressed. Asks the user
     * whether the app should be closed.
     */
    @Override
    public final void onBackPressed()
    {   
    	// Asks before closing. Only the Yes button, through cancelAppListener, sets the close flag
    	// and finishes.
    	showInfo(getResources().getString(R.string.cancel_app_msg), cancelAppListener);
    }
    
    /**
     * Called when the menu button is pressed. In that case skip 
     * the menu overview and directly show the preference activity.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {   
    	// Opens preferences whenever the options menu is prepared, so pressing the menu key leads
    	// straight to that screen.
    	showPreferencesScreen();
    	
    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {    	
    	super.onDestroy();
    	// Detaches drawables from the layout tree and then kills the process, so destroying this
    	// activity ends the whole app.
    	unbind(findViewById(R.id.LinearLayout01));
    	android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    /**
     * Finishes the activity and kills the process if closing the app was requested
     */
    private void closeApp()
    {
    	if(GlobalHelper.closeApp)
    	{
    		GlobalHelper.closeApp = false;
    		// Runs pending finalizers, then finishes and kills the process. The flag is reset
    		// first, so the request is consumed even though the process ends.
    		System.runFinalization();
    		finish();
            android.os.Process.killProcess(android.os.Process.myPid());
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // The world selector returns the picked World under the extra key "choosedWorld". It
        // becomes the chosen world and the button label.
        if (resultCode == Activity.RESULT_OK && requestCode == ASK_WORLD_CHOOSER) 
        {
            World w = (World) data.getExtras().get("choosedWorld");
            setChoosedWorldAndButton(w);
        }
        
        if (resultCode == Activity.RESULT_OK && requestCode == ASK_LOGIN_DATA) 
        {
            // After login data is accepted, the world cache is replaced with an empty Worlds and
            // reloaded so the lists match the new login.
            GlobalHelper.serverWorlds = new Worlds();
            loadWorlds();
        }
    }
    
    /**
     * Returns the context of this activity.
     * @return Context of this activity
     */
    public static Context getContext()
    {
        // Null until onCreate has run. Afterwards it refers to the latest instance of this
        // activity.
        return mContext;
    }   
    
    /**
	 * This method start the loading of the worlds from the server in an own thread.
	 */
	private void loadWorlds()
	{
		// Blocks interaction with an indeterminate progress dialog until the handler or an error
		// path removes it.
		dialog = ProgressDialog.show(this, "", 
    			getResources().getString(R.string.Loading_Worlds)
        		, true);
		
		handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
            	// Runs on the UI thread after worldsRequest returns. It copies both world lists
            	// from GlobalHelper.serverWorlds into the globals that selection and
            	// isUserKnownOnWorld read.
            	dialog.dismiss();
            	GlobalHelper.allAvailableWorlds = GlobalHelper.serverWorlds.getAllAvailableWorlds();
            	GlobalHelper.loginConnectedWorlds = GlobalHelper.serverWorlds.getLoginConnectedWorlds();
            	
            	// Returning users get a default world selected automatically. New users start the
            	// dialog chain instead.
            	if(wasConnectedEarlier())
            	{
            		getAllWorldsWithTheSameLanguageAsOnDevice();
                	selectDefaultWorld();
            	}
            	else
            	{
            		showDialog(ARE_YOU_ALLREADY_PLAYING_ON_AN_OTHER_DEVICE);
            	}
            }
        };
        
		Thread worlds = new Thread()
        {
            @Override
            public void run()
            {
            	try 
            	{
            		// Blocking call, hence the separate thread. On success the handler reads the
            		// results from GlobalHelper.serverWorlds.
            		worldsRequest();
            		
            		runOnUiThread(new Runnable()
            		{
            			public void run()
            			{
            				handler.sendMessage(getMessage(handlerMessageKey, 0));
            			}
            		});
            	} 
            	catch (MalformedURLException e) 
            	{
            		// Every failure while loading worlds passes finishApp true, so pressing OK on
            		// the error dialog finishes the activity.
            		showError(LOG, e, dialog, true);
            	} 
            	catch (JSONException e) 
            	{
            		showError(LOG, e, dialog, true);
            	} 
            	catch (IOException e) 
            	{
            		showError(LOG, e, dialog, true);
            	} 
            	catch (NoConnectionToServerException e)
            	{
            		showError(LOG, e, dialog, true);
            	} 
            	catch (SessionTimeOutException e) 
            	{
            		showError(LOG, e, dialog, true);
            	} 
            	catch (InternalErrorException e) 
            	{
            		showError(LOG, e, dialog, true);
            	} 
            	catch (InvalidLoginException e) 
            	{
            		showError(LOG, e, dialog, true);
            	} 
            	catch (Exception e)
            	{
            		showError(LOG, e, dialog, true);
            	}
            	catch (Error e)
            	{
            		showError(LOG, e, dialog, true);
            	}
            }
        };
        worlds.start();
	}
	
	/**
	 * Save the worlds with the same language as the device in languageWorlds
	 */
	private void getAllWorldsWithTheSameLanguageAsOnDevice()
	{
		// A new list on each call, so repeated calls never pile up duplicate worlds.
		languageWorlds = new ArrayList<World>();
    	// getCountry gives the region part of the locale, for example "DE" for German in Germany.
    	// It is compared case-insensitively with each world's language, so a world whose language
    	// is "de" would match.
    	String language = Locale.getDefault().getCountry();
    	List<World> worlds = GlobalHelper.serverWorlds.getAllAvailableWorlds();
    	if(worlds != null)
    	{
    		for(World world : worlds)
    		{
    			if(world.getLanguage().equalsIgnoreCase(language))
    			{
    				languageWorlds.add(world);
    			}
    		}
    	}
    	else
    	{
    		// A null world list is treated as a missing server connection. The dialog's OK retries
    		// loadWorlds.
    		showDialog(NO_CONNECTION_TO_SERVER);
    	}
    	//Sort worlds by ID
		Collections.sort(languageWorlds, ORDER_BY_ID); 
	}
	/**
	 * Check if is an device account (no password etc)
	 * @return True if account based on macAddress
	 */
	private boolean isDeviceAccount()
	{
		SharedPreferences loginPrefs = getSharedPreferences("DeviceAccount", MODE_PRIVATE);
		// Reads the "deviceAccount" flag from the "DeviceAccount" preferences file, defaulting to
		// false when it was never stored.
		return loginPrefs.getBoolean("deviceAccount", false);
	}
	
	/**
	 * Check if user was connected earlier to world server
	 * @return True if user connected to login server
	 */
	private boolean wasConnectedEarlier()
	{
		// True if either the device-account flag is stored or checkForLoginCredentials found
		// custom saved credentials.
		return isDeviceAccount() || LoginHelper.credentials;
	}
	
	/**
	 * Checks if the user has successfully logged in. If yes, the login data
	 * will be used instead of the auto-generated login data for world requests etc.
	 * 	
	 * @see LoginHelper
	 * 
	 */
	private void checkForLoginCredentials()
	{
		SharedPreferences loginPrefs = getSharedPreferences("LoginAndPassword", MODE_PRIVATE);
		//Login	
		String savedLogin = loginPrefs.getString("login",null);
		//Password
		String savedPassword = loginPrefs.getString("password",null);
		
		// A saved login equal to the generated MAC means the device account is in use, so the
		// generated login stays. Any other saved login replaces LoginHelper.login and password.
		// With nothing saved, credentials keeps its previous value.
		if(savedLogin != null && savedLogin.equalsIgnoreCase(LoginHelper.generatedMacAddress))
		{
			LoginHelper.credentials = false;
		}
		else if(savedLogin != null)
		{
			//A custom login data, because the saved login data are not equal to the autogenerated mac address.
			LoginHelper.credentials = true;
			LoginHelper.login = savedLogin;
			LoginHelper.password = savedPassword;
		}
	}
	
	/**
	 * Checks if the user is known on the choosed world, by checking user id.
	 * @return True if user is known on choosed world, otherwise false.
	 */
	private boolean isUserKnownOnWorld()
	{
		boolean check = false;
		// Linear search by id over the login-connected worlds. It returns false when no world is
		// chosen, even if the list has entries.
		for (World loginConnectedWorld : GlobalHelper.loginConnectedWorlds) 
		{
			if(LoginHelper.choosedWorld != null && LoginHelper.choosedWorld.getId() == loginConnectedWorld.getId())
			{
				check = true;
				break;
			}
		}
		
		return check;
	}
	
	/**
	 * Receive and call login data screen
	 */
	protected void showLoginDataScreen()
	{
		// Refreshes LoginHelper's credentials from preferences so the login screen sees the latest
		// saved state.
		checkForLoginCredentials();
		Intent intent = new Intent(this, LoginDataActivity.class);
        startActivityForResult(intent, StartScreenActivity.ASK_LOGIN_DATA);
	}
	
	/**
	 * Selects the default world, or shows the default button text if no world
	 * has the language of the device
	 */
	private void selectAppropriateWorld()
	{
		// With no device-language world, no world is set and the button shows the generic prompt.
		if(languageWorlds.isEmpty())
		{
			setDefaultButtonData();
		}
		else
		{
			selectDefaultWorld();
		}
	}
	
	/**
	 * Chooses the first candidate that exists: the world already chosen, the id saved in
	 * preferences, the lowest-id device-language world, the first login-connected world, and
	 * finally the first available world. The last step expects allAvailableWorlds to be non-empty.
	 */
	private void selectDefaultWorld()
	{
		if(LoginHelper.choosedWorld != null)
		{
			setChoosedWorldAndButton(LoginHelper.choosedWorld);
		}
		else
		{
			World world = getChoosedWordFromPref();
			if(world != null)
			{
				setChoosedWorldAndButton(world);
			}
			else if(languageWorlds.size()>0)
			{
				setChoosedWorldAndButton(languageWorlds.get(0));
			}
			else if(GlobalHelper.loginConnectedWorlds != null &&  GlobalHelper.loginConnectedWorlds.size()>0)
			{
				setChoosedWorldAndButton(GlobalHelper.loginConnectedWorlds.get(0));
			}
			else
			{
				setChoosedWorldAndButton(GlobalHelper.allAvailableWorlds.get(0));
			}
		}
	}
	
	private World getChoosedWordFromPref()
	{
		// The world id is stored as a string under "choosedWorldId". It returns null when nothing
		// is saved or no available world has that id.
		SharedPreferences prefs = getSharedPreferences("ChoosedWorldId", MODE_PRIVATE);
		String worldId = prefs.getString("choosedWorldId",null);
			
		if(worldId != null)
		{
			// Integer.valueOf throws NumberFormatException if the stored text is not a decimal
			// number.
			int wId = Integer.valueOf(worldId);
			for (World world : GlobalHelper.allAvailableWorlds) 
			{
				if(world.getId() == wId)
				{
					return world;
				}
			}
		}
		return null;
	}
	
	/**
	 * Set country drawable , world name and saves choosed world.
	 * @param world
	 */
	private void setChoosedWorldAndButton(World world)
	{
		World cWorld;
		// A world without a country falls back to the first available world, because the flag
		// lookup below needs a country code.
		if(world.getCountry() != null)
			cWorld = world;
		else
			cWorld = GlobalHelper.allAvailableWorlds.get(0);
		
		// change flag drawable according to choosed world and set world name 
		// in world chooser button 
		int resId = getResources().getIdentifier
	        (cWorld.getCountry().toLowerCase(), 
	         "drawable", getPackageName());
		_worldChooserBtn = (Button) findViewById(R.id.worldChooserBtn);
		_worldChooserBtn.setCompoundDrawablesWithIntrinsicBounds
	    	 (resId, 0, 0, 0);
		_worldChooserBtn.setText(cWorld.getName());
		//save choosed world for UserProperties and Connection to World-Server
		LoginHelper.choosedWorld = cWorld;
		ConnectionManager.configurateUriAndWorldServerPathForWorldRequest(cWorld.getUrl());
	}
	
	/**
	 * Sets the default text for the world chooser button
	 */
	private void setDefaultButtonData()
	{
		_worldChooserBtn = (Button) findViewById(R.id.worldChooserBtn);
		// Replaces the button text with the generic prompt but leaves LoginHelper.choosedWorld
		// unchanged.
		_worldChooserBtn.setText(R.string.Choose_a_World);
	}
	
	/**
	 * Start activity to select a world and handle the world selection 
	 */
	private void showWorldSelectorScreen()
	{
		_worldChooserBtn = (Button) findViewById(R.id.worldChooserBtn);
		Intent intent = new Intent(this, WorldSelectorActivity.class);
		
		// start the transition animation
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        // The selector's result comes back in onActivityResult under ASK_WORLD_CHOOSER.
        startActivityForResult(intent, StartScreenActivity.ASK_WORLD_CHOOSER);
	}
	
	/**
	 * Show the screen to enter a nickname.
	 * 
	 */
	private void showEnterNicknameScreen()
	{
		Intent nicknameIntent = new Intent(this, EnterNicknameActivity.class);
        startActivityForResult(nicknameIntent, 0);
	}
	
	/**
	 * Start activity to set the preferences of the game
	 */
	private void showPreferencesScreen()
	{
		Intent i = new Intent(this, PreferencesActivity.class);
		
		// start the transition animation
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		// Request code 0 is ignored by onActivityResult. Preference changes are picked up in
		// onResume instead.
		startActivityForResult(i, 0);
	}
	
	/**
	 * Start the game screen
	 */
	private void haveFunAndPlay()
	{		
		Intent gameIntent = new Intent(this, BKGameUIActivity.class);
        // Started without a result, so this activity stays underneath the game screen.
        startActivity(gameIntent);
	}

	/**
	 * Initialize all objects (views) and register their listener's
	 */
	private void init()
	{
		// Needs setContentView to have run; otherwise findViewById returns null and setting the
		// listeners fails.
		_loginDataBtn = (ImageButton) findViewById(R.id.loginDataBtn);
		_worldChooserBtn = (Button) findViewById(R.id.worldChooserBtn);
		_preferencesBtn = (ImageButton) findViewById(R.id.preferencesBtn);
		_background = (ImageView) findViewById(R.id.background);
		_loginDataBtn.setOnClickListener(loginDataClickHandler);
		_worldChooserBtn.setOnClickListener(worldChooserClickHandler);
		_preferencesBtn.setOnClickListener(preferencesClickHandler);
		_background.setOnClickListener(backgroundClickHandler);
	}
	
	/**
	 * Same question as the DO_YOU_WANT_TO_START_A_NEW_GAME_ON_WORLD dialog, but built and shown
	 * directly each time, so the world name is always current. Nothing appears when no world is
	 * chosen.
	 */
	private void showStartNewWorldDialog()
	{
        builder = new AlertDialog.Builder(this);
        if(LoginHelper.choosedWorld != null)
		{
			builder.setTitle(R.string.New_World);
			String message = String.format(getResources().getString(R.string.Do_you_want_to_start_a_new_game_on_server_ps), LoginHelper.choosedWorld.getName());
			builder.setMessage(message)
			       .setCancelable(false)
			       .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() 
			       {
			           public void onClick(DialogInterface dialog, int id) 
			           {
			        	   showEnterNicknameScreen();
			           } 
			       })
			       .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() 
			       {
			           public void onClick(DialogInterface dialog, int id)
			           {
			        	   dialog.cancel();
			           }
			       });
			
			builder.create().show();
        }
	}

	/**
	 * Create new habitat for player
	 */
	private void createNewHabiatForPlayer()
	{
		// Runs the habitat request off the UI thread. On success the game screen opens; each
		// listed failure becomes a string resource id shown in a dialog that does not finish the
		// activity.
		new Thread()
		{
			@Override
			public void run()
			{
				try 
		    	{
					ConnectionManager.createNewHabitat(BKServerSession.player.getId());
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							haveFunAndPlay();
						}
					});
		    	} 
		    	catch (MalformedURLException e) 
		    	{
		    		// ExceptionHandler maps the exception to a string resource id, which
		    		// showErrorDialogOnUiThread shows.
		    		int message = getExceptionHandler().getErrorMessage(e, LOG);
		    		showErrorDialogOnUiThread(message);
		    	} 
		    	catch (IOException e) 
		    	{
		    		int message = getExceptionHandler().getErrorMessage(e, LOG);
		    		showErrorDialogOnUiThread(message);
		    	} 
		    	catch (JSONException e) 
		    	{
		    		int message = getExceptionHandler().getErrorMessage(e, LOG);
		    		showErrorDialogOnUiThread(message);
		    	} 
		    	catch (NoConnectionToServerException e) 
		    	{
		    		int message = getExceptionHandler().getErrorMessage(e, LOG);
		    		showErrorDialogOnUiThread(message);
		    	} 
		    	catch (SessionTimeOutException e) 
		    	{
		    		int message = getExceptionHandler().getErrorMessage(e, LOG);
		    		showErrorDialogOnUiThread(message);
		    	} 
		    	catch (InternalErrorException e) 
		    	{
		    		int message = getExceptionHandler().getErrorMessage(e, LOG);
		    		showErrorDialogOnUiThread(message);
		    	} 
		    	catch (InvalidLoginException e) 
		    	{
		    		int message = getExceptionHandler().getErrorMessage(e, LOG);
		    		showErrorDialogOnUiThread(message);
		    	} 
		    	catch (LostAllHabitatException e) 
		    	{
		    		int message = getExceptionHandler().getErrorMessage(e, LOG);
		    		showErrorDialogOnUiThread(message);
		    	}
			}
		}.start();
	}
	
	/**
	 * Shows an error dialog on the UI thread
	 */
	private void showErrorDialogOnUiThread(final int message)
	{
		// Dialogs must be created on the UI thread, so the call is posted there from the worker.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				showErrorDialog(message, false);
			}
		});
	}
	
	/**
	 * Handles the connect request
	 */
	private void connectRequest() 
		throws NoConnectionToServerException, MalformedURLException, IOException, JSONException, SessionTimeOutException, InternalErrorException, InvalidLoginException
	{
		// Thin wrapper so the background thread's catch clauses match the exceptions this call
		// declares.
		ConnectionManager.makeConnectToWorldServer();
	}
	
	/**
	 * Handles the world request
	 */
	private void worldsRequest() 
		throws MalformedURLException, JSONException, IOException, NoConnectionToServerException, SessionTimeOutException, InternalErrorException, InvalidLoginException
	{
		ConnectionManager.makeWorldRequest();
	}
	
	/**
	 * Receive the mac address and generate the device password from its hash.
	 * If there is no mac address, a fixed one is used in developer mode,
	 * otherwise the user is asked to enter login data.
	 */
	private void receiveMacAddressAndGeneratePassword()
	{
		WifiManager wifiMan = (WifiManager) this.getSystemService(
                Context.WIFI_SERVICE);
        // getConnectionInfo supplies the address reported for the Wi-Fi interface, which may be
        // null.
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        String macAddr = wifiInf.getMacAddress();
      
        boolean devMode = getResources().getBoolean(R.bool.developerMode);
        
        if(macAddr == null)
        {
        	// In developer mode a missing address is replaced by a fixed string, so login data can
        	// still be derived.
        	if(devMode)
        	{
        		macAddr = "vhfw983543e40hj88";
        	}
        	else
        	{
				//Ask user to set login data
        		showDialog(StartScreenActivity.THIS_DEVICE_DOES_NOT_SUPPORT_DEVICE_ACCOUNTS);
        	}
        }
        
	    if(macAddr != null)
	    {
	    	LoginHelper.generatedMacAddress = macAddr;
	    	// The device password is the SHA-1 hash of the address string, so the same address
	    	// always yields the same password.
	    	LoginHelper.generatedPassword = new MessageDigestHelper()
	    				.getHashValueForPasswordWithAlgorithm(macAddr, "SHA-1");
	    }
	}
	
	/**
	 * Generate the login data for the device, like os and model
	 */
	private void generateDeviceLoginData()
	{
		// The device id and login both equal the MAC string. If no address was found, these copy
		// whatever the generated fields already held.
		LoginHelper.deviceId = LoginHelper.generatedMacAddress;
		LoginHelper.login = LoginHelper.generatedMacAddress;
		LoginHelper.password = LoginHelper.generatedPassword;
		LoginHelper.deviceType = this.getDeviceType();
	}

	/**
	 * Returns the field for deviceType. Will be used to send 
	 * this information to the server.
	 * 
	 * @return the os and model of the device
	 */
	private String getDeviceType()
	{
		// Joins model and OS release with a space: model "X1" on release "4.0" gives "X1 4.0".
		return Build.MODEL + " " + Build.VERSION.RELEASE;
	}
	
	/**
	 * Callable from worker threads. It posts to the UI thread, cancels the given progress dialog,
	 * and shows the mapped message.
	 */
	public void showError(final String logClass, final Exception e, final ProgressDialog pd, final boolean finishApp)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				pd.cancel();
				int message = getExceptionHandler().getErrorMessage(e, logClass);				
				showErrorDialog(message, finishApp);
			}
		});
	}
	
	/**
	 * Same as the Exception overload, for Errors caught by the worker threads.
	 */
	public void showError(final String logClass, final Error e, final ProgressDialog pd, final boolean finishApp)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				pd.cancel();
				int message = getExceptionHandler().getErrorMessage(e, logClass);				
				showErrorDialog(message, finishApp);
			}
		});
	}
	
	/**
	 * message must be a string resource id. With finishApp true, OK finishes the activity;
	 * otherwise it only closes the dialog.
	 */
	public void showErrorDialog(int message, boolean finishApp)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Copied into a final local so the anonymous listener can read it.
		final boolean closeApp = finishApp;
		String resultMsg = getResources().getString(message);
		builder.setMessage(resultMsg)
		.setCancelable(false)
		.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				if(closeApp)
					finish();
				else
					dialog.cancel();
			}
		});
		builder.create().show();
	}
	
	public void showInfo(final String message, final DialogInterface.OnClickListener listener)
	{
		// Posted to the UI thread. It first cancels the shared progress dialog, which is expected
		// to have been assigned by an earlier loadWorlds or background tap.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				dialog.cancel();
				showDialog(message, listener);
			}
		});
	}
	
	/**
	 * A cancelable yes/no dialog: Yes runs the caller's listener, and No only closes it.
	 */
	public void showDialog(final String message,final DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(message)
		.setCancelable(true)
		.setPositiveButton(R.string.Yes, listener)
		.setNegativeButton(R.string.No, new DialogInterface.OnClickListener()
		{
            public void onClick(DialogInterface dialog, int id)
            {
         	   dialog.cancel();
            }
        });
		builder.create().show();
	}
	
	/**
	 * Creates a new exception handler
	 * @return a new ExceptionHandler
	 */
	public ExceptionHandler getExceptionHandler()
	{
		// Returns a new handler on every call, so no state is kept between error reports.
		return new ExceptionHandler();
	}
	
	/**
	 * Wraps a single int under the given key, so handleMessage can read it back with getInt.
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
	 * Template for a network operation with a progress dialog. Subclasses supply doNetwork, which
	 * runs in the background, and failures show the server message. As an inner class it uses this
	 * activity's getString and finish.
	 */
	public abstract class LoginNetworkTask extends AsyncTask<Void, String, Integer>
    {
    	/** Result value if operation fails */
        private final int FAIL = 0;
        /** Result value if operation succeeds */
        private final int SUCCESS = 1;
        /** Parent class informed about results from operation */
        private Context parent;
        /** Progress dialog for network operations */
        private ProgressDialog dialog;
        /** Server error string */
        private String errorMessage;        
        
        public LoginNetworkTask(Context context)
    	{
    		parent = context;
    	}
    	
        @Override
        protected final void onPreExecute()
        {
            // Shown on the UI thread before doNetwork starts. It is owned by this task, not the
            // activity's shared dialog field.
            dialog = ProgressDialog.show(parent, null, getString(
                    R.string.Loading));
        }
        
        @Override
        protected Integer doInBackground(Void... params)
        {
            try
            {
                doNetwork();
            }
            catch (Exception e)
            {
            	// Keeps the message for onPostExecute, which converts it to display text through
            	// ErrorHelper.
            	errorMessage = e.getMessage();
            	e.printStackTrace();
                // An exception whose message is exactly "Session terminated successfully" counts
                // as success. Every other exception yields FAIL.
                return "Session terminated successfully".equals(e.getMessage()) ? SUCCESS : FAIL;
            }
            return SUCCESS;
        }
        
        @Override
        protected void onPostExecute(Integer result)
        {
            // Only FAIL shows a dialog, and its OK button finishes StartScreenActivity. SUCCESS
            // just removes the progress dialog.
            switch (result) 
            {
				case FAIL:
					// error happened
		    		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		    		String convertedMessage = ErrorHelper.convertErrorMessage(errorMessage, parent);
		    		builder.setMessage(convertedMessage)
		    		.setCancelable(false)
		    		.setNeutralButton("OK", new DialogInterface.OnClickListener()
		    		{
		    			public void onClick(DialogInterface dialog, int id)
		    			{
		    				finish();
		    			}
		    		});
		    		builder.create().show();
					break;
				default:
					break;
			}
            // hide progress dialog
            dialog.dismiss();
        }
        
        @Override
        protected void onProgressUpdate(String... messages)
        {
            // Each message replaces the previous one, so only the last message in a batch stays
            // visible.
            for (String message : messages)
            {
                dialog.setMessage(message);
            }
            super.onProgressUpdate(messages);
        }
        
        protected abstract void doNetwork() throws MalformedURLException, IOException, JSONException;
    }
	
	/*
	 * Methods to free memory
	 */
	public void unbind(View view)
	{
		// Strips drawables from the whole tree and then requests garbage collection. It is called
		// from onDestroy on the layout root.
		unbindDrawables(view);
		System.gc();
	}

	private void unbindDrawables(View view)
	{
		// A null view is ignored, so a missing layout id in onDestroy does nothing.
		if(view != null)
		{
			if(view.getBackground() != null)
			{
				// Clearing the background callback removes the drawable's reference back to its
				// view.
				view.getBackground().setCallback(null);
			}
			if(view instanceof ViewGroup)
			{
				// Children are visited before removeAllViews runs, because removing them during
				// the loop would shift the indices being read.
				for(int i = 0; i<((ViewGroup)view).getChildCount(); i++)
				{
					unbindDrawables(((ViewGroup)view).getChildAt(i));
				}
				((ViewGroup)view).removeAllViews();
			}
		}
	}
}
