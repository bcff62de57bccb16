// Stand-in for Localytics' install-referrer receiver (the Localytics SDK is not served): hands the broadcast's
// referrer to the one AppConfig, which keeps it.
package com.localytics.androidx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferralReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    String referrer = intent.getStringExtra("referrer");
    if (referrer != null) AppConfig.getInstance().installReferrer = referrer;
  }
}
