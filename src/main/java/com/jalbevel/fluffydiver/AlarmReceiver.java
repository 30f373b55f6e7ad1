/*
 * Reacts to an alarm broadcast by showing its message as a long toast and then posting a
 * status-bar notification. onReceive reads the intent extras and hands the whole Bundle to
 * sendNotification. That method fills the custom push layout with the alarm_title and
 * alarm_message strings, sets the same strings as the standard title, text and ticker, and posts
 * the notification under one fixed id.
 */
package com.jalbevel.fluffydiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.jalbevel.fluffy.global.R;

public class AlarmReceiver extends BroadcastReceiver 
{
	/**
	 * Every alarm posts under this same id, so a new alarm replaces the notification left by the
	 * previous one instead of adding another.
	 */
	public static final int NOTIFICATION_ID = 2;
	private NotificationManager mNotificationManager;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Log.d("DEBUG", "alarm");
		// Senders must attach extras with alarm_message: getExtras returns null for an intent that
		// carries none, and the getString call needs a Bundle.
		Bundle extra = intent.getExtras();
		String strMsg = extra.getString("alarm_message");
		Toast.makeText(context, strMsg, Toast.LENGTH_LONG).show();
		sendNotification(context, extra);
	}
	
	// Put the alarm's title and message into a notification and post it.
	private void sendNotification(Context context, Bundle extra)
	{
		Log.d("DEBUG", "notification");
	  	// Tapping the notification starts the Intro activity, using request code 0 and no flags.
	  	PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, Intro.class), 0);

    	RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.push);
   	remoteViews.setTextViewText(R.id.push_title, extra.getString("alarm_title"));
    	remoteViews.setTextViewText(R.id.push_message, extra.getString("alarm_message"));
    	
		// setAutoCancel removes the notification once it is tapped, and DEFAULT_ALL turns on the
		// default sound, vibration and lights; setContent swaps the standard layout for the
		// RemoteViews filled above.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.ic_stat_notify_fluffy)
		.setContentTitle(extra.getString("alarm_title"))
		.setContentText(extra.getString("alarm_message"))
		.setTicker(extra.getString("alarm_message"))
		.setAutoCancel(true)
		.setDefaults(android.app.Notification.DEFAULT_ALL)
		.setContentIntent(contentIntent)
		.setContent(remoteViews);
		
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
