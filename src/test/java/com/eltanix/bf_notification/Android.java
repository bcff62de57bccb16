package com.eltanix.bf_notification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.google.android.gms.common.GoogleApiAvailability;
import java.lang.reflect.Field;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** What Android does between the project's parts in these tests: deliver posts and broadcasts, run started services; and whether Play services are there. */
public final class Android {
  private Android() {}

  private static final GoogleApiAvailability REAL = GoogleApiAvailability.getInstance();

  /** Play services on the device: Robolectric has none, so a test puts in an availability that answers the given status. */
  public static void playServices(int status) {
    playServices(new GoogleApiAvailability() { @Override public int isGooglePlayServicesAvailable(Context context) { return status; } });
  }
  public static void realPlayServices() { playServices(REAL); }
  private static void playServices(GoogleApiAvailability availability) {
    sun.misc.Unsafe unsafe = ReflectionHelpers.getStaticField(sun.misc.Unsafe.class, "theUnsafe");
    for (Field f : GoogleApiAvailability.class.getDeclaredFields()) // getInstance's final field
      if (f.getType() == GoogleApiAvailability.class) unsafe.putObject(unsafe.staticFieldBase(f), unsafe.staticFieldOffset(f), availability);
  }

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
