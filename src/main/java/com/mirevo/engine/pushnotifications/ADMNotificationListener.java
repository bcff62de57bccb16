/*
 * Bridges Amazon Device Messaging into the shared NotificationListener dispatcher. startListening
 * checks the manifest, then either forwards a cached registration id or asks ADM to register. The
 * callbacks turn incoming intents and registration events into Notification objects, ids and
 * errors. The nested receiver binds ADM broadcasts to this handler class, so onMessage and the
 * registration callbacks run without the app invoking them.
 */
package com.mirevo.engine.pushnotifications;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.amazon.device.messaging.development.ADMManifest;

import org.json.JSONException;
import org.json.JSONObject;

public class ADMNotificationListener extends ADMMessageHandlerBase {
	
	/**
	 * Probes by class name so callers can test for ADM without linking against it; a missing class
	 * yields false instead of an exception.
	 */
	public static boolean isADMAvailable() {
		boolean available = false;
		try {
			Class.forName("com.amazon.device.messaging.ADM");
			available = true;
		} catch (ClassNotFoundException e){}
		return available;
	}
	
	public static void startListening(Context activity) {
		Log.v("bf_push", "Starting ADM Notification Listener...");
		
		try {
			// A manifest problem is only logged, so registration is still attempted afterwards.
			ADMManifest.checkManifestAuthoredProperly(activity);
		} catch (Exception e) {
			Log.e("bf_push", "Manifest not correct: " + e);
		}
		
		try {
			ADM adm = new ADM(activity);
			
			// With no cached id, the new id arrives later through onRegistered; with one, it goes
			// to subscribers at once under the service tag "ADM".
			if (adm.getRegistrationId() == null) {
				adm.startRegister();
			} else {
				Log.w("bf_push-ADM", "Cached Registration ID: " + adm.getRegistrationId());
				NotificationListener.sendRegistrationId(adm.getRegistrationId(), "ADM");
			}
		} catch (Exception ex) {
			Log.e("bf_push", "Exception while starting up ADM Notification Listener, bailing: " + ex);
		}
	}
	
	public static void stopListening(Context activity) {
	}

	public ADMNotificationListener() {
		super("com.eltanix.bf_pushnotifications.ADMNotificationListener");
	}

	@Override
	protected void onMessage(Intent intent) {
		Log.v("bf_push-ADM", "onMessage");
		
	    try {
	    	String customString = intent.getStringExtra("custom");
	    	String alert = intent.getStringExtra("alert");
	    	String title = intent.getStringExtra("android_title");
	    	String activity = intent.getStringExtra("android_activity");
	    	
			if(customString != null){
				Log.v("bf_push", "CustomString: " + customString);
			}
			if(alert != null){
				Log.v("bf_push", "alert: " + alert);
			}
			if(title != null){
				Log.v("bf_push", "title: " + title);
			}
			if(activity != null){
				Log.v("bf_push", "Activity: " + activity);
			}

	    	// Absent extras become defaults so Notification never holds null fields: the custom
	    	// payload becomes an empty JSON object and the strings become empty. A malformed
	    	// payload lands in the JSONException branch and no notification is sent.
	    	if(customString == null) {
	    		customString = "{}";
	    	}
	    	if (alert == null) {
	    		alert = "";
	    	}
	    	if (title == null) {
	    		title = "";
	    	}
	    	if (activity == null) {
	    		activity = "";
	    	}
			JSONObject data = new JSONObject(customString);
			
			Notification notification = new Notification(data, title, alert, activity);
			NotificationListener.sendNotification(notification, this);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRegistered(String reg_id) {
		NotificationListener.sendRegistrationId(reg_id, "ADM"); 
		Log.w("bf_push-ADM", "Registration ID: " + reg_id);
	}
	
	@Override
	protected void onRegistrationError(String reason) {
		// Subscribers receive a generic Error without the ADM reason, which is only logged.
		Error err = new Error("bf_push-ADM Registration Failed!");
		NotificationListener.sendError(err, this); 
		Log.w("bf_push-ADM", "Registration FAILED!  " + reason);
	}
	
	@Override
	protected void onUnregistered(String reg_id) {
		NotificationListener.sendUnregistration(reg_id, "ADM"); 
		Log.w("bf_push-ADM", "Unregistered.");
	}
	
	public static class ADMReceiver extends ADMMessageReceiver {
        public ADMReceiver() {
                super(ADMNotificationListener.class);
                Log.v("bf_push-ADM", "ADMReceiver()");
        }
	}
}
