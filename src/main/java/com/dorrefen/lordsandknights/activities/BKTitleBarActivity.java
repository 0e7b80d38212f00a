/*
 * Supplies a title bar with a headline and two optional buttons, plus a set of error dialogs that
 * the back key cannot close. Every view lookup goes through getCurrentActivity, so a subclass that
 * overrides it sends title-bar changes to another activity's layout. The paths that take an
 * exception or error post their work to the UI thread. There they turn it into a string resource
 * id through a new ExceptionHandler and open a dialog whose OK button either finishes an activity
 * or only dismisses the dialog.
 */
package com.dorrefen.lordsandknights.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.avtivities.exception.ExceptionHandler;
import com.dorrefen.lordsandknights.helper.ErrorHelper;

public class BKTitleBarActivity extends Activity {
    /**
     * Modes for showTitleBarButtons; any value other than these three leaves both buttons hidden.
     */
    private static final int LEFT_BUTTON = 0;
    private static final int RIGHT_BUTTON = 1;
    private static final int BOTH_BUTTON = 2;

    private static final int TITLE_BAR_HEADLINE_ID = R.id.titleBarTitleText;
    private static final int TITLE_BAR_LEFT_BUTTON = R.id.titleBarLeftButton;
    private static final int TITLE_BAR_RIGHT_BUTTON = R.id.titleBarRightButton;

    protected ProgressDialog pd;

    /**
     * Initialize the title bar with buttons
     */
    public void initTitleBar(String headline, String buttonleft,
                             String buttonRight, int buttonVisibilStatus) {
        getTitleBarHeadline().setText(headline);
        // Both buttons are hidden first so a mode that shows one side never leaves the other
        // visible from an earlier call; e.g. mode 1 after mode 2 ends with only the right button
        // shown.
        hideTitleBarButtons();
        showTitleBarButtons(buttonVisibilStatus);
        changeText(buttonleft, buttonRight);
    }

    /**
     * This method changes the title of the left or right title bar button
     *
     * @param textLeft  null is allowed
     * @param textRight null is allowed
     */
    public void changeText(String textLeft, String textRight) {
        // A null argument keeps that button's current text, so callers can change one side only.
        if (textLeft != null)
            getTitleBarLeftButton().setText(textLeft);
        if (textRight != null)
            getTitleBarRightButton().setText(textRight);
    }

    public Button getTitleBarLeftButton() {
        return (Button) getCurrentActivity().findViewById(TITLE_BAR_LEFT_BUTTON);
    }

    public Button getTitleBarRightButton() {
        return (Button) getCurrentActivity().findViewById(TITLE_BAR_RIGHT_BUTTON);
    }

    public TextView getTitleBarHeadline() {
        return (TextView) getCurrentActivity().findViewById(TITLE_BAR_HEADLINE_ID);
    }

    private void hideTitleBarButtons() {
        configureTitleBarButton(TITLE_BAR_LEFT_BUTTON, View.INVISIBLE);
        configureTitleBarButton(TITLE_BAR_RIGHT_BUTTON, View.INVISIBLE);
    }

    private void showTitleBarButtons(int modus) {
        switch (modus) {
            case LEFT_BUTTON:
                configureTitleBarButton(TITLE_BAR_LEFT_BUTTON, View.VISIBLE);
                break;
            case RIGHT_BUTTON:
                configureTitleBarButton(TITLE_BAR_RIGHT_BUTTON, View.VISIBLE);
                break;
            case BOTH_BUTTON:
                configureTitleBarButton(TITLE_BAR_RIGHT_BUTTON, View.VISIBLE);
                configureTitleBarButton(TITLE_BAR_LEFT_BUTTON, View.VISIBLE);
                break;
        }
    }

    private void configureTitleBarButton(int button, int visible) {
        // The id must exist in the layout of getCurrentActivity, otherwise findViewById returns
        // null and setVisibility throws.
        View buttonAccess = getCurrentActivity().findViewById(button);
        buttonAccess.setVisibility(visible);
    }

    /**
     * wird überschrieben und liefert die aktuelle Activity
     */
    public Activity getCurrentActivity() {
        // Subclasses can override this to point every title-bar lookup at another activity.
        return this;
    }

    /**
     * Safe to call from a background thread because the work is posted to the UI thread, where the
     * progress dialog passed in (not the pd field) is cancelled before the error dialog opens;
     * finishApp true makes OK finish this activity, false only dismisses.
     */
    public void showError(final String logClass, final Exception e, final ProgressDialog pd, final boolean finishApp) {
        BKTitleBarActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pd.cancel();
                int message = getExceptionHandler().getErrorMessage(e, logClass);
                showErrorDialog(message, finishApp);
            }
        });

    }

    /**
     * Same flow as the Exception overload, for Error values.
     */
    public void showError(final String logClass, final Error e, final ProgressDialog pd, final boolean finishApp) {
        BKTitleBarActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pd.cancel();
                int message = getExceptionHandler().getErrorMessage(e, logClass);
                showErrorDialog(message, finishApp);
            }
        });

    }

    /**
     * Uses the parent activity both as the dialog's context and as the activity finished on OK;
     * the text is first passed through ErrorHelper.convertErrorMessage.
     */
    public void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getParent());
        builder.setMessage(ErrorHelper.convertErrorMessage(message, this))
                .setCancelable(false).setTitle(getString(R.string.Error))
                .setNeutralButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                getParent().finish();
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Like the one-argument version, but the caller chooses which activity hosts the dialog and is
     * finished on OK.
     */
    public void showErrorDialog(String message, final Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(ErrorHelper.convertErrorMessage(message, this)).setCancelable(false).setTitle(getString(R.string.Error)).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                context.finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showErrorDialog(int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The int is a string resource id; OK always finishes this activity.
        String msg = getResources().getString(message);
        builder.setMessage(msg).setCancelable(false).setTitle(getString(R.string.Error)).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * switchToHome true finishes this activity on OK; false only closes the dialog and leaves the
     * activity running.
     */
    public void showErrorDialog(int message, final boolean switchToHome) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String msg = getResources().getString(message);
        builder.setMessage(msg).setCancelable(false).setTitle(getString(R.string.Error)).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (switchToHome)
                    finish();
                else
                    dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Unlike showError, no progress dialog is cancelled; OK finishes this activity.
     */
    public void showExceptionDialog(final Exception e, final String logClass) {
        BKTitleBarActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int messageId = getExceptionHandler().getErrorMessage(e, logClass);

                showErrorDialog(messageId);
            }
        });

    }

    /**
     * As above, with switchToHome deciding whether OK finishes the activity.
     */
    public void showExceptionDialog(final Exception e, final String logClass, final boolean switchToHome) {
        BKTitleBarActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int messageId = getExceptionHandler().getErrorMessage(e, logClass);

                showErrorDialog(messageId, switchToHome);
            }
        });

    }

    /**
     * A new handler is created on each call; subclasses can override this to supply another.
     */
    public ExceptionHandler getExceptionHandler() {
        return new ExceptionHandler();
    }


}
