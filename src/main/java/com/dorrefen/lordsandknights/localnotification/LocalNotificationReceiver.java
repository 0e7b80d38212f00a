package com.dorrefen.lordsandknights.localnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.activities.StartScreenActivity;

/**
 * Receives the alarms that BKTabTitleBarActivity.sendLocalNotification and the battle
 * notification set, and shows their header and message as a notification that opens the start
 * screen. The optional "local_notification_id" (a habitat id) is the notification's id.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String header = intent.getStringExtra("local_notification_header");
		String message = intent.getStringExtra("local_notification_message");
		NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The message is also the ticker text shown when the notification arrives.
		Notification notify = new Notification(R.drawable.icon, message, System.currentTimeMillis());
		// Auto-cancel removes the notification once the user taps it.
		notify.flags |= Notification.FLAG_AUTO_CANCEL;
		// Request code 0 and flags 0, so every notification of this receiver opens the start
		// screen the same way.
		PendingIntent launchIntent = PendingIntent.getActivity(context, 0, new Intent(context, StartScreenActivity.class), 0);
		notify.setLatestEventInfo(context, header, message, launchIntent);
		// Without the id extra every notification uses id 0, so each one replaces the last. With a
		// habitat id, each habitat keeps one notification of its own.
		notifyManager.notify(intent.getIntExtra("local_notification_id", 0), notify);
	}
}
