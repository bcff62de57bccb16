// Stand-in for Google conversion tracking's install-referrer receiver (not served): hands the broadcast's referrer
// to the DoubleClickConversionReporter stand-in, which keeps it.
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            DoubleClickConversionReporter.setInstallReferrer(referrer);
        }
    }
}
