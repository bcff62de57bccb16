package com.eltanix.bf_core.application;

import android.app.Application;
import enginestub.EngineCalls;
import java.lang.reflect.Field;
import java.util.HashMap;
import org.robolectric.RuntimeEnvironment;

/** Robolectric keeps the project's static state from test to test: this starts the application afresh. */
public final class TestApp {
  private TestApp() {}

  public static Application restart() {
    Application app = RuntimeEnvironment.getApplication();
    app.unregisterActivityLifecycleCallbacks(ApplicationContext.getLifecycleProvider());
    set("m_initialized", false);
    set("m_lifecycleProvider", new LifecycleProvider());
    set("m_store", new HashMap<String, Object>());
    set("m_configurationParameters", null);
    set("m_applicationResources", null);
    app.onCreate();
    EngineCalls.clear();
    return app;
  }

  private static void set(String name, Object value) {
    try {
      Field f = ApplicationContext.class.getDeclaredField(name);
      f.setAccessible(true);
      f.set(null, value);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }
}
