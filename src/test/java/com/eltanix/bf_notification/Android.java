package com.eltanix.bf_notification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** What Android does between the project's parts in these tests: deliver posts and broadcasts, run started services. */
public final class Android {
  private Android() {}

  /** Runs what is posted on every looper, the main one and the services' worker threads. */
  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
    for (Looper l : ShadowLooper.getAllLoopers()) if (l != Looper.getMainLooper() && l.getThread().isAlive()) shadowOf(l).idle();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Starts each service the app asked for, as Android would, and lets it work. */
  @SuppressWarnings("unchecked")
  public static int runStartedServices() throws ClassNotFoundException {
    Application app = RuntimeEnvironment.getApplication();
    int n = 0;
    for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; n++) {
      Class<? extends Service> cls = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
      Robolectric.buildService(cls, i).create().startCommand(0, n + 1);
      idle();
    }
    return n;
  }
}
