/*
 * Sends two alarm broadcasts to AlarmReceiver, each carrying alarm_title and alarm_message extras.
 * For the first it checks the toast text, the small icon, the title and message in the custom
 * view, and that the content intent starts Intro. The second alarm must replace the first under
 * the same NOTIFICATION_ID rather than add another notification.
 */
package com.jalbevel.fluffydiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalbevel.fluffy.global.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** Job 10: an alarm broadcast becomes a toast and the notification that opens the game. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private void alarm(String title, String message) {
		app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("alarm_title", title).putExtra("alarm_message", message));
		// Broadcasts are delivered on the main looper; idling it runs onReceive before the
		// assertions read the toast and notification.
		ShadowLooper.idleMainLooper();
	}

	private String text(Notification notification, int id) {
		// Inflates the notification's RemoteViews into a throwaway parent so the text of the
		// TextView with the given id can be read.
		return ((TextView) notification.contentView.apply(app, new FrameLayout(app)).findViewById(id)).getText().toString();
	}

	@Test
	public void alarmShowsToastAndReplacesItsNotification() {
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

		alarm("Hearts", "Your hearts are full");
		assertEquals("Your hearts are full", ShadowToast.getTextOfLatestToast());
		Notification notification = notifications.getNotification(AlarmReceiver.NOTIFICATION_ID);
		assertEquals(R.drawable.ic_stat_notify_fluffy, notification.getSmallIcon().getResId());
		assertEquals("Hearts", text(notification, R.id.push_title));
		assertEquals("Your hearts are full", text(notification, R.id.push_message));
		assertEquals(Intro.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		alarm("Event", "A new event has begun");
		// One entry after two alarms shows that the second notify reused the id and replaced the
		// first.
		assertEquals(1, notifications.size());
		assertEquals("Event", text(notifications.getNotification(AlarmReceiver.NOTIFICATION_ID), R.id.push_title));
	}
}
