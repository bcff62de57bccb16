// Stand-in for Adjust's install-referrer receiver (com.adjust.sdk:adjust-android, not served): hands the broadcast's
// referrer to the Adjust stand-in.
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdjustReferrerReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    String referrer = intent.getStringExtra("referrer");
    if (referrer != null) Adjust.setReferrer(referrer, context);
  }
}
