/*
 * Lets the user pick a nickname for the world already chosen in LoginHelper, asks the server to
 * create the account on a background thread, and then connects to that world and opens the game
 * screen. The Finish button starts createRequest on a worker thread. Its outcome comes back
 * through static LoginHelper fields, and a Handler on the UI thread then stores the credentials
 * and connects, or shows a suggested name. The connect step uses the same
 * worker-thread-plus-Handler pattern with an integer result code, and only code 0 leads to
 * haveFunAndPlay.
 */
package com.dorrefen.lordsandknights.activities.subactivities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.activities.BKGameUIActivity;
import com.dorrefen.lordsandknights.activities.BKTitleBarActivity;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.globals.LoginHelper;
import com.dorrefen.lordsandknights.helper.ErrorHelper;
import com.dorrefen.lordsandknights.helper.PreferencesHelper;
import com.dorrefen.lordsandknights.helper.ReportTitleHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class EnterNicknameActivity extends BKTitleBarActivity {
	/**
	 * Tag passed to showError with every caught failure.
	 */
	private static final String LOG = EnterNicknameActivity.class.getSimpleName();
	
	/**
	 * Cancel closes this screen without any server call.
	 */
	private View.OnClickListener leftButtonClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		};
	};
	
	/**
	 * Finish handler; an empty field returns at once, so no progress dialog or request is started.
	 */
	private View.OnClickListener rightButtonClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			final EditText nicknameField = (EditText)findViewById(R.id.et_start_enter_nickname_nickname);
			final CharSequence cs = nicknameField.getText();
			final String string = cs.toString();
			
			if(string == null || string.length() == 0) {
				return;
			}
  		
  		// The progress dialog is kept in pd so that the handler, or showError on failure, can
  		// dismiss it.
  		pd = ProgressDialog.show(EnterNicknameActivity.this, "", getResources().getString(R.string.Loading), true);
  		
  		// Runs on the UI thread after the worker posts; it ignores the "error" bundle entry and
  		// reads only the LoginHelper fields that createRequest set.
  		final Handler createHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					EnterNicknameActivity.this.pd.dismiss();
					
					if(LoginHelper.wasCreateSuccesfull == true) {
						// Saving comes first because checkForLoginCredentials reads the login back
						// from the same preferences file.
						saveLoginAndPasswordOnDevice();
						checkForLoginCredentials();
						
						// credentials is false when the saved login equals the generated device
						// address, so only then is the device-account flag stored.
						if(LoginHelper.credentials == false) {
							setDeviceAccount();
						}
						
						connectToWorldServer();
					} else if(LoginHelper.possibleNickname != null) {
						EnterNicknameActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								showDialog(ReportTitleHelper.convertString(getResources().getString(R.string.The_name_ps_is_already_taken_A_possible_name_is_ps), new String[]{string, LoginHelper.possibleNickname}), false, false);
							}
						});
					}
				}
			};
  		
			Thread createThread = new Thread() {
				public void run() {
					// The network call runs off the UI thread; its return value is always the
					// empty string.
					final String result = createRequest();
					
					// The message is posted via runOnUiThread and sendMessage, so handleMessage
					// runs on the main looper.
					EnterNicknameActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("error", result);
							msg.setData(bundle);
							createHandler.sendMessage(msg);
						}
					});
				}
			};
			
			createThread.start();
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
  	// Without a chosen world there is nothing to name, so the screen closes at once.
  	if(LoginHelper.choosedWorld != null) {
  		setContentView(R.layout.start_enter_nickname);
			initTitleBar("", getResources().getString(R.string.Cancel), getResources().getString(R.string.Finish), 2);
			getTitleBarLeftButton().setOnClickListener(leftButtonClickHandler);
			getTitleBarRightButton().setOnClickListener(rightButtonClickHandler);
				
			// The world name is formatted into the localized prompt.
			String formatted = String.format(getResources().getString(R.string.Please_enter_a_nickname_for_the_world_ps), LoginHelper.choosedWorld.getName());
			
			TextView textView = (TextView)findViewById(R.id.tv_start_enter_nickname_text);
			textView.setText(formatted);
			
			// windowLocking keeps the screen awake while this screen is shown.
			if(PreferencesHelper.windowLocking) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
  	} else {
  		finish();
  	}
	}
	
  /**
   * Back is swallowed, so the user leaves only through Cancel or Finish.
   */
  @Override
  public void onBackPressed() { }
  
  /**
   * Called only from the create handler after a successful create, once the credentials are in
   * LoginHelper.
   */
  private void connectToWorldServer() {
  	pd = ProgressDialog.show(this, "", getResources().getString(R.string.Loading), true);
  	
  	final Handler connectHandler = new Handler() {
  		@Override
  		public void handleMessage(Message msg) {
  			// The worker always puts a value under this key; -1 means the connect failed and
  			// nothing further happens.
  			Integer result = msg.getData().getInt("resultMsg");
  			EnterNicknameActivity.this.pd.dismiss();
  			
  			if(result.equals(0)) {
  				haveFunAndPlay();
  			}
  		};
  	};
  	
  	Thread connectThread = new Thread() {
  		public void run() {
  			final Integer resultCode = connectToWorldServerRequest();
				runOnUiThread(new Runnable() {
					public void run() {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("resultMsg", resultCode);
						msg.setData(bundle);
						connectHandler.sendMessage(msg);
					}
				});
			}
  	};
  	
  	connectThread.start();
  }
  
  /**
   * Re-checks wasCreateSuccesfull so the game starts only after an account was created; the game
   * screen opens with request code 0 and a left slide animation.
   */
  private void haveFunAndPlay() {
  	if(LoginHelper.wasCreateSuccesfull == true) {
  		//Spiel starten
  		Intent gameIntent = new Intent(this, BKGameUIActivity.class);
  		this.startActivityForResult(gameIntent, 0);
  		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  	}
  }
  
  private void saveLoginAndPasswordOnDevice() {
  	// Stored under "login" and "password" in the private LoginAndPassword file, which
  	// checkForLoginCredentials reads back.
  	SharedPreferences prefs = getSharedPreferences("LoginAndPassword", MODE_PRIVATE);
  	SharedPreferences.Editor editor = prefs.edit();
  	editor.putString("login", LoginHelper.login);
  	editor.putString("password", LoginHelper.password);
  	editor.commit();
  }
  
  /**
   * Writes a true deviceAccount flag to its own private preferences file; it is called only when
   * checkForLoginCredentials found the device-generated login.
   */
  private void setDeviceAccount() {
  	SharedPreferences prefs = getSharedPreferences("DeviceAccount", MODE_PRIVATE);
  	SharedPreferences.Editor editor = prefs.edit();
  	editor.putBoolean("deviceAccount", true);
  	editor.commit();
  }
  
  /**
   * The comparison ignores case, so a login that differs from generatedMacAddress only in letter
   * case still counts as the generated one and sets credentials to false.
   */
  private void checkForLoginCredentials() {
  	SharedPreferences preferences = getSharedPreferences("LoginAndPassword", MODE_PRIVATE);
  	String savedLogin = preferences.getString("login", null);
  	
  	if(savedLogin.equalsIgnoreCase(LoginHelper.generatedMacAddress)) {
  		LoginHelper.credentials = false;
  	} else {
  		LoginHelper.credentials = true;
  	}
  }
  
  /**
   * Runs on the worker thread; the typed nickname is stored in LoginHelper.nick before makeCreate
   * produces the response map.
   */
  private String createRequest() {
  	final EditText nicknameField = (EditText)findViewById(R.id.et_start_enter_nickname_nickname);
  	final CharSequence cs = nicknameField.getText();
		final String string = cs.toString();
		LoginHelper.nick = string;
		Map<String, String> responseMap = new HashMap<String, String>();
  	
		try{
			 // On any exception or Error the map stays the empty one created above.
			 responseMap = ConnectionManager.makeCreate();
  	}catch (MalformedURLException e) {
			showError( LOG, e, pd, true);
		}catch (JSONException e) {
			showError( LOG, e, pd, true);
		}catch (IOException e) {
			showError( LOG, e, pd, true);
		}catch (NoConnectionToServerException e) {
			showError( LOG, e, pd, true);
		}catch (SessionTimeOutException e) {
			showError( LOG, e, pd, true);
		}catch (InternalErrorException e) {
			showError( LOG, e, pd, true);
		}catch (InvalidLoginException e) {
			showError( LOG, e, pd, true);
		}catch (Exception e) {
			showError( LOG, e, pd, true);
		}catch (Error e) {
			showError( LOG, e, pd, true);
		}
		
		// An empty map means makeCreate threw or returned nothing. wasCreateSuccesfull is cleared
		// for every attempt and is set again only by a login or password below.
		LoginHelper.wasCreateSuccesfull = false;
		if(responseMap.size() == 0) {
			LoginHelper.possibleNickname = null;
			LoginHelper.wasCreateSuccesfull = false;
		} 
		
		// Login and password are each taken only when present and non-empty; either one alone
		// marks the create as successful.
		if(responseMap.get("login") != null && !"".equals(responseMap.get("login"))) {
			LoginHelper.login = responseMap.get("login");
			LoginHelper.wasCreateSuccesfull = true;
		}
		if(responseMap.get("password") != null && !"".equals(responseMap.get("password"))) {
			LoginHelper.password = responseMap.get("password");
			LoginHelper.wasCreateSuccesfull = true;
		}
		// The suggestion is kept even on success; for an empty response it was cleared above, so
		// the handler offers no stale name.
		if(responseMap.get("possibleNickname") != null && !"".equals(responseMap.get("possibleNickname"))) {
			LoginHelper.possibleNickname = responseMap.get("possibleNickname");
		}
		
		return "";
  }
  
  /**
   * Runs on the worker thread; the boxed Integer is unboxed on return.
   */
  private int connectToWorldServerRequest() {
  	// This becomes 0 only when makeConnectToWorldServer returns normally, so the handler sees
  	// success only then. Errors are reported through showError.
  	Integer result = -1;
  	
  	try {
  		ConnectionManager.makeConnectToWorldServer();
  		result = 0;
		}catch (MalformedURLException e) {
			showError( LOG, e, pd, true);
		}catch (JSONException e) {
			showError( LOG, e, pd, true);
		}catch (IOException e) {
			showError( LOG, e, pd, true);
		}catch (NoConnectionToServerException e) {
			showError( LOG, e, pd, true);
		}catch (SessionTimeOutException e) {
			showError( LOG, e, pd, true);
		}catch (InternalErrorException e) {
			showError( LOG, e, pd, true);
		}catch (InvalidLoginException e) {
			showError( LOG, e, pd, true);
		}catch (Exception e) {
			showError( LOG, e, pd, true);
		}catch (Error e) {
			showError( LOG, e, pd, true);
		}
  	
  	return result;
  }
  
	/**
	 * When convertMsg is set, the message goes through ErrorHelper first; backToHome decides
	 * whether OK closes this screen or only the dialog.
	 */
	public void showDialog( String message, boolean convertMsg, final boolean backToHome) {
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  String displayMessage = null;
		  if( convertMsg)
			  displayMessage = ErrorHelper.convertErrorMessage(message, this);
		  else 
			  displayMessage = message;
			  
		  // The dialog is not cancelable, so it closes only through its OK button.
		  builder.setMessage( displayMessage)
		         .setCancelable(false)
		         .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int id) {
		             	if(backToHome) {
		             		finish();
		             	} else {
		             		dialog.cancel();
		             	}
		             }
		         });
		  AlertDialog alert = builder.create();
		  alert.show();
  }
}
