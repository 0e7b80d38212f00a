/*
 * Lets the user view and change the account login: it builds an address and password form plus
 * account action buttons, and decides which are visible from LoginHelper.credentials and two flags
 * kept in private preference files. On Save it either checks a login for an existing account or
 * turns the current device account into a portable one. Which of the two Save does depends on
 * isMakeAccountPortableButtonClicked, and only the make-portable button sets it. Server calls go
 * through ConnectionManager inside click handlers. On success the returned credentials are copied
 * into LoginHelper and saved to preferences, the account-kind flag is set, and the screen finishes
 * with RESULT_OK.
 */
package com.dorrefen.lordsandknights.activities.subactivities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.MessageDigestHelper;
import com.dorrefen.lordsandknights.activities.BKTitleBarActivity;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.globals.LoginHelper;
import com.dorrefen.lordsandknights.helper.PreferencesHelper;
import com.dorrefen.lordsandknights.view.ButtonItem;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.NamedEditorItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.util.Map;

import org.json.JSONException;

public class LoginDataActivity extends BKTitleBarActivity {

	/**
	 * Tag passed to showExceptionDialog for every request exception caught below.
	 */
	private final static String LOG = LoginDataActivity.class.getSimpleName();

	/**
	 * The confirm row stays hidden until the make-portable button reveals it; the Save handler
	 * reads the text of all three rows.
	 */
	private NamedEditorItem			editUserAddress, editUserPwd, editUserPwdConfirm;
	ItemList						items_address_pwd;

	int								resId;
	ItemList						items_mod_account;
	private ButtonItem				makeAccountPortable, passwordReminder, passwordChanger, resetAccount;

	/**
	 * Request code for ChangePasswordActivity; onActivityResult matches on it.
	 */
	private final int				ASK_PASSWORD_ACTIVITY	= 1000;
	/**
	 * Starts false and is set only by the make-portable button; nothing here sets it back, so once
	 * tapped, Save sends a portable-account request for the rest of this activity's life.
	 */
	private boolean					isMakeAccountPortableButtonClicked;

	@Override
	public void onBackPressed() {
		// Back does nothing, so the screen is left only through the finish() calls in this class.
		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_login_data);
		initTitleBar(getResources().getString(R.string.Login_Data), getResources().getString(R.string.Cancel), getResources().getString(R.string.Save), 2);
		getTitleBarLeftButton().setOnClickListener(leftButtonClickHandler);
		getTitleBarRightButton().setOnClickListener(rightButtonClickHandler);

		items_address_pwd = (ItemList) findViewById(R.id.address_pwd);
		items_mod_account = (ItemList) findViewById(R.id.mod_account);

		// The keep-screen-on flag is added or cleared on each create, so the window always matches
		// the current PreferencesHelper setting.
		if (PreferencesHelper.windowLocking) {
			getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// Must run after both ItemList containers are found, because initLayout adds its rows to
		// them.
		initLayout();
	}

	private View.OnClickListener	leftButtonClickHandler	= new View.OnClickListener() {

														@Override
														public void onClick(View v) {
															Intent intent = new Intent();
															// Cancel also returns RESULT_OK, so the caller
															// cannot tell Cancel from a successful Save by
															// result code.
															setResult(RESULT_OK, intent);
															finish();
														}
													};

