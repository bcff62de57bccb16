/*
 * Builds and posts status-bar notifications that open the app's main activity, and turns incoming
 * push intents into a message plus key/value parameters for native code. handleRemoteNotification
 * reads the message key from manifest meta-data and flattens the intent's "custom" JSON. It then
 * posts a notification through notifyNow and returns the data that the push services pass to
 * nativeOnRemoteNotificationReceived. Both notifyNow overloads and createIntent rely on
 * ApplicationContext for the main application and its resources, and nothing is posted without
 * those resources. Notification ids come from two synchronized counters, local from 0 and remote
 * from 10000, and the same id later cancels that notification.
 */
package com.eltanix.bf_notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.BFSApplicationResources;
import com.eltanix.bf_core.debug.BFSDebug;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHandler {
	/**
	 * Next id for locally scheduled notifications; reserveLocalNotificationId hands it out and
	 * advances it.
	 */
	private static int s_localNotificationId = 0;
	/**
	 * Starts at 10000 so remote ids stay apart from local ones while fewer than 10000 local ids
	 * have been reserved.
	 */
	private static int s_remoteNotificationId = 10000;

	public static native void nativeOnRemoteNotificationReceived (String message, String[] paramList);

	/**
	 * Synchronized so two threads never receive the same id; it returns the current value and then
	 * increments it, so the first call gives 0 and the second gives 1.
	 */
	public static synchronized int reserveLocalNotificationId () {
		return s_localNotificationId++;
	}

	public static synchronized int reserveRemoteNotificationId () {
		return s_remoteNotificationId++;
	}

	/**
	 * Builds the launch intent for the main activity class named in the application resources; it
	 * returns null when those resources are not set, and callers then post nothing.
	 */
	private static Intent createIntent () {
		Intent               intent               = null;
		Application          mainApplication      = ApplicationContext.getMainApplicationInstance();
		BFSApplicationResources applicationResources = ApplicationContext.getApplicationResources();

		if (applicationResources == null) {
			BFSDebug.e("NotificationHandler: ApplicationContext application resouces not valid. Aborting notification request.");
			return null;
		}

		Class<?> mainClass = applicationResources.getClass(BFSApplicationResources.ClassType.ClassType_MainActivity);
		intent = new Intent(mainApplication, mainClass);

		return intent;
	}

    /**
     * Result of parsing a push intent: the message text and a flat list of alternating keys and
     * values.
     */
    public static class RemoteNotificationData {
        /**
         * Even positions hold keys and odd positions hold their values, e.g. custom
         * {"a":"1","b":"2"} gives [a, 1, b, 2] in the JSON iterator's order.
         */
        public ArrayList<String> m_params;
        public String m_message;
    }

	/**
	 * Parses a push intent and posts it as a notification. Returns null if the package info lookup
	 * fails or no launch intent can be built, so callers skip the native callback; otherwise
	 * m_message may still be null when the intent lacks that extra.
	 */
	public static RemoteNotificationData handleRemoteNotification (Intent intent) {
		RemoteNotificationData result = null;
		try {
			Application mainInstance = ApplicationContext.getMainApplicationInstance();
			ApplicationInfo ai = mainInstance.getPackageManager().getApplicationInfo(mainInstance.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			// The manifest meta-data chooses which intent extra holds the message text.
			String messageKey = (bundle != null) ? bundle.getString("com.eltanix.bf_notification.NotificationHandler.MESSAGE_KEY") : null;
			if (messageKey == null) {
				BFSDebug.e("NotificationHandler: com.eltanix.bf_notification.NotificationHandler.MESSAGE_KEY not specified in " +
						           " manifest.  Defaulting to 'alert' as key");
				messageKey = "alert";
			}

			result = new RemoteNotificationData();
			result.m_message = intent.getStringExtra(messageKey);
			String customData = intent.getStringExtra("custom");

			result.m_params = new ArrayList<String>();

			// An absent or empty "custom" extra leaves m_params empty; malformed JSON is logged
			// and also leaves it empty.
			if (customData != null && customData.length() > 0) {
				try {
					JSONObject json = new JSONObject(customData);
					Iterator<String> it = json.keys();
					while (it.hasNext()) {
						String key = it.next();
						String val;
						try {
							// A key whose value getString rejects is skipped, so keys and values
							// are always added in pairs.
							val = json.getString(key);

							result.m_params.add(key);
							result.m_params.add(val);
						} catch (JSONException e) {
						}
					}
				} catch (JSONException e) {
					BFSDebug.e("PushNotifications.handleRemoteNotification()", e);
				}
			}

			// Notify
			ArrayList<String> messages = new ArrayList<String>();
			messages.add(result.m_message);
			// Each push gets a fresh remote id, so a new push does not replace an earlier one.
			int id = reserveRemoteNotificationId();
			Application context = ApplicationContext.getMainApplicationInstance();
			Intent i = NotificationHandler.createIntent();
			if (i != null) {
				Bundle extras = intent.getExtras();
				// The original extras bundle travels under "notification", so the activity opened
				// by a tap can read the push payload.
				i.putExtra("notification", extras);
				NotificationHandler.notifyNow(context, messages, id, i);
			} else {
				result = null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			BFSDebug.e("PushNotifications.handleRemoteNotification()", e);
			return null;
		}
		return result;
	}

	/**
	 * Posts using the default main-activity intent and does nothing if that intent can't be built.
	 */
	public static void notifyNow (Context context, List<String> messages, int id) {
		Intent intent = NotificationHandler.createIntent();
		if (intent != null) {
			NotificationHandler.notifyNow(context, messages, id, intent);
		}
	}

	/**
	 * Posts or replaces notification id showing messages: the first message is the text, and
	 * several messages are shown inbox-style. Any exception, including the one get(0) throws on an
	 * empty list, is logged and nothing is posted.
	 */
	public static void notifyNow (Context context, List<String> messages, int id, Intent intent) {
		try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			if (notificationManager == null)
				return;

			Application mainApplication        = ApplicationContext.getMainApplicationInstance();
			BFSApplicationResources applicationResources   = ApplicationContext.getApplicationResources();

			if (applicationResources == null) {
				BFSDebug.e("NotificationHandler: ApplicationContext application resouces not valid. Aborting notification request.");
				return;
			}

			// The title is always the application name string from the resources.
			String title = mainApplication.getString(applicationResources.getResourceId(BFSApplicationResources.ResourceType.ResourceType_ApplicationName));
			applicationResources.getClass(BFSApplicationResources.ClassType.ClassType_MainActivity).getName();
			int appIcon = applicationResources.getResourceId(BFSApplicationResources.ResourceType.ResourceType_NotificationIconSmall);
			int largeIcon = applicationResources.getResourceId(BFSApplicationResources.ResourceType.ResourceType_NotificationIconLarge);

			// create the intent that will be launched if the user touches the 
			// notification       
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setAction(Intent.ACTION_VIEW);
			// PendingIntent matches on the intent and request code, not on extras, so the
			// notification id is the request code and a repost under the same id updates the extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, id,
			                                                        intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // The default channel is set up before building, because on newer Android versions a
            // notification is only shown on an existing channel.
            NotificationPublisher.createNotificationChannel(context, NotificationPublisher.DEFAULT_CHANNEL_ID, null, false);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationPublisher.DEFAULT_CHANNEL_ID)
                    .setSmallIcon(appIcon)
                    .setContentTitle(title)
                    .setContentText(messages.get(0))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

			// A resource id of 0 means no large icon is configured.
			if (largeIcon > 0) {
				Bitmap bitmapLargeIcon = BitmapFactory.decodeResource(context.getResources(), largeIcon);
                builder.setLargeIcon(bitmapLargeIcon);
			}

			// Inbox style shows at most the first five messages and sets the count to the lines
			// shown, e.g. 7 messages give 5 lines and number 5.
			if (messages.size() > 1) {
                NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
				int i = 0;
				for (int m = 0; m < messages.size() && m < 5; ++m) {
					++i;
					style.addLine(messages.get(m));
				}
                builder.setStyle(style);
                builder.setNumber(i);
			} else {
                // A single message uses big-text style so long text can expand past one line.
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(messages.get(0)));
            }
            Notification notification = builder.build();
			// Posting under an id that is already shown replaces that notification.
			notificationManager.notify(id, notification);
		} catch (Exception e) {
			BFSDebug.e("NotificationHandler.notifyNow()", e);
		}
	}

	/**
	 * Removes every notification this app has posted, local and remote alike.
	 */
	public static void cancelAll () {
		Application mainApplication = ApplicationContext.getMainApplicationInstance();
		NotificationManager notificationManager = (NotificationManager) mainApplication.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
		    notificationManager.cancelAll();
		}
	}

	/**
	 * Removes the notification with this id, as returned by either reserve method.
	 */
	public static void cancel (int id) {
		Application mainApplication = ApplicationContext.getMainApplicationInstance();
		NotificationManager notificationManager = (NotificationManager) mainApplication.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
		    notificationManager.cancel(id);
		}
	}
}
