package com.eltanix.networks;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.eltanix.android.dragonvale2.BFUnityActivity;
import com.eltanix.bf_core.application.TestApp;
import enginestub.EngineCalls;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.android.controller.ActivityController;

/** The game as the engine sees it when it calls the networks: the application afresh, the Unity activity running. */
public final class Game {
  private Game() {}

  public static ActivityController<BFUnityActivity> start() {
    return TestApp.startUnity();
  }

  public static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

  /** The arguments of every engine call of that name, in order. */
  public static List<List<Object>> calls(String name) {
    List<List<Object>> found = new ArrayList<>();
    for (EngineCalls.Call call : EngineCalls.all()) if (call.name.equals(name)) found.add(java.util.Arrays.asList(call.args));
    return found;
  }
}