	private View.OnClickListener	rightButtonClickHandler	= new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															if (isMakeAccountPortableButtonClicked == true) {

																final CharSequence cs_email = editUserAddress.getEditor().getText();
																final CharSequence cs_newPassword = editUserPwd.getEditor().getText();
																final CharSequence cs_verifyPassword = editUserPwdConfirm.getEditor().getText();

																// Exact string comparison; for example "abc" against
																// "abd" shows the centered toast and sends nothing,
																// while two empty passwords match and go on to the
																// request.
																if (cs_newPassword.toString().equals(cs_verifyPassword.toString())) {
																	// The request runs on the UI thread between showing
																	// and dismissing the progress dialog.
																	pd = ProgressDialog.show(LoginDataActivity.this, "", getResources().getString(R.string.Loading), true);
																	// The stored deviceId and current password act as
																	// the device account's credentials, sent together
																	// with the typed new password and email.
																	Map<String, String> responseMap = LoginDataActivity.this.makeAccountPortable(LoginHelper.deviceId, LoginHelper.password, cs_newPassword.toString(), cs_email.toString());
																	pd.dismiss();
																	// Null means the request wrapper caught an exception
																	// and already showed its dialog; the connection-lost
																	// dialog comes in addition to it.
																	if (responseMap == null) {
																		showErrorDialog("Connection lost", LoginDataActivity.this);
																	} else if (responseMap.get("error") == null || "".equals(responseMap.get("error"))) {

																		// The saved credentials come from the server's
																		// "email" and "newPassword" entries, not from the
																		// typed text. setPortable runs before saving, and
																		// saving sets credentials true, so the next
																		// initLayout shows the logged-in layout.
																		LoginHelper.login = responseMap.get("email");
																		LoginHelper.password = responseMap.get("newPassword");

																		setPortable();
																		saveLoginAndPasswordOnDevice();

																		setResult(RESULT_OK);
																		finish();
																	} else {
																		final String error = responseMap.get("error");
																		Toast.makeText(LoginDataActivity.this, "??" + error + "??", Toast.LENGTH_LONG).show();
																	}
																} else {
																	Toast toast = Toast.makeText(LoginDataActivity.this, "??verify password must match??", Toast.LENGTH_SHORT);
																	toast.setGravity(Gravity.CENTER, 0, 0);
																	toast.show();

																}
															} else { // normal
																final CharSequence cs_email = editUserAddress.getEditor().getText();
																final CharSequence cs_pwd = editUserPwd.getEditor().getText();
																MessageDigestHelper sha1 = new MessageDigestHelper();
																// The password is hashed with SHA-256 before
																// sending, while the email is sent as typed; an
																// empty password is still hashed and sent.
																String pwd_encrypted = sha1.getHashValueForPasswordWithAlgorithm(cs_pwd.toString(), "SHA-256");
																// Only the email is checked for emptiness before the
																// request.
																if (!cs_email.toString().equals("")) {
																	Map<String, String> responseMap = LoginDataActivity.this.checkValidLoginRequest(cs_email.toString(), pwd_encrypted);
																	if (responseMap != null) {
																		// An error toast does not stop the loginId check
																		// below, so a response with both entries shows the
																		// toast and still finishes.
																		if (responseMap.get("error") != null && !"".equals(responseMap.get("error"))) {
																			String error = responseMap.get("error");
																			Toast.makeText(LoginDataActivity.this, "??" + error + "??", Toast.LENGTH_LONG).show();
																		}
																		// Success is signalled by a non-empty "loginId", but
																		// the credentials are taken from the "login" and
																		// "password" entries.
																		if (responseMap.get("loginId") != null && !"".equals(responseMap.get("loginId"))) {
																			LoginHelper.login = responseMap.get("login");
																			LoginHelper.password = responseMap.get("password");
																			saveLoginAndPasswordOnDevice();

																			// Marks this install as holding a device account,
																			// which initLayout later reads through
																			// isDeviceAccount.
																			setDeviceAccount();
																			setResult(RESULT_OK);
																			finish();
																		}

																	}
																} else {
																	showErrorDialog(R.string.Please_enter_email_and_password, false);
																}
															}
														}
													};

	private View.OnClickListener	changePasswordClickHandler	= new View.OnClickListener() {

															@Override
															public void onClick(View v) {
																Intent intent = new Intent(LoginDataActivity.this, ChangePasswordActivity.class);
																// The result returns to onActivityResult with
																// ASK_PASSWORD_ACTIVITY as its request code.
																startActivityForResult(intent, ASK_PASSWORD_ACTIVITY);
																overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

															}
														};

	private View.OnClickListener	lostPasswordClickHandler	= new View.OnClickListener() {
															@Override
															public void onClick(View v) {

																// The confirmation toast appears before the request,
																// whatever the request's outcome.
																Toast.makeText(LoginDataActivity.this, getResources().getString(R.string.We_sent_you_an_email_with_instructions_to_recover_your_password), Toast.LENGTH_SHORT).show();
																// -1 means lostPasswordRequest caught an exception;
																// 1 means the call returned normally.
																if (LoginDataActivity.this.lostPasswordRequest() == -1) {
																	showErrorDialog("Connection lost", LoginDataActivity.this);
																}
															}
														};

	/**
	 * Dialog id shared by showDialog and the switch in onCreateDialog.
	 */
	static final int		RESET_CONFIRMATION	= 1;

	private View.OnClickListener	resetLoginDataClickHandler	= new View.OnClickListener() {

															@Override
															public void onClick(View v) {
																// A managed dialog: onCreateDialog builds it on
																// first use.
																showDialog(RESET_CONFIRMATION);

															}
														};

	private View.OnClickListener	makeAccountPortableClickHandler	= new View.OnClickListener() {

																@Override
																public void onClick(View v) {
																	// Tapping switches Save into portable mode, hides
																	// this button and reveals the password-confirm row.
																	Toast.makeText(LoginDataActivity.this, "action", Toast.LENGTH_SHORT).show();
																	isMakeAccountPortableButtonClicked = true;
																	makeAccountPortable.setVisibility(View.GONE);
																	editUserPwdConfirm.setVisibility(View.VISIBLE);
																}
															};

	@Override
	protected void
			onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only a successful change-password result closes this screen as well; a cancelled result
		// or any other request code leaves it open.
		if (resultCode == RESULT_OK && requestCode == ASK_PASSWORD_ACTIVITY) {
			finish();
		}
	}

	private void initLayout() {

		// All rows start empty; the address is filled at the end only when credentials are set.
		editUserAddress = new NamedEditorItem(this, getResources().getString(R.string.Address), "", false, null);
		editUserPwd = new NamedEditorItem(this, getResources().getString(R.string.Password), "", true, null);
		editUserPwdConfirm = new NamedEditorItem(this, getResources().getString(R.string.Retype_password), "", true, null);

		items_address_pwd.addView(editUserAddress);
		items_address_pwd.addView(editUserPwd);
		items_address_pwd.addView(editUserPwdConfirm);

		makeAccountPortable = new ButtonItem(this, getResources().getString(R.string.Make_portable_Account));
		passwordReminder = new ButtonItem(this, getResources().getString(R.string.Lost_Password));
		passwordChanger = new ButtonItem(this, getResources().getString(R.string.Change_Password));
		resetAccount = new ButtonItem(this, getResources().getString(R.string.Reset_Account));

		items_mod_account.addView(makeAccountPortable);
		items_mod_account.addView(passwordReminder);
		items_mod_account.addView(passwordChanger);
		items_mod_account.addView(resetAccount);

		// Logged in: show the saved address, hide make-portable, reset and confirm, and wire the
		// change-password and lost-password buttons.
		if (LoginHelper.credentials) {
			getLoginAndPasswordFromDevice();
			makeAccountPortable.setVisibility(View.GONE);
			resetAccount.setVisibility(View.GONE);
			editUserPwdConfirm.setVisibility(View.GONE);

			passwordChanger.setOnClickListener(changePasswordClickHandler);
			passwordReminder.setOnClickListener(lostPasswordClickHandler);
		}

		// Reset is offered only to a logged-in account whose Portable flag is unset.
		if (!isPortable() && LoginHelper.credentials) {
			getLoginAndPasswordFromDevice();
			resetAccount.setVisibility(View.VISIBLE);
			resetAccount.setOnClickListener(resetLoginDataClickHandler);
		}
		// Device account without credentials: only Make portable stays visible, and only this
		// branch attaches its listener.
		if (isDeviceAccount() && LoginHelper.credentials == false) {// not activated Device Account
			editUserPwdConfirm.setVisibility(View.GONE);
			passwordChanger.setVisibility(View.GONE);
			passwordReminder.setVisibility(View.GONE);
			resetAccount.setVisibility(View.GONE);

			makeAccountPortable.setOnClickListener(makeAccountPortableClickHandler);
		}
		// Neither logged in nor a device account: the whole action list is hidden, leaving just
		// the login form.
		if (!isDeviceAccount() && LoginHelper.credentials == false) {
			editUserPwdConfirm.setVisibility(View.GONE);

			makeAccountPortable.setVisibility(View.GONE);
			passwordChanger.setVisibility(View.GONE);
			passwordReminder.setVisibility(View.GONE);
			resetAccount.setVisibility(View.GONE);

			items_mod_account.setVisibility(View.GONE);

		}

		if (LoginHelper.credentials) {
			// Set from LoginHelper.login, which getLoginAndPasswordFromDevice has just loaded from
			// preferences.
			editUserAddress.getEditor().setText(LoginHelper.login);
		}

		items_address_pwd.getChildCount();

	}

	private boolean isPortable() {
		// Defaults to false when the flag has never been written; setPortable is the only writer
		// here.
		final SharedPreferences prefs = this.getSharedPreferences("Portable", MODE_PRIVATE);
		boolean portable = prefs.getBoolean("portable", false);
		return portable;
	}

	/**
	 * Loads the saved credentials into the static LoginHelper fields; a missing key gives an empty
	 * string.
	 */
	public void getLoginAndPasswordFromDevice() {
		final SharedPreferences prefs = this.getSharedPreferences("LoginAndPassword", MODE_PRIVATE);
		LoginHelper.login = prefs.getString("login", "");
		LoginHelper.password = prefs.getString("password", "");
	}

	private Map<String, String>
			makeAccountPortable(String device, String password, String newPassword, String email) {
		// Plain delegation; the device id is passed as the login argument.
		Map<String, String> responseMap = makeAccountPortableRequest(device, password, newPassword, email);

		return responseMap;
	}

	private void setDeviceAccount() {
		final SharedPreferences prefs = this.getSharedPreferences("DeviceAccount", MODE_PRIVATE);
		SharedPreferences.Editor mEditor = prefs.edit();
		mEditor.putBoolean("deviceAccount", true);
		// commit writes synchronously, so isDeviceAccount sees the flag at once.
		mEditor.commit();
	}

	/**
	 * Returns the server's response map, or null after showing an exception dialog for any of the
	 * listed failures.
	 */
	private Map<String, String>
			checkValidLoginRequest(String login, String password) {
		Map<String, String> result = null;
		try {
			result = ConnectionManager.makeCheckValidLogin(login, password, "true");
		} catch (MalformedURLException e) {
			showExceptionDialog(e, LOG, false);
		} catch (SocketException e) {
			showExceptionDialog(e, LOG, false);
		} catch (IOException e) {
			showExceptionDialog(e, LOG, false);
		} catch (JSONException e) {
			showExceptionDialog(e, LOG, false);
		} catch (NoConnectionToServerException e) {
			showExceptionDialog(e, LOG, false);
		} catch (SessionTimeOutException e) {
			showExceptionDialog(e, LOG, false);
		} catch (InternalErrorException e) {
			showExceptionDialog(e, LOG, false);
		} catch (InvalidLoginException e) {
			showExceptionDialog(e, LOG, false);
		}
		return result;
	}

	/**
	 * Asks for a recovery email for LoginHelper.login; returns 1 on success and -1 after an
	 * exception dialog.
	 */
	private int lostPasswordRequest() {
		try {
			ConnectionManager.makeLostPassword(LoginHelper.login);
			return 1;
		} catch (MalformedURLException e) {
			showExceptionDialog(e, LOG);
		} catch (SocketException e) {
			showExceptionDialog(e, LOG);
		} catch (IOException e) {
			showExceptionDialog(e, LOG);
		} catch (JSONException e) {
			showExceptionDialog(e, LOG);
		} catch (NoConnectionToServerException e) {
			showExceptionDialog(e, LOG);
		} catch (SessionTimeOutException e) {
			showExceptionDialog(e, LOG);
		} catch (InternalErrorException e) {
			showExceptionDialog(e, LOG);
		} catch (InvalidLoginException e) {
			showExceptionDialog(e, LOG);
		}
		return -1;
	}

	/**
	 * Returns the server's map, or null after any listed exception has been shown, which the Save
	 * handler treats as a lost connection.
	 */
	private Map<String, String>
			makeAccountPortableRequest(String login, String password, String newPassword, String email) {
		try {
			return ConnectionManager.makeMakeAccountPortable(login, password, newPassword, email);
		} catch (MalformedURLException e) {
			showExceptionDialog(e, LOG);
		} catch (SocketException e) {
			showExceptionDialog(e, LOG);
		} catch (IOException e) {
			showExceptionDialog(e, LOG);
		} catch (JSONException e) {
			showExceptionDialog(e, LOG);
		} catch (NoConnectionToServerException e) {
			showExceptionDialog(e, LOG);
		} catch (SessionTimeOutException e) {
			showExceptionDialog(e, LOG);
		} catch (InternalErrorException e) {
			showExceptionDialog(e, LOG);
		} catch (InvalidLoginException e) {
			showExceptionDialog(e, LOG);
		}
		return null;
	}

	/**
	 * Written only after a successful portable-account request; it hides the reset button in later
	 * layouts.
	 */
	private void setPortable() {
		final SharedPreferences prefs = this.getSharedPreferences("Portable", MODE_PRIVATE);
		SharedPreferences.Editor mEditor = prefs.edit();
		mEditor.putBoolean("portable", true);
		mEditor.commit();
	}

	/**
	 * Replaces the saved credentials with generated device credentials and clears the signed-in
	 * state, both in preferences and in LoginHelper.
	 */
	private void resetAccount() {
		final SharedPreferences prefs = this.getSharedPreferences("LoginAndPassword", MODE_PRIVATE);
		SharedPreferences.Editor mEditor = prefs.edit();
		mEditor.putString("login", LoginHelper.generatedMacAddress);
		MessageDigestHelper sha1 = new MessageDigestHelper();
		// The generated password is the SHA-1 hash of the generated MAC address, so the same
		// address always gives the same password.
		LoginHelper.generatedPassword = sha1.getHashValueForPasswordWithAlgorithm(LoginHelper.generatedMacAddress, "SHA-1");
		mEditor.putString("password", LoginHelper.generatedPassword);
		mEditor.commit();
		// credentials false makes the next initLayout treat the user as not logged in; login is
		// assigned again just below.
		LoginHelper.credentials = false;
		LoginHelper.login = null;
		LoginHelper.choosedWorld = null;

		LoginHelper.deviceId = LoginHelper.generatedMacAddress;
		LoginHelper.login = LoginHelper.generatedMacAddress;
		LoginHelper.password = LoginHelper.generatedPassword;
		LoginHelper.deviceType = "Android";

		mEditor = this.getSharedPreferences("DeviceAccount", MODE_PRIVATE).edit();
		// Clears the device-account flag written by setDeviceAccount.
		mEditor.putBoolean("deviceAccount", false);
		mEditor.commit();

		resetAccount.setVisibility(View.GONE);
	}

	private void saveLoginAndPasswordOnDevice() {
		final SharedPreferences prefs = this.getSharedPreferences("LoginAndPassword", MODE_PRIVATE);
		SharedPreferences.Editor mEditor = prefs.edit();
		mEditor.putString("login", LoginHelper.login);
		mEditor.putString("password", LoginHelper.password);
		// The in-memory flag is set before the commit, so LoginHelper shows logged in even before
		// the write finishes.
		LoginHelper.credentials = true;
		mEditor.commit();
	}

	private boolean isDeviceAccount() {
		final SharedPreferences prefs = this.getSharedPreferences("DeviceAccount", MODE_PRIVATE);
		// Defaults to false until setDeviceAccount writes true; resetAccount writes false.
		boolean deviceAccount = prefs.getBoolean("deviceAccount", false);
		return deviceAccount;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final Dialog dialog;

		switch (id) {
		case RESET_CONFIRMATION:
			builder.setTitle(R.string.Enter_Data);
			// setCancelable(false) means the dialog closes only through No or OK.
			builder.setMessage(R.string.Do_you_really_want_to_reset_the_active_portable_Account).setCancelable(false).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// On OK the password buttons are hidden and the address cleared before
					// resetAccount replaces the credentials.
					passwordReminder.setVisibility(View.GONE);
					passwordChanger.setVisibility(View.GONE);
					editUserAddress.getEditor().setText("");
					resetAccount();

					if (isDeviceAccount()) {
						makeAccountPortable.setVisibility(View.VISIBLE);
					}
				}
			});

			dialog = builder.create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}
}
