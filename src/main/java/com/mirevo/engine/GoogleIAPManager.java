/*
 * Connects the billing service to native game code. Service is the ServiceConnection: while it is
 * connected, its activity is held in the shared static sActivity. It passes connect, disconnect
 * and start events to native methods on the game thread. Receiver passes broadcasts to native code
 * only while sActivity is set.
 */
package com.mirevo.engine;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IMarketBillingService;

/*
 * This class connects to the Android Market In-App Billing service. This allows us to deal with the payment
 * process through C++.
 */
public class GoogleIAPManager {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_SERVICE_UNAVAILABLE = 2;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ITEM_UNAVAILABLE = 4;
	public static final int RESULT_DEVELOPER_ERROR = 5;
	public static final int RESULT_ERROR = 6;
	
	/**
	 * Set on connect and cleared on disconnect; Receiver reads it to decide whether to forward.
	 */
	private static AndroidActivity sActivity = null;
	
	public static class Service extends android.app.Service implements ServiceConnection {
	    @SuppressWarnings("unused")
	    private static final String TAG = "GoogleIAPManager$Service"; 
	    
	    private AndroidActivity mActivity;
		
		/**
		 * base must be an AndroidActivity, or the cast throws ClassCastException.
		 */
		public Service(Context base) {
			this.attachBaseContext(base);
			mActivity = (AndroidActivity)base;
		}
		
		public void unbind() {
			// unbindService throws IllegalArgumentException when not bound, so swallowing it makes
			// repeated unbind calls harmless.
			try {
				this.unbindService(this);
			} catch (IllegalArgumentException e) {
				
			}
		}
		
		@Override
		public IBinder onBind(Intent intent) {
			// Binding yields no binder; only start intents reach this service.
			return null;
		}
		
		@Override
		public void onStart(final Intent intent, final int startId) {
			// Handling is deferred to the game thread, so native code never runs on the caller's
			// thread.
			mActivity.runOnGameThread(new Runnable() {
				@Override
				public void run() {
					Service.this.handle(intent, startId);
				}
			});
		}
		
		@Override
		public void onServiceConnected(ComponentName className, final IBinder service) {
			sActivity = mActivity;
			
			mActivity.runOnGameThread(new Runnable() {
				@Override
				public void run() {
					// The raw binder is wrapped as the billing interface before native code
					// receives it.
					Service.this.connected(IMarketBillingService.Stub.asInterface(service));
				}
			});
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			sActivity = null;
			
			mActivity.runOnGameThread(new Runnable() {
				@Override
				public void run() {
					Service.this.disconnected();
				}
			});
		}
		
		private native void connected(IMarketBillingService service);
		private native void disconnected();
		private native void handle(Intent intent, int startId);
	}
	
	public static class Receiver extends BroadcastReceiver {
		@SuppressWarnings("unused")
		private static final String TAG = "GoogleIAPManager$Receiver";
		
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Broadcasts arriving while disconnected are dropped, not queued.
			if(sActivity != null) {
				sActivity.runWhenSurfaceAvailable(new Runnable() {
					@Override
					public void run() {
						Receiver.this.nativeReceive(context, intent);
					}
				});
			}
		}
		
		private native void nativeReceive(Context context, Intent intent);
	}
}
