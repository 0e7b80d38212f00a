/*
 * Base activity for screens embedded as tabs in a BKGameUIActivity parent: it reaches that parent
 * through getParent() to toggle title-bar buttons, swap the tab content, build dialogs and trigger
 * reloads. Server calls go through the inner NetworkTask, whose doInBackground resets the shared
 * session-update timer, runs the subclass's doNetwork and records whatever it throws.
 * onPostExecute then either opens the next activity through showActivity or hands the failure to
 * showExceptionDialog, which turns it into an ExceptionHandler message id for a showErrorDialog
 * variant. Shared state lives in static fields of GlobalHelper and BKServerSession, which these
 * methods read and reset. Most methods cast getParent() to BKGameUIActivity, so the activity must
 * be hosted by one.
 */
package com.dorrefen.lordsandknights.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.avtivities.exception.ExceptionHandler;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.LostAllHabitatException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.helper.ErrorHelper;
import com.dorrefen.lordsandknights.helper.ErrorMessages;
import com.dorrefen.lordsandknights.localnotification.LocalNotificationReceiver;
import com.dorrefen.lordsandknights.model.BKServerPlayer;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.view.EditorItem;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

/**
 * Template-Activity which implements default-button styling and basic
 * functionality for this App
 */
public class BKTabTitleBarActivity extends Activity {
	/**
	 * Tag passed as logClass by the tasks created here and used for error-message lookup in
	 * createNewHabitat.
	 */
	private final String LOG = BKTabTitleBarActivity.class.getSimpleName();
	/**
	 * Player-object containing all locally stored Data, which needs to be
	 * shared by all Activities
	 */
	protected BKServerPlayer player;
	/**
	 * Progressdialog which will be shown during waiting for responses of server
	 */
	protected ProgressDialog progress;
	/**
	 * parent scrollview any child wants to access for some reason (e.g. input
	 * field in scrollview is very low on the screen, and the keyboard overlaps)
	 */
	public ScrollView scroller = null;
	/**
	 * Image id of the back button on the title bar
	 */
	protected int backid;
	protected boolean fullyLoaded;
	/**
	 * y-position within the scrollview
	 */
	protected int yPosition = 0;

	/**
	 * These ids belong to the parent's layout, not this activity's, so configureTitleBarButton
	 * looks them up in the parent window.
	 */
	private static final int TITLE_BAR_LEFT_BUTTON = R.id.titleBarLeftButton;
	private static final int TITLE_BAR_RIGHT_BUTTON = R.id.titleBarRightButton;

	/**
	 * Attached by onBackPressed to the dialog's "ok" button. It raises the global close flag and
	 * stops the parent's session updates before finishing, so no update runs after this screen is
	 * gone.
	 */
	private DialogInterface.OnClickListener cancelAppListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			GlobalHelper.closeApp = true;
			BKGameUIActivity parent = (BKGameUIActivity) getParent();
			
