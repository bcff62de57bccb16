// Stand-in for Amazon Device Messaging's ADMMessageHandlerBase (the ADM SDK is in no registry): an IntentService
// that turns a REGISTRATION intent into onRegistered, onRegistrationError or onUnregistered (by its "error" and
// "unregistered" extras) and a RECEIVE intent into onMessage.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {
  public ADMMessageHandlerBase(String name) {
    super(name);
  }

  protected abstract void onMessage(Intent intent);
  protected abstract void onRegistered(String registrationId);
  protected abstract void onRegistrationError(String errorId);
  protected abstract void onUnregistered(String registrationId);

  @Override
  protected void onHandleIntent(Intent intent) {
    if (ADM.RECEIVE.equals(intent.getAction())) {
      onMessage(intent);
    } else if (intent.hasExtra("error")) {
      onRegistrationError(intent.getStringExtra("error"));
    } else if (intent.hasExtra("unregistered")) {
      onUnregistered(intent.getStringExtra("unregistered"));
    } else {
      onRegistered(intent.getStringExtra(ADM.REGISTRATION_ID));
    }
  }
}
