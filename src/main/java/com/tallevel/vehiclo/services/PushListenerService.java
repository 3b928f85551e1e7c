/*
 * Handles each incoming GCM message. onMessageReceived first passes the message to the Pinpoint
 * notification client, then reads its text with getMessage and splits it at the pipe into a title
 * and a body. If the app's process is in the foreground, the original bundle goes out as a local
 * broadcast with ACTION_SNS_NOTIFICATION. Otherwise displayNotification builds a big-picture
 * notification that opens SplashActivity. A message that does not split into exactly two parts is
 * handled only by Pinpoint.
 */
package com.tallevel.vehiclo.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.amazonaws.mobile.AWSMobileClient;
import com.google.android.gms.gcm.GcmListenerService;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.activities.SplashActivity;

import java.util.List;

public class PushListenerService extends GcmListenerService {
	/**
	 * Action of the local broadcast sent while the app is in the foreground. The two keys below
	 * name its extras: the sender and the untouched data bundle.
	 */
	public static final String ACTION_SNS_NOTIFICATION = "sns-notification";
	public static final String INTENT_SNS_NOTIFICATION_FROM = "from";
	public static final String INTENT_SNS_NOTIFICATION_DATA = "data";
	private static final String LOG_TAG = PushListenerService.class.getSimpleName();

	/**
	 * Prefers the "default" key and falls back to "message", so a bundle with neither key yields
	 * an empty string rather than null.
	 */
	public static String getMessage(final Bundle data) {
		return data.containsKey("default") ? data.getString("default") : data.getString(
				"message", "");
	}

	/**
	 * True only when a running process whose name equals the package name has foreground
	 * importance; a process at any lower importance counts as not in the foreground.
	 */
	private static boolean isForeground(final Context context) {
		final ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager
				.getRunningAppProcesses();
		final String packageName = context.getPackageName();
		for (final ActivityManager.RunningAppProcessInfo proc : runningProcesses) {
			if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == proc.importance
					&& packageName.equals(proc.processName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Displays a notification.
	 *
	 * @param title The title to display.
	 * @param message The message to display.
	 */
	private void displayNotification(String title, String message) {
		final Intent mainActivityIntent = new Intent(
				this, SplashActivity.class);
		mainActivityIntent.putExtra("NOTIFY_TITLE", title);
		mainActivityIntent.putExtra("NOTIFY_MESSAGE", message);
		mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The request code is the current time cut to an int, so successive notifications get
		// distinct PendingIntents and each keeps its own title and message extras.
		final PendingIntent pendingIntent = PendingIntent.getActivity(this,
				(int) System.currentTimeMillis(),
				mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		int imageResource = R.drawable.vehiclo_update;
		int layout = R.layout.vehiclo_update_dialog;
		int textColor = R.color.white;
		// Only the exact title "Offer Update" switches to the offer drawable, layout and colour;
		// every other title keeps the update defaults.
		switch (title){
			case "Offer Update":
				imageResource = R.drawable.vehiclo_offer;
				layout = R.layout.vehiclo_offer_dialog;
				textColor = R.color.deep_500;
				break;
		}
		Bitmap bigBitmap = BitmapFactory.decodeResource(this.getResources(),
				imageResource);

		NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
		bigPictureStyle.setBigContentTitle(title);
		bigPictureStyle.setSummaryText(message);

		RemoteViews remoteView = new RemoteViews(getPackageName(), layout);
		remoteView.setTextColor(R.id.updateMessage, ContextCompat.getColor(this, textColor));
		remoteView.setTextViewText(R.id.updateMessage, message);
		remoteView.setTextViewText(R.id.updateTitle, title);

		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(bigBitmap).setContentTitle(title)
				.setContentText(message).setDefaults(Notification.DEFAULT_SOUND)
				.setAutoCancel(true).setContentIntent(pendingIntent)
				.setCustomBigContentView(remoteView)
				.setStyle(bigPictureStyle);

		final NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The fixed id 0 makes every new notification replace the one already shown.
		notificationManager.notify(0, notificationBuilder.build());
	}

	/**
	 * Broadcasts the Intent to receivers in this app.
	 *
	 * @param from The topic the message was sent to.
	 * @param data The GCM data bundle.
	 */
	private void broadcast(final String from, final Bundle data) {
		final Intent intent = new Intent(ACTION_SNS_NOTIFICATION);
		intent.putExtra(INTENT_SNS_NOTIFICATION_FROM, from);
		intent.putExtra(INTENT_SNS_NOTIFICATION_DATA, data);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void onMessageReceived(final String from, final Bundle data) {
		// Initialises the mobile client if it is not yet set up, so the Pinpoint call below has a
		// client when the service runs without the app having started it.
		AWSMobileClient.initializeMobileClientIfNecessary(getApplicationContext());
		AWSMobileClient.defaultMobileClient().getPinpointManager().getNotificationClient()
				.handleGCMCampaignPush(from, data, getClass());
		String message = getMessage(data);
		// Expected format: "title|message"
		String[] msg = message.split("\\|");
		if(msg != null && msg.length == 2) {
			Log.d(LOG_TAG, "From: " + from);

			if (isForeground(this)) {
				// The app is in the foreground, so we avoid displaying the notification
				// but broadcast the notification information to others who are interested.
				broadcast(from, data);
			} else {
				displayNotification(msg[0], msg[1]);
			}
		}
	}
}
