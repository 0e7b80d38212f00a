/*
 * Handles the two C2DM broadcasts the app receives. On RECEIVE it reads the payload and connectTo
 * extras. When connectTo is set, the payload is not turned into a notice; otherwise JsonProcessor
 * filters the payload into a message text. A non-empty text raises a status-bar notification, a
 * long toast and a two-second vibration. On REGISTRATION it sends the new token to
 * ConnectionManager, or unregisters the stored device ID.
 */
package com.dorrefen.lordsandknights.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.JsonProcessor;
import com.dorrefen.lordsandknights.activities.StartScreenActivity;
import com.dorrefen.lordsandknights.globals.LoginHelper;

import org.json.JSONException;

//  Receive the C2DM Push messages
public class C2DMMessageReceiver extends BroadcastReceiver {
  
  public static final String ATTACK_WARNING_LOC_KEY = "You are under attack!";
  public static final String ATTACK_WARNING_ACTION_LOC_KEY = "Take up arms!";
  
  /**
   * These name the same two notices as the keys above, written as lower-case underscore
   * identifiers.
   */
  public static final String ATTACK_WARNING_LOC_KEY_ANDROID = "you_are_under_attack";
  public static final String ATTACK_WARNING_ACTION_LOC_KEY_ANDROID = "take_up_arms";
  
  public static final String NEW_DISCUSSION_ENTRY_LOC_KEY = "You have a new message.";
  public static final String NEW_DISCUSSION_ENTRY_ACTION_LOC_KEY = "Read message!";
  
  public static final String NEW_DISCUSSION_ENTRY_LOC_KEY_ANDROID = "you_have_a_new_message";
  public static final String NEW_DISCUSSION_ENTRY_ACTION_LOC_KEY_ANDROID = "read_message";
  
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		JsonProcessor jp;
		Log.w("C2DM", "Message Receiver called");
		// Putting the literal first means a broadcast with a null action falls through without a
		// NullPointerException.
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
		  Log.w("C2DM", "Received message from the cloud");          

      String payload = intent.getStringExtra("payload");
      String url = intent.getStringExtra("connectTo");

      Log.d("C2DM" , "dmControl: payload = " + payload);
      Log.d("C2DM" , "dmControl: url = " + url);
      if  (url != null) {
        connectBackToServer(url);
      } else {
        // It starts empty, so a payload that throws JSONException leaves it empty, and the check
        // below then skips every alert.
        String filtered_message = "";
        jp = new JsonProcessor();
        try {
          filtered_message = jp.processC2DMPayloadAction(context, payload);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        if (!filtered_message.equals("")) {
          this.createNotification(context, context.getResources().getString(R.string.Message), filtered_message);
          Toast.makeText(context, filtered_message, Toast.LENGTH_LONG).show();
          // The duration is in milliseconds; vibrating needs the VIBRATE permission.
          Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
          vibrator.vibrate(2000);
        }
      }
      
		} else if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
		  // The push service's answer to REGISTER or UNREGISTER: the game server learns or forgets
		  // this device's token, and the next worlds answer carries it.
		  try {
		    // A registration_id takes precedence. If neither extra is present, for instance when
		    // only an error is reported, nothing is sent. Any exception is caught here so the
		    // receiver does not crash.
		    if (intent.getStringExtra("registration_id") != null) {
		      ConnectionManager.sendPushRegistrationId(intent.getStringExtra("registration_id"));
		    } else if (intent.getStringExtra("unregistered") != null) {
		      ConnectionManager.unregisterForPush(LoginHelper.deviceId);
		    }
		  } catch (Exception e) {
		    e.printStackTrace();
		  }
		}
	}
	
  public String connectBackToServer(String url) {
	  String filtered_message = "";
    return filtered_message;
  }

  public void createNotification(Context context, String from, String message) {
    NotificationManager notifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE); 
    Notification notify= new Notification(R.drawable.icon, message, System.currentTimeMillis());
    // FLAG_AUTO_CANCEL removes the notification once the user taps it.
    notify.flags |= Notification.FLAG_AUTO_CANCEL; 
    
    Intent intent = new Intent (context, StartScreenActivity.class);
    intent.putExtra("payload", message);
    // Extras play no part in PendingIntent matching and no update flag is given. So if a
    // PendingIntent for this activity already exists, it keeps its earlier payload extra.
    PendingIntent launchIntent = PendingIntent.getActivity(context, 0, intent, 0);
    notify.setLatestEventInfo(context, from, message, launchIntent);
    // The fixed ID 0 makes each new message replace the previous notification.
    notifyManager.notify(0, notify);
  }
  
}
