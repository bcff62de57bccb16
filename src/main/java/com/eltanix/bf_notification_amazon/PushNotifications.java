package com.eltanix.bf_notification_amazon;

import android.app.Application;
import android.content.Intent;

import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_notification.NotificationHandler;

/**
 * Handles Amazon ADM registration and push notifications. Handles responding to tokens and messages
 */
public class PushNotifications extends ADMMessageHandlerBase {
	/**
	 * These codes go into the PlatformError returned by registration or passed to the native
	 * callback.
	 */
	public static final int NOTIFICATION_RESPONSE_CODE_REQUEST_IN_FLIGHT = 1;
	public static final int NOTIFICATION_RESPONSE_CODE_PLATFORM_ERROR = 2;

	// native method definitions
	private static native void nativeOnMessageReceived (String message, String[] paramList);
	private static native void nativeOnPushTokenReceived (String token, long callbackHandle, PlatformError error);

	/**
	 * Receiver that forwards ADM broadcasts to this handler class.
	 */
	public static class ADMReceiver extends ADMMessageReceiver {
		public ADMReceiver() {
			super(PushNotifications.class);
		}
	}

	/**
	 * A non-zero value is the native callback of a registration awaiting an ADM reply, and 0 means
	 * none is in flight. A callbackHandle of 0 therefore can't be told apart from "none". It is
	 * static because ADM replies to the service instance Android creates, not to native's one.
	 */
	private static long m_handle = 0;

	public PushNotifications () {
		super("com.eltanix.bf_notification_amazon.PushNotifications");
	}

	public synchronized String getRegistrationId () {
		Application mainApplication = ApplicationContext.getMainApplicationInstance();
		ADM adm = new ADM(mainApplication);
		return adm.getRegistrationId();
	}

	/**
	 * Returns an error without registering if a request is already pending. If a token already
	 * exists, it is reported synchronously and the handle is not stored.
	 */
	public PlatformError registerForRemoteNotifications (long callbackHandle) {
		PlatformError error = null;
		synchronized (PushNotifications.class) {
		if (m_handle != 0) {
			error = new PlatformError("notification", "A request is in flight", NOTIFICATION_RESPONSE_CODE_REQUEST_IN_FLIGHT);
		} else {
			Application mainApplication = ApplicationContext.getMainApplicationInstance();
			ADM adm = new ADM(mainApplication);
			String token = adm.getRegistrationId();
			if (token == null || token.isEmpty()) {
				m_handle = callbackHandle;
				adm.startRegister();
			} else {
				ApplicationContext.getLifecycleProvider().onPushTokenReceived(token, "amazon");
				nativeOnPushTokenReceived(token, callbackHandle, null);
			}
		}
		}
		return error;
	}

	@Override
	protected void onMessage (Intent intent) {
		NotificationHandler.RemoteNotificationData result = NotificationHandler.handleRemoteNotification(intent);
		if (result != null) {
			String[] params = new String[result.m_params.size()];
			result.m_params.toArray(params);
			NotificationHandler.nativeOnRemoteNotificationReceived(result.m_message, params);
		}
	}

	@Override
	protected void onRegistered (String newRegistrationId) {
		long callbackHandle = 0;
		// Take and clear the handle under the lock so one reply completes one request and a new
		// registration can begin.
		synchronized (PushNotifications.class) {
			callbackHandle = m_handle;
			m_handle = 0;
		}
		ApplicationContext.getLifecycleProvider().onPushTokenReceived(newRegistrationId, "amazon");
		nativeOnPushTokenReceived (newRegistrationId, callbackHandle, null);
	}

	@Override
	protected void onRegistrationError (String errorId) {
		long callbackHandle = 0;
		synchronized (PushNotifications.class) {
			callbackHandle = m_handle;
			m_handle = 0;
		}
		PlatformError error = new PlatformError("notification", "Amazon device messaging reported an error: " + errorId, NOTIFICATION_RESPONSE_CODE_PLATFORM_ERROR);
		// Failure is reported with an empty token and the error.
		nativeOnPushTokenReceived ("", callbackHandle, error);
	}

	@Override
	protected void onUnregistered (String newRegistrationId) {
		long callbackHandle = 0;
		synchronized (PushNotifications.class) {
			callbackHandle = m_handle;
			m_handle = 0;
		}
		// pass null error since this was an unregister request, not a register request
		nativeOnPushTokenReceived ("", callbackHandle, null);
	}
}
