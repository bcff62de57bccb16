package com.eltanix.bf_core.application;

import android.app.Application;
import com.eltanix.android.dragonvale2.BFUnityActivity;
import com.mirevo.engine.AndroidApp;
import com.mirevo.engine.pushnotifications.NotificationListener;
import enginestub.EngineCalls;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Robolectric keeps the project's static state from test to test: this starts the application afresh. */
public final class TestApp {
  private TestApp() {}

  public static Application restart() {
    Application app = RuntimeEnvironment.getApplication();
    app.unregisterActivityLifecycleCallbacks(ApplicationContext.getLifecycleProvider());
    set(ApplicationContext.class, "m_initialized", false);
    set(ApplicationContext.class, "m_lifecycleProvider", new LifecycleProvider());
    set(ApplicationContext.class, "m_store", new HashMap<String, Object>());
    set(ApplicationContext.class, "m_configurationParameters", null);
    set(ApplicationContext.class, "m_applicationResources", null);
    set(BFUnityActivity.class, "m_intialLaunch", true);
    set(AndroidApp.class, "thirdPartyInitialized", false);
    set(NotificationListener.class, "s_subscribers", new ArrayList<>());
    app.onCreate();
    EngineCalls.clear();
    return app;
  }

  /** A fresh application with the Unity activity running as the main activity; the engine's record starts empty. */
  public static ActivityController<BFUnityActivity> startUnity() {
    restart();
    ActivityController<BFUnityActivity> unity = Robolectric.buildActivity(BFUnityActivity.class).setup();
    EngineCalls.clear();
    return unity;
  }

  /**
   * For a test with shadows of its own, which runs in a sandbox of its own (configured with the plain Application):
   * a JVM loads one library file in one class loader only, so the engine stand-in is loaded again from a copy.
   */
  public static void loadEngineCopy() {
    try {
      Path engine = Files.createTempFile("game", ".so");
      Files.copy(Paths.get(System.getProperty("java.library.path"), "libgame.so"), engine, StandardCopyOption.REPLACE_EXISTING);
      engine.toFile().deleteOnExit();
      System.load(engine.toString());
    } catch (IOException e) {
      throw new AssertionError(e);
    }
  }

  private static void set(Class<?> owner, String name, Object value) {
    try {
      Field f = owner.getDeclaredField(name);
      f.setAccessible(true);
      f.set(null, value);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }
}
