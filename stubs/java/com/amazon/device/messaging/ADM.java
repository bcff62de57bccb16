// Stand-in for Amazon Device Messaging's ADM (the ADM SDK is in no registry): the registration id is made locally,
// kept in the app's preferences, and announced by the REGISTRATION broadcast that the app's ADMMessageReceiver takes.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import java.util.UUID;

public class ADM {
  static final String REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
  static final String RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
  static final String REGISTRATION_ID = "registration_id";
  private final Context context;

  public ADM(Context context) {
    this.context = context;
  }

  public String getRegistrationId() {
    return context.getSharedPreferences(ADM.class.getName(), 0).getString(REGISTRATION_ID, null);
  }

  public void startRegister() {
    String id = "amzn1.adm-registration." + UUID.randomUUID();
    context.getSharedPreferences(ADM.class.getName(), 0).edit().putString(REGISTRATION_ID, id).commit();
    context.sendBroadcast(new Intent(REGISTRATION).setPackage(context.getPackageName()).putExtra(REGISTRATION_ID, id));
  }
}
