/*
 * Central static dispatcher shared by both push services. startListening picks GCM when Play
 * services are available, otherwise ADM if its classes exist, and starts that service on a
 * background task. The service classes call back into the synchronized send methods, which fan
 * notifications, errors, registrations and unregistrations out to the subscriber list.
 * Notifications and errors fall back to default handlers when the list is empty, while
 * registration events are then only logged or dropped, so subscribers must be added before events
 * arrive.
 */
package com.mirevo.engine.pushnotifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import androidx.core.app.NotificationCompat;
import android.text.format.Time;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.mirevo.engine.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class NotificationListener {
	
	/**
	 * Guarded by the class lock through the synchronized methods. Callbacks run while the list is
	 * being iterated, so a subscriber must not add or remove subscribers from inside one.
	 */
	static ArrayList<NotificationSubscriber> s_subscribers = new ArrayList<>();
	
	/**
	 * Adds a NotificationSubscriber to the list of subscribers.
	 * 
	 * @param sub The NotificationSubscriber to add.
	 */
	public static synchronized void addSubscriber(NotificationSubscriber sub) {
		s_subscribers.add(sub);
	}
	
	/**
	 * Removes a NotificationSubscriber from the list of subscribers.
	 * 
	 * @param sub The NotificationSubscriber to remove.
	 */
	public static synchronized void removeSubscriber(NotificationSubscriber sub) {
		s_subscribers.remove(sub);
	}
	
	public static synchronized void sendNotification(Notification note, Context context) {
		if (s_subscribers.size() < 1) {
			// If no subscribers, use the default.
			defaultNotificationHandler(note, context);
		} else {
			// Otherwise, tell all the subscribers about the notification
			for (NotificationSubscriber sub : s_subscribers) {
				sub.receivedNotification(note, context);
			}
		}
	}
	
	public static synchronized void sendError(Error err, Context context) {
		// If no subscribers, use the default.
		if (s_subscribers.size() < 1) {
			defaultErrorHandler(err, context);
		} else {
			// Otherwise, tell all the subscribers about the error
			for (NotificationSubscriber sub : s_subscribers) {
				sub.receivedError(err, context);
			}
		}
	}
	
	/**
	 * Shows a system notification that reopens the named activity with the custom payload as a
	 * string extra. The activity name must be a fully qualified class name for Class.forName; the
	 * listeners pass "" when it is absent, which ends in the ClassNotFoundException branch.
	 */
	public static void defaultNotificationHandler(Notification note, Context context) {
	    // Trigger the notification.
	    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	    String activity_name = note.getActivityName();
	    JSONObject data = note.getData();

	    if (activity_name == null) {
	    	Log.e("bf_push", "No activity name to handle push notification! Bailing...");
	    	return;
	    }

	    // Start the activity w/ extras
	    Intent intent = null;
	    try {
			intent = new Intent(context, Class.forName(activity_name));
		} catch (ClassNotFoundException e1) {
	    	Log.e("bf_push", "Could not find activity '" + activity_name + "' to handle push notification! Bailing...");
			e1.printStackTrace();
			return;
		}
	    
	    // CLEAR_TOP with SINGLE_TOP brings an existing instance of the activity forward and
	    // delivers the intent to it instead of stacking a new copy.
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    intent.putExtra("custom",data.toString());
	
	    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
	
	    Time t = new Time();
	    t.setToNow();
	
		@SuppressWarnings("deprecation")
		NotificationCompat.Builder builder =
		        new NotificationCompat.Builder(context)
		        .setSmallIcon(R.drawable.notification)
		        .setContentTitle(note.getTitle())
		        .setStyle(new NotificationCompat.BigTextStyle()
	            .bigText(note.getMessage()))
		        .setContentText(note.getMessage())
		        .setWhen(t.toMillis(false))
				.setAutoCancel(true);
		builder.setContentIntent(contentIntent);
	    // The tag is the title and the id is always 0, so a notification with the same title
	    // replaces the one shown, while different titles appear side by side.
	    notificationManager.notify(note.getTitle(), 0, builder.build());
	
	}

	public static void defaultErrorHandler(Error err, Context context) {
        Log.e("bf_push-GCM", "ERROR! - " + err);
	}
	
	public static void startListening(Context context) {
		boolean is_adm = false;
		
		try {
			// A NoClassDefFoundError from the probe leaves is_adm false, the same as ADM being
			// absent.
			is_adm = ADMNotificationListener.isADMAvailable();
		} catch( NoClassDefFoundError e) {}
		
		
		// Try to go Google Play first
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
    		// GCM is chosen even when ADM is also present.
    		startGCMInBackground(context);
    		
        } else if (is_adm) {
    		startADMInBackground(context);
    		
        } else {
	        Log.e("bf_push", "No push notification services available!");
        }
	}
	
	static private void startGCMInBackground(final Context context) {
		// Runs startListening off the main thread because GCM registration blocks; the null
		// arguments to execute are ignored by doInBackground.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				GCMNotificationListener.startListening(context);
				return null;
			}
		}.execute(null, null, null);
	}
	
	static private void startADMInBackground(final Context context) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				ADMNotificationListener.startListening(context);
				return null;
			}
		}.execute(null, null, null);
	}

	/**
	 * Uses the same selection as startListening, so the service stopped matches the one that was
	 * started while availability stays unchanged; only the GCM path changes stored state.
	 */
	public static void stopListening(Context context) {
		boolean is_adm = false;
		
		try {
			is_adm = ADMNotificationListener.isADMAvailable();
		} catch( NoClassDefFoundError e) {}
		
		// Try to go Google Play first
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
    		GCMNotificationListener.stopListening(context);
    		
        } else if (is_adm) {
    		ADMNotificationListener.stopListening(context);
    		
        }
	}
	
	/**
	 * Unlike notifications and errors, there is no default handler: with no subscribers the id is
	 * only logged.
	 */
	public static synchronized void sendRegistrationId(String registration_id, String service) {
		Log.w("bf_push", "Send Registration ID callback, Registration ID: " + registration_id + " Service: " + service);
		
		for (NotificationSubscriber sub : s_subscribers) {
			sub.sendRegistrationId(registration_id, service);
	    }
	}
	
	public static synchronized void sendUnregistration(String registration_id, String service) {
		for (NotificationSubscriber sub : s_subscribers) {
			sub.sendUnregistration(registration_id, service);
		}
	}
	
}
