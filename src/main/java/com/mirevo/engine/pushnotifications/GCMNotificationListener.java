/*
 * Receives Google Cloud Messaging broadcasts and manages the app's GCM registration id.
 * startListening loads sender ids once from the bf_gcm_notifications.xml asset into static state.
 * It then reuses a stored id or registers with those senders, persists the result in
 * SharedPreferences keyed by the context's class simple name, and reports it through
 * NotificationListener. onReceive turns each message intent into a Notification, or a server-side
 * deletion into an Error, for the same dispatcher. Sender ids and the current id are static, so
 * every call in the process shares them.
 */
package com.mirevo.engine.pushnotifications;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GCMNotificationListener extends BroadcastReceiver {
	
	private static final String GCM_REGISTRATION_ID_KEY = "GCM_REGISTRATION_ID_KEY";
	private static final String GCM_REGISTRATION_TIMESTAMP_KEY = "GCM_REGISTRATION_TIMESTAMP_KEY";
	private static final String GCM_REGISTRATION_APP_VERSION_KEY = "GCM_REGISTRATION_APP_VERSION_KEY";
	/**
	 * 1000 * 60 * 60 * 72 = 259,200,000 ms; a stored id older than this is treated as absent by
	 * getGCMRegistrationId.
	 */
	private static final long GCM_REGISTRATION_EXPIRATION_MS = 1000L * 60L * 60L * 72L; // 72 hours
	/**
	 * Filled by parseSenderIds on the first startListening call and kept for the life of the
	 * process; null means not loaded yet.
	 */
	private static String[] s_senderIds = null;
	private static String s_registrationId = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
        // When Play services are unavailable the message is ignored, yet the result code below is
        // still set to RESULT_OK.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

            // A deletion notice carries no payload to display, so subscribers get an Error that
            // includes the intent extras instead.
            if (gcm.getMessageType(intent).equals(GoogleCloudMessaging.MESSAGE_TYPE_DELETED)) {
            	Error error = new Error("GCMNotificationListener: Message was deleted on the server. Data: " + intent.getExtras().toString());
            	NotificationListener.sendError(error, context);
            } else {
            	try {
            		if (intent == null) {
            			Log.e("bf_push", "Null intent in onReceive");
            			setResultCode(Activity.RESULT_CANCELED);
            			return;
            		}
            		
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

            		// Same defaults as the ADM path: a missing custom becomes "{}" and missing
            		// strings become empty, so Notification fields are never null. Unparsable JSON
            		// is printed and the message dropped.
            		if (customString == null) {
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
					NotificationListener.sendNotification(notification, context);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        }
        
        // Reached after both the deleted and the normal branch; only the null-intent path returns
        // with RESULT_CANCELED.
        setResultCode(Activity.RESULT_OK);
	}
	
	public static void startListening(Context activity_context) {
		Log.w("bf_push", "Starting GCM Push Notification Listener...");
		
		// Load the sender ids from the asset file if we haven't already
		if (s_senderIds == null) {
			// Any failure while reading or parsing the asset aborts startup before registration is
			// attempted.
			try {
				parseSenderIds(activity_context);
			} catch (Exception ex ) {
				Log.e("bf_push", "Exception while starting GCM Push Notification Listener, bailing: " + ex);
				return;
			}
		}
		
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity_context);
		
		// See if we have a valid registration ID saved.
		s_registrationId = getGCMRegistrationId(activity_context, activity_context.getClass().getSimpleName());
		
		if (s_registrationId == null || s_registrationId == "") {
			try {
				Log.w("bf_push-GCM", "Requesting registration...");
				// register is a blocking call, so this method must run off the main thread, which
				// NotificationListener arranges with an AsyncTask. The id is saved with a fresh
				// timestamp before subscribers hear about it.
				s_registrationId = gcm.register(s_senderIds);
				
				saveGCMRegistrationId(s_registrationId, activity_context, activity_context.getClass().getSimpleName());
				NotificationListener.sendRegistrationId(s_registrationId, "GCM");
				
			} catch (IOException e) {
				// On IOException nothing is saved and no id is sent to subscribers.
				Log.e("bf_push-GCM", "Registration ID failed to save.");
				e.printStackTrace();
			}
		} else {
			NotificationListener.sendRegistrationId(s_registrationId, "GCM");
		}
		
		Log.w("bf_push-GCM", "Registration ID: " + s_registrationId);
	}
	
	/**
	 * Stores an empty id rather than removing the key, and getGCMRegistrationId reads an empty id
	 * as missing. The same write also refreshes the timestamp.
	 */
	public static void stopListening(Context activity_context) {
		// Forget our registration ID associated with this particular activity.
		saveGCMRegistrationId("", activity_context, activity_context.getClass().getSimpleName());
	}
	
	private static void parseSenderIds(Context activity) throws IOException, ParserConfigurationException, SAXException {
		// Open bf_gcm_notifications.xml and parse out the array of sender ids.
		Log.w("bf_push-GCM", "Reading bf_gcm_notifications file.");
		
		InputStream istr = activity.getAssets().open("bf_gcm_notifications.xml");
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
		Document dom;
		try {
			dom = db.parse(istr);
		} finally {
			istr.close();
		}
	    NodeList senderIds = dom.getElementsByTagName("sender-id");
	    
	    // One slot per sender-id element; each entry is the value of the element's first child
	    // node, so <sender-id>123</sender-id> yields "123". An element with no child throws, and
	    // startListening catches it.
	    s_senderIds = new String[senderIds.getLength()];
	    
	    for (int i = 0; i < senderIds.getLength(); i++) {
	    	Log.w("bf_push-GCM", "Sender id: " + senderIds.item(i).getChildNodes().item(0).getNodeValue());
	    	s_senderIds[i] = senderIds.item(i).getChildNodes().item(0).getNodeValue();
	    }
	}
	
	/**
	 * Returns null unless an id is stored, was saved under the current versionCode, and is younger
	 * than the expiry window; a null result makes startListening register again.
	 */
	private static String getGCMRegistrationId(Context context, String activity_name) {
		// Read the saved registration from the preferences of this activity.
	    final SharedPreferences prefs = getGCMPreferences(context, activity_name);
	    
	    String registrationId = prefs.getString(GCM_REGISTRATION_ID_KEY, "");
	    
	    // Reject missing, outdated or expired registrations.
	    if (registrationId.length() == 0) {
	    	Log.v("bf_push-GCM", "Registration not found.");
	        return null;
	    } else {
		    // The Integer.MIN_VALUE default means an id saved without a version never matches a
		    // real versionCode.
		    int registeredVersion = prefs.getInt(GCM_REGISTRATION_APP_VERSION_KEY, Integer.MIN_VALUE);
		    int currentVersion = getAppVersion(context);
		    // With no stored timestamp, -1 plus the window lands about 72 hours after the epoch,
		    // so the id counts as expired. Example: saved at T and read at T + 259,200,001 ms
		    // gives expired = true.
		    long timestamp = prefs.getLong(GCM_REGISTRATION_TIMESTAMP_KEY, -1L);
		    boolean expired = (System.currentTimeMillis() > (timestamp + GCM_REGISTRATION_EXPIRATION_MS));
		    
		    if (registeredVersion != currentVersion || expired) {
		    	Log.v("bf_push-GCM", "App version changed or registration expired.");
		        return null;
		    }
	    }
	    
	    return registrationId;
	}
	
	private static SharedPreferences getGCMPreferences(Context context, String activity_name) {
	    // The file is named by the activity class simple name, so each activity class keeps its
	    // own registration record.
	    return context.getSharedPreferences(activity_name, Context.MODE_PRIVATE);
	}
	
	private static void saveGCMRegistrationId(String registration_id, Context context, String activity_name) {
	    final SharedPreferences prefs = getGCMPreferences(context, activity_name);
	    
	    SharedPreferences.Editor pref_editor = prefs.edit();
	    pref_editor.putString(GCM_REGISTRATION_ID_KEY, registration_id);
	    pref_editor.putLong(GCM_REGISTRATION_TIMESTAMP_KEY, System.currentTimeMillis());
	    
	    int appVersion = getAppVersion(context);
	    int last_version = prefs.getInt(GCM_REGISTRATION_APP_VERSION_KEY, Integer.MIN_VALUE);
	    // The version is written only when it changed, while the timestamp is rewritten on every
	    // save, restarting the expiry window.
	    if (appVersion != last_version) {
	        pref_editor.putInt(GCM_REGISTRATION_APP_VERSION_KEY, appVersion);
	    }
	    
	    // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
	    // read right after this sees the new values.
	    pref_editor.apply();
	}
	
	private static int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        // A missing own package becomes an unchecked exception that propagates out of both
	        // getGCMRegistrationId and saveGCMRegistrationId.
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
}
