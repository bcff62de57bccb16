/*
 * Forwards the install broadcast to third-party receivers, or holds it until the third-party
 * libraries are ready. onReceive either calls fireReceivers at once or stores the context, intent
 * and receiving instance in static fields. A later call to initThirdParty replays that stored
 * broadcast through the stored instance. The static received flag, set at the end of
 * fireReceivers, stops that replay once any delivery has run. Only the most recent deferred
 * broadcast is kept, because each deferral overwrites the three static fields.
 */
package com.mirevo.engine.installs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.mirevo.engine.AndroidApp;
import com.mirevo.engine.Logger;
import com.mirevo.engine.R;

import java.util.ArrayList;

/**
 * Receives the install broadcast and forwards it to the wrapped third-party receivers.
 * If the third-party libraries are not initialized yet, the broadcast is kept and
 * delivered later from initThirdParty().
 */
public class PhobicInstallReceiver extends BroadcastReceiver {
	
	/**
	 * Filled lazily on the first fireReceivers call for this instance, and reused for later calls
	 * on the same instance.
	 */
	private ArrayList<BroadcastReceiver> mReceivers = new ArrayList<BroadcastReceiver>();
	private boolean mGoogle = false;
	
	private static Intent savedIntent = null;
	private static Context savedContext = null;
	private static PhobicInstallReceiver deferredReceiver = null;
	/**
	 * Shared by all instances, so one delivery by any receiver suppresses the replay in
	 * initThirdParty.
	 */
	private static boolean received = false;
	
	public static void initThirdParty()
	{
		// Nothing was deferred, so there is nothing to replay.
		if(savedIntent != null && savedContext != null)
		{
			if(deferredReceiver != null && !received)
			{
				deferredReceiver.fireReceivers(savedContext, savedIntent);
			}
		}
	}
	
    public void fireReceivers(Context context, Intent intent)
    {
		// When the resource value is exactly "NONE", no analytics receiver is created and the loop
		// below runs over an empty list.
		String code = context.getString(R.string.googleanalytics_id);
    	
    	// Google Analytics library
		if(!mGoogle && code.compareTo("NONE") != 0)
		{
			// The receiver is created by reflection, so a missing class only logs an error and the
			// broadcast still reaches any other receivers.
			try {
				mReceivers.add((BroadcastReceiver) Class.forName("com.google.android.apps.analytics.AnalyticsReceiver").newInstance());
			} catch (ClassNotFoundException e) {
				Logger.e("Google AnalyticsReceiver couldn't be started: " + e);
			} catch (IllegalAccessException e) {
				Logger.e("Google AnalyticsReceiver couldn't be started: " + e);
			} catch (InstantiationException e) {
				Logger.e("Google AnalyticsReceiver couldn't be started: " + e);
			}
		}
        // Set even when the lookup failed or was skipped, so reflection is tried at most once per
        // instance and a failure is not retried.
        mGoogle = true;
        
        // Logs only when there is a receiver and the app is built debuggable.
        if(mReceivers.size() != 0 && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
			Logger.v("Tracking INSTALL notification: " + mReceivers.size());
		
        for(BroadcastReceiver receiver : mReceivers)
			receiver.onReceive(context, intent);
        
        received = true;
    }
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(AndroidApp.getThirdPartyInitialized())
		{
			// The libraries are initialized, so go ahead and call the receivers
			fireReceivers(context, intent);
		}
		else
		{
			// Otherwise, save the receiver statically for now
			savedIntent = intent;
			// The context is kept past this call so initThirdParty can use it later.
			savedContext = context;
			deferredReceiver = this;
		}
	}
}
