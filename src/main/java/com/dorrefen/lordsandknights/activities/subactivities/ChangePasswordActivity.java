/*
 * A modal dialog for changing the account password. The save handler hashes the entered old
 * password with SHA-256 and compares it with LoginHelper.password, then checks that the new
 * password and its confirmation match. If both checks pass, it hashes the new password and calls
 * the server on a background thread. The server's reply replaces LoginHelper.password; on success
 * the login and password are written to shared preferences and the activity finishes with
 * RESULT_OK, and on failure an error dialog is shown. Back is ignored, so the dialog closes only
 * through cancel or a successful save.
 */
package com.dorrefen.lordsandknights.activities.subactivities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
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
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.NamedEditorItem;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

/**
 * Class to change Password (only a dialogue)
 */
public class ChangePasswordActivity extends BKTitleBarActivity {
    private static final String LOG = ChangePasswordActivity.class.getSimpleName();

    private NamedEditorItem addressItem;
    private NamedEditorItem oldPwdItem;
    private NamedEditorItem newPwdItem;
    private NamedEditorItem confirmNewPwdItem;
    private ItemList itemsChangePassword;

    /**
     * Character sequence holding the text currently read from an editor.
     */
    private CharSequence cs;

    /**
     * These fields hold the last values read by the save handler, and each click overwrites all
     * three.
     */
    private String oldPassword = "";
    private String newPassword = "";
    private String verifyPassword = "";
    
