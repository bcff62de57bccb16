/*
 * Walks the main activity through its lifecycle while other activities sit on top of it, counting
 * the app-level events sent to the engine. Launch is sent once. Resigned active is sent when no
 * activity of the app remains started, and became active when one starts again after that.
 * Registered listeners hear the same resign and activate pair, in that order.
 */
package com.eltanix.bf_core.application;

import static org.junit.Assert.*;

import android.app.Activity;
import enginestub.EngineCalls;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The provider registered by onCreate turns the main activity's callbacks into app events for the engine. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleProviderTest {
  private static final String LAUNCH = "LifecycleProvider.nativeOnApplicationLaunch";
  private static final String ACTIVE = "LifecycleProvider.nativeOnApplicationBecameActive";
  private static final String RESIGNED = "LifecycleProvider.nativeOnApplicationResignedActive";

  @Test public void launchResignAndBecomeActive() {
    TestApp.restart();
    List<String> heard = new ArrayList<>();
    ApplicationContext.getLifecycleProvider().addLifecycleListener(new LifecycleListener() {
      @Override public void onApplicationBecameActive() { heard.add("active"); }
      @Override public void onApplicationResignedActive() { heard.add("resigned"); }
    });
    ActivityController<Activity> main = Robolectric.buildActivity(Activity.class);
    // The main activity is set before create, so its first callbacks are already treated as the
    // main activity's.
    ApplicationContext.setMainActivityInstance(main.get());

    main.create().start().resume();
    assertEquals(1, EngineCalls.count(LAUNCH));
    // Launching does not count as becoming active.
    assertEquals(0, EngineCalls.count(ACTIVE));

    // another activity on top: the app stays active
    ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).create();
    main.pause();
    other.start().resume();
    main.stop();
    assertEquals(0, EngineCalls.count(RESIGNED));
    other.pause(); // it finishes: the main activity comes back before it stops
    main.restart().resume(); // restart() also starts it
    other.stop().destroy();
    assertEquals(0, EngineCalls.count(ACTIVE));
    assertEquals(0, EngineCalls.count(RESIGNED));

    main.pause().stop();
    assertEquals(1, EngineCalls.count(RESIGNED));
    main.restart().resume();
    assertEquals(1, EngineCalls.count(ACTIVE));
    assertEquals(1, EngineCalls.count(LAUNCH));
    assertEquals(List.of("resigned", "active"), heard);
    // The engine also received resign before activate, matching the order the listener heard.
    assertTrue(EngineCalls.all().indexOf(EngineCalls.last(RESIGNED)) < EngineCalls.all().indexOf(EngineCalls.last(ACTIVE)));

    // to the background and back while another activity is on top
    main.pause();
    other = Robolectric.buildActivity(Activity.class).create().start().resume();
    main.stop();
    other.pause().stop();
    // Here the app resigns only when the top activity stops, even though the main activity had
    // already stopped.
    assertEquals(2, EngineCalls.count(RESIGNED));
    other.restart().resume();
    // Coming back through the other activity also counts as becoming active.
    assertEquals(2, EngineCalls.count(ACTIVE));
  }
}
