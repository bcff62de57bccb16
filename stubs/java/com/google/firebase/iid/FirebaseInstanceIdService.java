// Stand-in for Firebase's FirebaseInstanceIdService (Firebase is not served): a Service that, for every intent it is
// started with (the token-refresh event), calls onTokenRefresh and stops.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
  public void onTokenRefresh() {}

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    onTokenRefresh();
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
