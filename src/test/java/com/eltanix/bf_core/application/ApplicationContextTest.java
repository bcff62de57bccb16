/*
 * Checks the static application context that onCreate fills: stored handles, values read from
 * configuration.json and the package, a run count kept across launches, a small key/value store,
 * main-activity tracking, main-thread scheduling and exit. Each test begins with TestApp.restart
 * because Robolectric keeps static fields from one test to the next.
 */
package com.eltanix.bf_core.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import com.eltanix.bf_core.debug.BFSDebug;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The store, configuration.json, identity, run count, main-thread scheduling, exit and the GL flag. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationContextTest {
  @Test public void onCreateFillsTheContext() {
    Application app = TestApp.restart();
    assertSame(app, ApplicationContext.getMainApplicationInstance());
    assertSame(Looper.getMainLooper(), ApplicationContext.getMainHandlerInstance().getLooper());
    assertSame(Thread.currentThread(), ApplicationContext.getMainThreadInstance());
    assertNotNull(ApplicationContext.getMainAssetManager());
    // When no render buffer size has been set, the getter returns null rather than a default.
    assertNull(ApplicationContext.getRenderBuffferSize());
    // configuration.json: {"configuration": "debug", "parameters": {"environment": "local"}}
    assertEquals(ApplicationContext.Configuration.Debug, ApplicationContext.getBuildConfiguration());
    assertTrue(BFSDebug.LOG_ENABLED);
    assertEquals("local", ApplicationContext.getBuildConfigurationParameter("environment"));
    // A parameter missing from configuration.json reads as an empty string, not null.
    assertEquals("", ApplicationContext.getBuildConfigurationParameter("server"));
    assertTrue(ApplicationContext.checkBuildConfigurationParameter("environment", "local"));
    // Parameter checks compare case-sensitively, and a parameter that is missing never matches.
    assertFalse(ApplicationContext.checkBuildConfigurationParameter("environment", "LOCAL"));
    assertFalse(ApplicationContext.checkBuildConfigurationParameter("server", "local"));
    assertEquals("com.eltanix.android.dragonvale2", ApplicationContext.getApplicationPackageName());
    assertEquals("1.12.0", ApplicationContext.getApplicationVersionName());
    assertEquals(37, ApplicationContext.getApplicationVersionCode());

    // The run count persists across restarts, so its absolute value depends on earlier tests and
    // only the increment is asserted.
    int runs = ApplicationContext.getRunCount();
    assertTrue(runs >= 1);
    TestApp.restart();
    assertEquals(runs + 1, ApplicationContext.getRunCount());
    ApplicationContext.onCreate(app, null); // a second onCreate in the same process counts nothing
    assertEquals(runs + 1, ApplicationContext.getRunCount());
  }

  @Test public void storeKeepsValuesAndNullRemoves() {
    TestApp.restart();
    ApplicationContext.set("score", 12);
    assertEquals(12, ApplicationContext.get("score"));
    ApplicationContext.set("score", null);
    assertNull(ApplicationContext.get("score"));
    // A write with an empty key is refused, and get with a null or empty key returns null.
    ApplicationContext.set("", "refused");
    assertNull(ApplicationContext.get(""));
    assertNull(ApplicationContext.get(null));

    Activity a = Robolectric.buildActivity(Activity.class).create().get();
    Activity b = Robolectric.buildActivity(Activity.class).create().get();
    ApplicationContext.setMainActivityInstance(a);
    ApplicationContext.clearMainActivityInstance(b); // not the stored one: kept
    assertSame(a, ApplicationContext.getMainActivityInstance());
    ApplicationContext.clearMainActivityInstance(a);
    assertNull(ApplicationContext.getMainActivityInstance());

    ApplicationContext.setShouldUseOpenGLV2(true);
    assertTrue(ApplicationContext.getShouldUseOpenGLV2());
  }

  @Test public void schedulingRunsOnTheMainThread() throws Exception {
    TestApp.restart();
    List<String> ran = new ArrayList<>();
    ApplicationContext.runOnMainThread(() -> ran.add("inline"));
    assertEquals(List.of("inline"), ran); // on the main thread it runs before returning
    // When called from a worker thread, the task is posted to the main looper and runs only once
    // that looper is idled, so the thread name it records is the main thread's.
    Thread worker = new Thread(() -> ApplicationContext.runOnMainThread(() -> ran.add("from worker on " + Thread.currentThread().getName())));
    worker.start();
    worker.join();
    ApplicationContext.post(() -> ran.add("posted"));
    ApplicationContext.postDelayed(() -> ran.add("delayed"), 500);
    // Neither the worker's task nor the posted ones have run yet; only the inline entry is
    // present.
    assertEquals(1, ran.size());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("inline", "from worker on " + Thread.currentThread().getName(), "posted"), ran);
    // The delayed task runs only after the looper clock has moved forward by the full 500 ms.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertEquals("delayed", ran.get(3));

    Activity main = Robolectric.buildActivity(Activity.class).create().get();
    ApplicationContext.setMainActivityInstance(main);
    // exit finishes the main activity through a posted task, so the activity is not finishing
    // until the looper runs.
    ApplicationContext.exit();
    assertFalse(main.isFinishing());
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(main.isFinishing());
  }
}
