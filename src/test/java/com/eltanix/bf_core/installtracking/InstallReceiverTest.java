package com.eltanix.bf_core.installtracking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import com.eltanix.bf_core.application.TestApp;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J11: the manifest routes the install-referrer broadcast to InstallReceiver; the SDK receivers it forwards to by
 * reflection are not in the project, so each forward finds nothing and the broadcast ends quietly.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {
  @Test public void installReferrerReachesTheReceiver() throws Exception {
    Application app = TestApp.restart();
    Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
        .putExtra("referrer", "utm_source=test");
    List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(referrer, 0);
    assertEquals(1, receivers.size());
    assertEquals(InstallReceiver.class.getName(), receivers.get(0).activityInfo.name);
    assertTrue(receivers.get(0).activityInfo.exported);
    for (String sdk : new String[] {"com.google.ads.conversiontracking.InstallReceiver", "com.adjust.sdk.AdjustReferrerReceiver",
        "com.localytics.androidx.ReferralReceiver"}) {
      assertThrows(ClassNotFoundException.class, () -> Class.forName(sdk));
    }

    app.sendBroadcast(referrer);
    shadowOf(Looper.getMainLooper()).idle(); // delivered; a forward that threw would surface here
    assertTrue(shadowOf(app).getReceiversForIntent(referrer).stream().anyMatch(r -> r instanceof InstallReceiver));
    new InstallReceiver().onReceive(app, referrer);
    assertEquals("utm_source=test", referrer.getStringExtra("referrer"));
  }
}