			parent.stopSessionUpdate();
			finish();
		}
	};

	/**
	 * Final, so no subclass can skip the confirmation: back never navigates directly and always
	 * asks first, with an empty title.
	 */
	@Override
	public final void onBackPressed() {
		showDialog("", getResources().getString(R.string.cancel_app_msg), cancelAppListener);
	}

	/**
	 * Returns the image id of the back button
	 */
	public int getBackButtonImageId() {
		return backid;
	}

	/**
	 * Is called, when Activity is created
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stores the reference held at creation time; a later reassignment of
		// BKServerSession.player is not seen through this field.
		player = BKServerSession.player;
	}

	/**
	 * Returns 0 when no scroller has been set.
	 */
	public int getCurrentYPosition() {
		if (scroller != null) return scroller.getScrollY();
		return 0;
	}

	public void setScrollPos(final int pos) {
		if (scroller != null) {
			// Posting defers the scroll until work already queued on the UI thread has run, such
			// as a pending layout of the scroller's content.
			scroller.post(new Runnable() {
				public void run() {
					scroller.scrollTo(0, pos);
				}
			});

		}
	}

	/**
	 * Hides all button on the titlebar
	 */
	private void hideTitleBarButtons() {
		configureTitleBarButton(TITLE_BAR_LEFT_BUTTON, View.INVISIBLE);
		configureTitleBarButton(TITLE_BAR_RIGHT_BUTTON, View.INVISIBLE);
	}

	/**
	 * Shows the titlebar buttons: 0 the left one, 1 the right one, 2 both,
	 * 3 hides all
	 */
	public void showTitleBarButtons(int modus) {
		// Modes 0 and 1 only make one button visible and leave the other as it was; any value
		// outside 0–3 changes nothing.
		switch (modus) {
		case 0:
			configureTitleBarButton(TITLE_BAR_LEFT_BUTTON, View.VISIBLE);
			break;
		case 1:
			configureTitleBarButton(TITLE_BAR_RIGHT_BUTTON, View.VISIBLE);
			break;
		case 2:
			configureTitleBarButton(TITLE_BAR_RIGHT_BUTTON, View.VISIBLE);
			configureTitleBarButton(TITLE_BAR_LEFT_BUTTON, View.VISIBLE);
			break;
		case 3:
			hideTitleBarButtons();
			break;
		default:
			break;
		}

	}

	/**
	 * The button is searched in the parent activity's window. A null parent or an id missing from
	 * that layout leads to a NullPointerException.
	 */
	private void configureTitleBarButton(int button, int visible) {
		Activity activity = getParentActivity();
		View btn = activity.findViewById(button);
		btn.setVisibility(visible);
	}

	/**
	 * Protected hook, so a subclass can point title-bar lookups at another activity.
	 */
	protected Activity getParentActivity() {
		return getParent();
	}

	/**
	 * Starts new Activity and adds resulting View to the Stack
	 */
	public void showActivity(Bundle ex, Class<? extends Activity> cls) {
		// The extras and CLEAR_TOP flag go to the embedded activity started by the parent's
		// LocalActivityManager.
		Intent intent = new Intent(this, cls);
		intent.putExtras(ex);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		BKGameUIActivity parent = (BKGameUIActivity) getParent();
		// start a new activity, retrieve the view, and set it to the content
		// view
		LocalActivityManager manager = parent.getLocalActivityManager();
		// The class name serves as the embedded-activity id, so the manager tracks one entry per
		// activity class.
		Window window = manager.startActivity(cls.getName(), intent);

		// The tab content is emptied first, so only the newly started activity's window is shown.
		parent.tabHost.getTabContentView().removeAllViews();
		parent.tabHost.getTabContentView().addView(window.getDecorView());
	}

	/**
	 * This method will automatically generate nice gradients and frame at a
	 * TableLayout
	 */
	public void changeTableRowRessource(TableLayout table) {
		// No rows: nothing changes. One row: it gets the single-row background. Two or more: only
		// the first and last rows change. With 4 rows, row 0 gets the first and row 3 the last
		// background, while rows 1 and 2 keep their own. Every child must be a TableRow, or the
		// cast fails.
		if (table.getChildCount() != 0) {
			if (table.getChildCount() >= 2) {
				TableRow tmpRow = (TableRow) table.getChildAt(0);
				tmpRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.table_first_background));

				tmpRow = (TableRow) table.getChildAt(table.getChildCount() - 1);
				tmpRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.table_last_background));
			} else if (table.getChildCount() == 1) {
				TableRow tmpRow = (TableRow) table.getChildAt(0);
				tmpRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.table_background));
			}
		}
	}

	/**
	 * Runs an update 5000 ms after the call. The intent is captured now, and the parent re-shows
	 * its last view only if it still reports that intent as the same view.
	 */
	public void graceReload() {
		final Intent intent = getIntent();
		final BKGameUIActivity parent = (BKGameUIActivity) getParent();
		long GRACE_TIME = 5000;
		// reload after grace time
		final Handler h = new Handler() {

		};
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Null extras and class with newCreation false: a successful update opens no
				// activity, and no progress dialog is shown.
				NetworkTask nt = new NetworkTask(null, null, false, LOG) {

					@Override
					protected void doNetwork() throws MalformedURLException, IOException,
							JSONException, NoConnectionToServerException, SessionTimeOutException,
							InternalErrorException, InvalidLoginException, InvalidLoginException,
							LostAllHabitatException {
						// An empty string means the update succeeded. Any other text becomes a
						// JSONException message, which doInBackground records as FAIL, leading to
						// an error dialog that quits the app.
						String result = ConnectionManager.makeUpdate();

						if (!result.equals("")) {
							throw new JSONException(result);
						}
					}

					// Runs once the update has finished, so the view check sees the updated data.
					@Override
					protected void onPostExecute(Integer result) {
						if (parent.isSameView(intent)) {
							parent.showLastView();
						}
						// The view check above also runs on failure, before the base class shows
						// the error dialog.
						super.onPostExecute(result);
					}
				};
				nt.execute();
			}
		}, GRACE_TIME);
	}

	/**
	 * Same update as graceReload but without the delay, and skipped entirely while the parent
	 * shows the map tab.
	 */
	public void reload() {
		final Intent intent = getIntent();
		final BKGameUIActivity parent = (BKGameUIActivity) getParent();
		// reload unless the map tab is shown
		if (!parent.isMapTab()) {
			final Handler h = new Handler() {

			};
			// Posting defers the task to a later pass of the calling thread's message loop.
			h.post(new Runnable() {

				@Override
				public void run() {
					NetworkTask nt = new NetworkTask(null, null, false, LOG) {

						@Override
						protected void doNetwork() throws MalformedURLException, IOException,
								JSONException, NoConnectionToServerException, SessionTimeOutException,
								InternalErrorException, InvalidLoginException, InvalidLoginException,
								LostAllHabitatException {
							String result = ConnectionManager.makeUpdate();

							if (!result.equals("")) {
								throw new JSONException(result);
							}
						}

						@Override
						protected void onPostExecute(Integer result) {
							if (parent.isSameView(intent)) {
								parent.showLastView();
							}
							super.onPostExecute(result);
						}
					};
					nt.execute();

				}
			});
		}
	}

	public void returnToLastActivity() {
		BKGameUIActivity parent = (BKGameUIActivity) getParent();
		parent.switchBackToLastView();
	}

	/**
	 * Error keys unknown to ErrorMessages fall back to the generic internal-error text.
	 */
	public String convertErrorMessage(String errorMessage) {
		ErrorMessages.ErrorResources error = ErrorMessages.getError(errorMessage);
		int resID = 0;
		if (error == null) resID = R.string.Internal_error;
		else
			resID = error.stringID;
		String convertedMessage = getResources().getString(resID);
		return convertedMessage;
	}

	/**
	 * The dialog is built on the parent, the window actually on screen. The "cancel"-labelled
	 * positive button only closes it, while the caller's listener goes on the "ok"-labelled
	 * negative button.
	 */
	public void showDialog(String header, String message, DialogInterface.OnClickListener ok) {
		// Resets the shared session-update timer, as NetworkTask does before each request.
		GlobalHelper.timeForSessionUpdate = 0;
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setMessage(message).setCancelable(true).setTitle(header).setPositiveButton(
				R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).setNegativeButton(R.string.ok, ok);

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The reason passes through ErrorHelper before display, and OK finishes the parent, closing
	 * the whole tab host. Not posted to the UI thread, so callers must already be on it.
	 */
	public void showErrorDialog(String errorReason) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setMessage(ErrorHelper.convertErrorMessage(errorReason, this)).setCancelable(false)
				.setTitle(getString(R.string.Error)).setNeutralButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								GlobalHelper.timeForSessionUpdate = 0;
								getParent().finish();

							}
						});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Posts itself to the UI thread, so background threads such as createNewHabitat's worker can
	 * call it.
	 */
	public void showErrorDialog(final int errorReason) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
				String msg = getResources().getString(errorReason);
				builder.setMessage(msg).setCancelable(false).setTitle(getString(R.string.Error))
						.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								GlobalHelper.timeForSessionUpdate = 0;
								getParent().finish();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	/**
	 * When switchToHome is false, OK only dismisses, leaving the screen usable.
	 */
	public void showErrorDialog(final int title, final int errorReason,
			final boolean switchToHome) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
				String msg = getResources().getString(errorReason);
				String aTitle = getResources().getString(title);

				builder.setMessage(msg).setCancelable(false).setTitle(aTitle).setNeutralButton(
						R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								GlobalHelper.timeForSessionUpdate = 0;
								if (switchToHome) getParent().finish();
								else
									dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	/**
	 * Title and reason are shown as given, without ErrorHelper conversion; callers must be on the
	 * UI thread.
	 */
	public void showErrorDialog(String title, final String errorReason, final boolean switchToHome) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setMessage(errorReason).setCancelable(false).setTitle(title).setNeutralButton(
				R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						GlobalHelper.timeForSessionUpdate = 0;
						if (switchToHome) getParent().finish();
						else
							dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The path chosen by showExceptionDialog. With switchToHome, OK finishes the parent and kills
	 * the process. Without it, OK dismisses and schedules graceReload, retrying the update after
	 * 5000 ms.
	 */
	public void showErrorDialog(int errorReason, final boolean switchToHome) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		String msg = getResources().getString(errorReason);
		builder.setMessage(msg).setCancelable(false).setTitle(getString(R.string.Error)).setNeutralButton(
				R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						GlobalHelper.timeForSessionUpdate = 0;
						if (switchToHome) {
							getParent().finish();
							android.os.Process.killProcess(android.os.Process.myPid());
						} else {
							dialog.dismiss();
							BKTabTitleBarActivity.this.graceReload();
						}
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showExceptionDialog(final Exception e, final String logClass, final boolean backToHome) {
		// The exact-class match means a subclass of LostAllHabitatException takes the generic
		// path. The habitat dialog is built directly, so this branch needs the UI thread, which
		// onPostExecute provides.
		if (e.getClass().equals(LostAllHabitatException.class)) {
			createNewHabitat();
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ExceptionHandler handler = getExceptionHandler();
					int messageId = handler.getErrorMessage(e, logClass);
					showErrorDialog(messageId, backToHome);

				}
			});
		}
	}

	/**
	 * Counterpart of the Exception overload, used by NetworkTask when it caught an Error.
	 */
	public void showExceptionDialog(final Error e, final String logClass, final boolean backToHome) {
		if (e.getClass().equals(LostAllHabitatException.class)) {
			createNewHabitat();
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ExceptionHandler handler = getExceptionHandler();
					int messageId = handler.getErrorMessage(e, logClass);
					showErrorDialog(messageId, backToHome);
				}
			});
		}
	}

	/**
	 * The server call runs on a new thread, off the UI thread. On success the dialog is dismissed
	 * and the timer reset. Each failure is mapped to a message id and shown through the
	 * UI-thread-posting showErrorDialog(int), whose OK finishes the parent.
	 */
	public void createNewHabitat() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		String title = getResources().getString(R.string.No_habitats);
		String msg = getResources().getString(R.string.You_have_no_castle_left_Do_you_want_to_start_anew);
		builder.setMessage(msg).setCancelable(false).setTitle(title).setNeutralButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int id) {
						new Thread(new Runnable() {
							public void run() {
								try {
									ConnectionManager.createNewHabitat(BKServerSession.player.getId());
									dialog.dismiss();
									GlobalHelper.timeForSessionUpdate = 0;
								} catch (MalformedURLException e1) {
									showErrorDialog(getExceptionHandler().getErrorMessage(e1, LOG));

								} catch (IOException e1) {
									showErrorDialog(getExceptionHandler().getErrorMessage(e1, LOG));

								} catch (JSONException e1) {
									showErrorDialog(getExceptionHandler().getErrorMessage(e1, LOG));

								} catch (NoConnectionToServerException e1) {
									showErrorDialog(getExceptionHandler().getErrorMessage(e1, LOG));
								} catch (SessionTimeOutException e1) {
									showErrorDialog(getExceptionHandler().getErrorMessage(e1, LOG));
								} catch (InternalErrorException e1) {
									showErrorDialog(getExceptionHandler().getErrorMessage(e1, LOG));
								} catch (InvalidLoginException e1) {
									showErrorDialog(getExceptionHandler().getErrorMessage(e1, LOG));
								} catch (LostAllHabitatException e1) {
									showErrorDialog(getExceptionHandler().getErrorMessage(e1, LOG));
								}
							}
						}).start();
					}
				}).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * A fresh handler per call, so no state carries over between lookups.
	 */
	public ExceptionHandler getExceptionHandler() {
		return new ExceptionHandler();
	}

	public void sendLocalNotification(String header, String message) {
		Intent alarmIntent = new Intent(this, LocalNotificationReceiver.class);
		alarmIntent.putExtra("local_notification_header", header);
		alarmIntent.putExtra("local_notification_message", message);

		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
		// a new call replaces the pending alarm and its extras. Only one notification is ever
		// scheduled.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, alarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC_WAKEUP fires 5000 ms from now even if the device sleeps.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, sender);
	}

	/**
	 * Shares its PendingIntent with the overload above, so either call replaces an alarm set by
	 * the other.
	 */
	public void sendLocalNotification(String header, String message, long milliSeconds) {
		Intent alarmIntent = new Intent(this, LocalNotificationReceiver.class);
		alarmIntent.putExtra("local_notification_header", header);
		alarmIntent.putExtra("local_notification_message", message);

		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, alarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + milliSeconds, sender);
	}

	public void closeKeyboardForParent() {
		// Without a focused view there is nothing to hide. HIDE_NOT_ALWAYS leaves a keyboard that
		// was shown with SHOW_FORCED open.
		if (this.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Uses the item's own window token, so it works even when focus has moved elsewhere.
	 */
	public void closeKeyboardForItem(EditorItem editTextView) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTextView.getWindowToken(), 0);
	}

	public boolean isKeboardActive() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// isActive() reports whether any view is currently active in the input method.
		return imm.isActive();
	}

	public void closeKeyboardForItem(EditText editTextView) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTextView.getWindowToken(), 0);
	}

	public void unbind(View view) {
		unbindDrawables(view);
		// Drawable callbacks are detached and views removed first, so the requested collection can
		// reclaim what they held.
		System.gc();
	}

	private void unbindDrawables(View view) {
		if (view!=null) {
			if (view.getBackground() != null) {
				// Clearing the callback drops the drawable's reference back to its view.
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				// Children are handled before removeAllViews, so the count read in the loop does
				// not change while iterating.
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		}
	}
	
	/**
	 * pd must be non-null. An exact JSONException takes the retry path (dismiss, then
	 * graceReload); any other exception quits the app through showErrorDialog(int, true).
	 */
	public void showError(final String logClass, final Exception e, final ProgressDialog pd){
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				pd.cancel();
				int message = getExceptionHandler().getErrorMessage(e, logClass);
				if (e.getClass().equals(JSONException.class)) {
					showErrorDialog(message, false);
				} else {
					 showErrorDialog(message, true);
				}
			}
		});
	}
	
	/**
	 * Errors get the dialog whose OK only finishes the parent, without killing the process.
	 */
	public void showError(final String logClass, final Error e, final ProgressDialog pd){
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				pd.cancel();
				int message = getExceptionHandler().getErrorMessage(e, logClass);
				showErrorDialog(message);
				}
		});
	}

	/**
	 * Waits off the UI thread until the task has finished, then runs then on the UI thread if the
	 * task succeeded. A failed task has shown its error, and the screen stays as it is.
	 */
	public void afterTask(final NetworkTask task, final Runnable then) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// get() blocks this worker thread until doInBackground returns, independent of
					// onPostExecute, so the two UI-thread runs are not ordered. Interruption or a
					// cancelled task is printed, and then is skipped. The Integer result unboxes
					// for the comparison.
					if (task.get() == task.SUCCESS) runOnUiThread(then);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Subclasses supply doNetwork. It is an inner class, so results and failures go through the
	 * enclosing activity's showActivity and dialog methods.
	 */
	public abstract class NetworkTask extends AsyncTask<Void, String, Integer> {
		/**
		 * Constant-initialised final fields, so they can serve as case labels in onPostExecute.
		 */
		private final int FAIL = 0;
		private final int SUCCESS = 1;
		private Bundle ex;
		private Class<? extends Activity> cls;
		/**
		 * When true, a successful run opens cls with ex through showActivity.
		 */
		private Boolean newCreation;
		/**
		 * Either supplied by the caller or created in onPreExecute when showProgressDialog is set.
		 */
		private ProgressDialog dialog;
		private BKGameUIActivity parent;
		private Exception currentException;
		private Error currentError = null;
		private String logClass;
		/**
		 * Only InternalErrorException clears this, turning the error dialog's OK into a retry
		 * instead of an exit.
		 */
		private boolean backToHome = true;
		private Boolean showProgressDialog;

		/**
		 * Opens cls on success and shows no progress dialog.
		 */
		public NetworkTask(Bundle ex, Class<? extends Activity> cls, String logClass) {
			this.ex = ex;
			this.cls = cls;
			this.newCreation = true;
			this.parent = (BKGameUIActivity) BKTabTitleBarActivity.this.getParent();
			this.logClass = logClass;
			this.showProgressDialog = false;
		}

		public NetworkTask(Bundle ex, Class<? extends Activity> cls, boolean newCreation, String logClass) {
			this.ex = ex;
			this.cls = cls;
			this.newCreation = newCreation;
			this.parent = (BKGameUIActivity) BKTabTitleBarActivity.this.getParent();
			this.logClass = logClass;
			this.showProgressDialog = false;
		}

		public NetworkTask(Bundle ex, Class<? extends Activity> cls, boolean newCreation, boolean showProgress, String logClass) {
			this.ex = ex;
			this.cls = cls;
			this.newCreation = newCreation;
			this.parent = (BKGameUIActivity) BKTabTitleBarActivity.this.getParent();
			this.logClass = logClass;
			this.showProgressDialog = showProgress;
		}

		/**
		 * showProgressDialog stays false, so this task neither dismisses nor updates the caller's
		 * dialog; the caller keeps control of it.
		 */
		public NetworkTask(Bundle ex, Class<? extends Activity> cls, boolean newCreation, ProgressDialog dialog, String logClass) {
			this.ex = ex;
			this.cls = cls;
			this.newCreation = newCreation;
			this.parent = (BKGameUIActivity) BKTabTitleBarActivity.this.getParent();
			this.logClass = logClass;
			this.showProgressDialog = false;
			this.dialog = dialog;
		}

		/**
		 * A throwable whose message is exactly "Session terminated successfully" counts as
		 * SUCCESS. For example, an IOException with that message still lets onPostExecute open the
		 * next activity.
		 */
		public Integer getBackGroundStatus(Exception e) {
			Integer result = FAIL;
			if (e.getMessage() != null && e.getMessage().equals("Session terminated successfully"))
				result = SUCCESS;
			return result;
		}

		public Integer getBackGroundStatus(Error e) {
			Integer result = FAIL;
			if (e.getMessage() != null && e.getMessage().equals("Session terminated successfully"))
				result = SUCCESS;
			return result;
		}

		@Override
		protected final void onPreExecute() {
			try {
				// Shown on the parent only when this activity is not finishing. If the parent's
				// window is gone, BadTokenException is logged and dialog stays unset.
				if (!isFinishing() && showProgressDialog) dialog = ProgressDialog.show(parent, null, BKTabTitleBarActivity.this
						.getString(R.string.Loading));

			} catch (WindowManager.BadTokenException e) {
				Log.e(logClass, "BadTokenException" + e.getMessage());
			}
		}

		/**
		 * Runs on the AsyncTask worker thread; anything it throws is recorded by doInBackground.
		 */
		protected abstract void doNetwork() throws MalformedURLException, IOException, JSONException,
				NoConnectionToServerException, SessionTimeOutException, InternalErrorException, InvalidLoginException,
				InvalidLoginException, LostAllHabitatException;

		@Override
		protected Integer doInBackground(Void... params) {
			Integer result = SUCCESS;
			try {
				// Resets the shared session-update timer before each request.
				GlobalHelper.timeForSessionUpdate = 0;
				doNetwork();
			} catch (MalformedURLException e) {
				result = getBackGroundStatus(e);
				currentException = e;
			} catch (IOException e) {
				result = getBackGroundStatus(e);
				currentException = e;
			} catch (JSONException e) {
				result = getBackGroundStatus(e);
				currentException = e;
			} catch (NoConnectionToServerException e) {
				result = getBackGroundStatus(e);
				currentException = e;
			} catch (SessionTimeOutException e) {
				result = getBackGroundStatus(e);
				currentException = e;
			} catch (InternalErrorException e) {
				// Only this case clears backToHome.
				result = getBackGroundStatus(e);
				backToHome = false;
				currentException = e;
			} catch (InvalidLoginException e) {
				result = getBackGroundStatus(e);
				currentException = e;
			} catch (LostAllHabitatException e) {
				result = getBackGroundStatus(e);
				currentException = e;
			} catch (Exception e) {
				result = getBackGroundStatus(e);
				currentException = e;
			} catch (Error e) {
				result = getBackGroundStatus(e);
				currentError = e;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// FAIL only comes from a catch block, and each one sets currentException or
			// currentError.
			switch (result) {
			case FAIL:
				if (currentError==null) showExceptionDialog(currentException, logClass, backToHome);
				else
					showExceptionDialog(currentError, logClass, backToHome);
				break;
			case SUCCESS:
				// The reload tasks pass newCreation false, so they never reach showActivity with
				// their null extras.
				if (newCreation) BKTabTitleBarActivity.this.showActivity(ex, cls);
				break;
			}
			// Dismisses only a dialog this task created itself.
			if (dialog != null && showProgressDialog) {

				dialog.dismiss();
			}
		}

		protected void onProgressUpdate(String... values) {
			// Each value replaces the message, so the last string passed to publishProgress stays
			// visible.
			if (showProgressDialog) for (String string : values) {
				dialog.setMessage(string);
			}
			super.onProgressUpdate(values);
		}
	}
}
