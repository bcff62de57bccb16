package com.mirevo.engine.pushnotifications;

import android.content.Context;

import com.mirevo.engine.AndroidApp;

public interface NotificationSubscriber {
	// All notifications come in through this call.
	void receivedNotification(final Notification note, Context context);
	
	// All errors come in through this call.
	void receivedError(final Error err, Context context);
	
	// Set the app after NotificationSubscriber is created
	void setApp(final AndroidApp app);
	
	// Registration ID callbacks from the push services
	void sendRegistrationId(String registration_id, String service);
	void sendUnregistration(String registration_id, String service);
}
