/*
 * Sends the install-referrer broadcast to the app's own package and drains the main looper so the
 * receiver declared in the manifest runs. It then reads what each SDK holds: the DoubleClick
 * reporter's referrer, the last entry sent to Adjust, and the referrer in the Localytics app
 * config. A second broadcast without the referrer extra must leave all three unchanged.
 */
package com.eltanix.bf_core.installtracking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.adjust.sdk.Adjust;
import com.eltanix.bf_core.application.TestApp;
import com.google.ads.conversiontracking.DoubleClickConversionReporter;
import com.localytics.androidx.AppConfig;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The install-referrer broadcast reaches InstallReceiver through the manifest, which hands it to each SDK. */
@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {
  /**
   * Reads the last Adjust entry, so this throws an index error if nothing was ever sent to Adjust.
   */
  private static List<String> held() {
    return List.of(DoubleClickConversionReporter.installReferrer(), Adjust.sent.get(Adjust.sent.size() - 1),
        AppConfig.getInstance().installReferrer);
  }

  @Test public void installReferrerReachesEachSdk() {
    Application app = TestApp.restart();
    Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
        .putExtra("referrer", "utm_source=test");
    app.sendBroadcast(referrer);
    // The broadcast is delivered on the main looper, so it must be idled before the SDKs are read.
    shadowOf(Looper.getMainLooper()).idle();
    List<String> expected = List.of("utm_source=test", "referrer utm_source=test", "utm_source=test");
    assertEquals(expected, held());

    referrer.removeExtra("referrer"); // harmless: nothing is handed on, nothing throws
    app.sendBroadcast(referrer);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(expected, held());
  }
}
