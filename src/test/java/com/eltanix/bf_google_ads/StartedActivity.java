package com.eltanix.bf_google_ads;

import com.eltanix.android.dragonvale2.BFUnityActivity;
import java.lang.reflect.Field;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Issue 10's tests: the Unity activity, created, started and resumed, its static launch flag left as a fresh process has it. */
public final class StartedActivity {
  private StartedActivity() {}

  public static ActivityController<BFUnityActivity> unity() {
    ActivityController<BFUnityActivity> c = Robolectric.buildActivity(BFUnityActivity.class).setup();
    try {
      Field launch = BFUnityActivity.class.getDeclaredField("m_intialLaunch");
      launch.setAccessible(true);
      launch.set(null, true);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
    return c;
  }
}