    /** Click handler for the cancel button */
    private View.OnClickListener leftButtonClickHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener rightButtonClickHandler = new View.OnClickListener() {
        /**
         * The click listener for the save button
         *
         * @param view the save Button (android.widget.Button)
         */
        @Override
        public void onClick(View view) {

            // The address field is reset to the current login on every save, so edits to it are
            // discarded and the login sent is always LoginHelper.login.
            addressItem.getEditor().setText(LoginHelper.login);
            cs = oldPwdItem.getEditor().getText();

            /** calculate a MessageDigest Hash with SHA-256 - Important for transferring the password to the server */
            final MessageDigestHelper sha1 = new MessageDigestHelper();

            // Only the hash of the old password is kept. It is compared with LoginHelper.password
            // below, so that field has to hold the password in the same SHA-256 form for the check
            // to pass.
            oldPassword = sha1.getHashValueForPasswordWithAlgorithm(cs.toString(), "SHA-256");

            cs = newPwdItem.getEditor().getText();
            newPassword = cs.toString();
            cs = confirmNewPwdItem.getEditor().getText();
            verifyPassword = cs.toString();

		/* check the new passwords */
            if (newPassword.equals(verifyPassword)) {
                // The confirmation check runs first, so a mismatch is reported even when the old
                // password is also wrong.
                if (oldPassword.equals(LoginHelper.password)) {

                    final ProgressDialog changePasswordPD = ProgressDialog.show(ChangePasswordActivity.this, "",
                            getResources().getString(R.string.Loading), true);

                    // cs still holds the confirmation text here, and after the check above it
                    // equals the new password, so this is the hash of the new password.
                    final String newHashedPassword = sha1
                            .getHashValueForPasswordWithAlgorithm(cs.toString(), "SHA-256");

                    // The server call runs off the UI thread, so the progress dialog shows; it is
                    // dismissed on the UI thread afterwards.
                    new Thread(new Runnable() {
                        public void run() {
                            // LoginHelper.password is sent as the old password; at this point it
                            // equals oldPassword because of the check above.
                            final int result = changePasswordRequestAndSetNewPassword(LoginHelper.password, newHashedPassword,
                                    LoginHelper.login);

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    changePasswordPD.dismiss();

                                    // Every failure returns -1 and shows a dialog; the credentials
                                    // are saved only after the server changed the password.
                                    if (result == -1) {
                                        showErrorDialog("Connection lost", ChangePasswordActivity.this);
                                    } else {
                                        saveLoginAndPasswordOnDevice();
                                        // RESULT_OK is set only on this path, so the activity that
                                        // started the dialog can tell a successful change from a
                                        // cancel.
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    // Shown when the hash of the entered old password differs from
                    // LoginHelper.password; nothing is sent to the server and the fields keep
                    // their text.
                    Toast toast = Toast.makeText(ChangePasswordActivity.this,
                            getResources().getString(R.string.password_failed), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                // Nothing is sent when the two new entries differ, and the fields are not cleared,
                // so the user can correct them and save again.
                Toast toast = Toast.makeText(ChangePasswordActivity.this, getResources().getString(
                        R.string.Password_verification_does_not_match_the_password_you_entered), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } /* end onClick */
    };

    @Override
    public void onBackPressed() {
        /* block back button */
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_change_password);

        /* Init elements */
        this.itemsChangePassword = (ItemList) findViewById(R.id.change_pwd);

        this.addressItem = new NamedEditorItem(this, getResources().getString(R.string.Address), "", false, null);
        this.oldPwdItem = new NamedEditorItem(this, getResources().getString(R.string.Old_Password), "", true, null);
        this.newPwdItem = new NamedEditorItem(this, getResources().getString(R.string.New_Password), "", true, null);
        this.confirmNewPwdItem = new NamedEditorItem(this, getResources().getString(R.string.Verify), "", true, null);

        this.itemsChangePassword.addView(addressItem);
        this.itemsChangePassword.addView(oldPwdItem);
        this.itemsChangePassword.addView(newPwdItem);
        this.itemsChangePassword.addView(confirmNewPwdItem);

        super.initTitleBar(getResources().getString(R.string.Change_Password),
                getResources().getString(R.string.Cancel),
                getResources().getString(R.string.Save), 2);
        this.getTitleBarLeftButton().setOnClickListener(leftButtonClickHandler);
        this.getTitleBarRightButton().setOnClickListener(rightButtonClickHandler);
        
        /* prefill the address with the current login */
        addressItem.getEditor().setText(LoginHelper.login);

        /* keep the screen on if window locking is enabled */
        if (PreferencesHelper.windowLocking) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

    }

    /**
     * Returns 1 when the server call succeeds, and -1 after showing an exception dialog for any of
     * the seven caught exception types. LoginHelper.password is overwritten only when the call
     * returns normally, so a failure keeps the previous value.
     */
    private int changePasswordRequestAndSetNewPassword(String oldPassword, String newPassword, String login) {
        try {
            LoginHelper.password = ConnectionManager.makeChangePassword(oldPassword, newPassword, login);
        } catch (MalformedURLException e) {
            showExceptionDialog(e, LOG);
            return -1;
        } catch (IOException e) {
            showExceptionDialog(e, LOG);
            return -1;
        } catch (JSONException e) {
            showExceptionDialog(e, LOG);
            return -1;
        } catch (NoConnectionToServerException e) {
            showExceptionDialog(e, LOG);
            return -1;
        } catch (SessionTimeOutException e) {
            showExceptionDialog(e, LOG);
            return -1;
        } catch (InternalErrorException e) {
            showExceptionDialog(e, LOG);
            return -1;
        } catch (InvalidLoginException e) {
            showExceptionDialog(e, LOG);
            return -1;
        }
        return 1;
    }

    /**
     * Writes login and password from LoginHelper to the device
     */
    private void saveLoginAndPasswordOnDevice() {
        // Mode 0 is private mode, so the file belongs to this app, and commit writes the values
        // synchronously before returning. The stored password is whatever the server call last put
        // into LoginHelper.password.
        SharedPreferences prefs = getSharedPreferences("LoginAndPassword", 0);
        SharedPreferences.Editor mEditor = prefs.edit();
        mEditor.putString("login", LoginHelper.login);
        mEditor.putString("password", LoginHelper.password);
        mEditor.commit();
    }
}
