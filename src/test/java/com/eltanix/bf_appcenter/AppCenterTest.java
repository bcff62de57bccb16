/*
 * Checks the App Center bridge across two sessions. The first session sets it up, tracks an event
 * and then leaves a memory warning and a crash behind. The second session, started again with
 * Game.start, must report both as left by the previous session.
 */
package com.eltanix.bf_appcenter;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ComponentCallbacks2;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.networks.Game;
import com.microsoft.appcenter.analytics.Analytics;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppCenterTest {
  @Test public void reportsEventsAndWhatTheLastSessionLeft() {
    Game.start();
    Application app = ApplicationContext.getMainApplicationInstance();
    Analytics.sent.clear();
    AppCenter.getInstance("secret");
    Game.idle();
    // The first argument of the native crash listener setup is the folder for native dumps, and it
    // must already exist under the app's files directory.
    String dumps = (String) Game.calls("AppCenter.setupNativeCrashesListener").get(0).get(0);
    assertTrue(dumps.startsWith(app.getFilesDir().getPath()) && new File(dumps).isDirectory());
    AppCenter.setUserId("user-1");
    assertEquals("user-1", com.microsoft.appcenter.AppCenter.getUserId());
    // The property array is read as key, value pairs, so the odd trailing key has no value and is
    // left out of the tracked properties.
    AppCenter.trackEvent("level_up", new String[] {"level", "3", "mode"});
    assertEquals(List.of("level_up {level=3}"), Analytics.sent);
    assertFalse(AppCenter.didCrashInLastSession());
    assertFalse(AppCenter.didReceiveMemoryWarningInLastSession());

    app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
    RuntimeException crash = assertThrows(RuntimeException.class, AppCenter::platformCrash);
    // The thrown exception is handed to the default handler directly, as the runtime would do with
    // an uncaught throw, so it is recorded as the session's crash.
    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

    Game.start();                                         // the next session
    AppCenter.getInstance("secret");
    assertTrue(AppCenter.didCrashInLastSession());
    assertTrue(AppCenter.didReceiveMemoryWarningInLastSession());
  }
}
