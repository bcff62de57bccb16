/*
 * Issues age-check service requests over HTTP, on a new background thread per call, and reports
 * the parsed JSON reply to a listener. check and associate build a request path, remember their
 * listener in a static field and call makeThreadedServerRequest. That method snapshots the
 * listener, performs an authenticated GET, reads rtn and rtnmsg (plus the data fields for a check)
 * and invokes the listener on the worker thread. Network, status and parse failures leave default
 * values, and the listener is still called.
 */
package com.renrevel.agecheqlib;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points for the age check service; each request answers the listener given with
 * its own call.
 */
public class RenreVelApi {
  /**
   * Prefix for every request URL. It is public and non-final, so a new value affects requests
   * built afterwards.
   */
  public static String base_url = "https://api.renrevel.com";
  
  /**
   * Overwritten by each call; makeThreadedServerRequest takes the one set for its request.
   */
  private static OnCheckReturnListener      onCheckReturnListener;
  private static OnAssociateReturnListener  onAssociateReturnListener;

  
  public static void check(Activity act, String DevKey, String AppId, String ACPin, OnCheckReturnListener listener) 
  //Main interface point for external access
  {
  	onCheckReturnListener = listener;
 	  
    // AppId and ACPin go into the path as given; only associate's data is URL-encoded.
    String url = base_url + "/applications/" + AppId + "/acpin/" + ACPin + "/check";
    makeThreadedServerRequest(url, act, DevKey);

  	return;
  }
  
  public static void associate(Activity act, String DevKey, String AppId, String ACPin, String Data, OnAssociateReturnListener listener) 
  //Main interface point for external access
  {
  	onAssociateReturnListener = listener;
  	
  	String eData = "error";
	  // If encoding throws, for example because URLEncoder throws on null Data, the fallback
	  // literal is sent in its place.
	  try { eData = URLEncoder.encode(Data, "utf-8"); } catch (Exception e1) {  }
	

  	String url = base_url + "/applications/" + AppId + "/acpin/" + ACPin + "/associate/" + eData;
    makeThreadedServerRequest(url, act, DevKey);

  	return;
  }
  
  
  
  
  public static void makeThreadedServerRequest(String url, Activity act, String DevKey) 
  {
  	String CallType = "";
  	// Checked in order, so a URL matching both takes associate. A URL matching neither sets no
  	// type, and no listener is called.
  	if (url.contains("/check")) { CallType = "check"; }
  	if (url.contains("/associate")) { CallType = "associate"; }
    final String fCallType = CallType;
    // Copied into finals now, so a later check or associate that replaces the static listener does
    // not redirect this thread's reply.
    final OnCheckReturnListener checkListener = onCheckReturnListener;
    final OnAssociateReturnListener associateListener = onAssociateReturnListener;
  	
    Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
		        /* http get - synchronous call ( server call must be done on a thread other than the UI Thread ) */
				StringBuilder builder = new StringBuilder();
				HttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				try {
				   String strEncodedDeveloperKey = DevKey + ": ";
				   // HTTP Basic credentials: the key followed by a colon and a space,
				   // Base64-encoded without line breaks.
				   strEncodedDeveloperKey = "Basic " + android.util.Base64.encodeToString(strEncodedDeveloperKey.getBytes(), android.util.Base64.NO_WRAP);
				   httpGet.setHeader("Authorization", strEncodedDeveloperKey);
				   HttpResponse response = client.execute(httpGet);
				   StatusLine statusLine = response.getStatusLine();
				   int statusCode = statusLine.getStatusCode();
				   // Only a 200 reply body is read; any other status leaves the builder empty.
				   if (statusCode == HttpStatus.SC_OK) {
				      HttpEntity entity = response.getEntity();
				      InputStream content = entity.getContent();
				      BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				      String line;
				      while ((line = reader.readLine()) != null) {
				         builder.append(line);
				      }
				   } else {
				      Log.e("dbgRenreVelLib","Failed to connect to server - error: " + Integer.toString(statusCode));
				   }
				} catch (ClientProtocolException e) {
				   Log.e("dbgAcheqLib","E1:"+e.getMessage());
				   e.printStackTrace();
				} catch (IOException e) {
					Log.e("dbgAcheqLib","E2:"+e.getMessage());
  					e.printStackTrace();				
				} finally {
				   // Each request has its own client, which is shut down whether or not the call
				   // succeeded.
				   client.getConnectionManager().shutdown();
				}

				// Parse String data into JSONObject 
				JSONObject jObj = null;
				try {
				   // An empty body, from a failed request or a non-200 status, throws here and
				   // leaves jObj null.
				   jObj = new JSONObject(builder.toString());
				} catch(JSONException e) {
				   Log.e("dbgRenreVelLib", "Error parsing data: " + e.toString());
				}
				
				// return dta vars;
				String  rtn = "";                   // return code - OK / Error
				String  rtnmsg = "";                // return code - if error contains explaination
				int     checktype = 0;              // Check Type
				Boolean appauthorized = false;
				Boolean appblocked = false;
				int     parentverified = 0;
				Boolean under13 = false;            // U13 - true / false 
				Boolean under18 = false;            // U18 - true / false
				Boolean underdevage = false;        // Developer Supplied Minimum Age - true / false
				int     trials = 0;                 // # of Trials
				
				// Parse JSONObject for data
				try {
				   // With jObj null this throws NullPointerException, which the catch below
				   // handles, so the listener receives the defaults above.
				   String rawJSON = jObj.toString();
      	       Log.d("dbgRenreVelLib","JSON STRING: "+rawJSON);
				   rtn	= jObj.getString("rtn");
				   rtnmsg = jObj.getString("rtnmsg");
				   // rtn and rtnmsg are assigned before data is read, so a reply without a data
				   // object still delivers them.
				   JSONObject dta = jObj.getJSONObject("data");
				   if (fCallType == "check") {
				      checktype = dta.getInt("checktype");
				      appauthorized = dta.getBoolean("appauthorized");
				      appblocked = dta.getBoolean("appblocked");
				      parentverified = dta.getInt("parentverified");
				      under13 = dta.getBoolean("under13");
				      under18 = dta.getBoolean("under18");
				      underdevage = dta.getBoolean("underdevage");
				      trials = dta.getInt("trials");
				   }
				} catch (Exception e) { Log.d("dbgRenreVelLib","Exception delivering data:"+e.getMessage()); }  	  
		    	Log.d("dbgRenreVel","call listener");
				// Listeners are invoked on this worker thread, not the UI thread.
				if (fCallType == "check") checkListener.onCheckReturn(rtn, rtnmsg,checktype, appauthorized, appblocked, parentverified, under13, under18, underdevage, trials);
				if (fCallType == "associate") associateListener.onAssociateReturn(rtn, rtnmsg);
			}
		});
		t.start();
  	return;
  }
  
  
  public interface OnCheckReturnListener 
  {
  	public void onCheckReturn(String rtn, String rtnmsg, int checktype, boolean appauthorized, boolean appblocked, int parentverified, boolean under13, boolean under18, boolean underdevage, int trials);
  }
  
  public interface OnAssociateReturnListener 
  {
  	public void onAssociateReturn(String rtn, String rtnmsg); 
  }



}
