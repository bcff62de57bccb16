/*
 * Checks two device queries: whether a package is installed, using Robolectric's package manager,
 * and how memory pressure reaches the engine. Memory callbacks carry the native service pointer
 * set through setNativeServicePtr, and Game.calls collects every recorded call of a name in order,
 * so each assertion checks the number of callbacks as well as their arguments.
 */
package com.eltanix.networks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_overmind.Overmind;
import com.eltanix.bf_resolution_management.ResolutionManagement;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Installed-app checks and memory reports. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
  private static final String LOW = "ResolutionManagement.onLowMemoryCallback";
  private static final String CRASH = "ResolutionManagement.onMemoryCrashCallback";

  @Test public void installedApplications() {
    Game.start();
    PackageInfo sister = new PackageInfo();
    sister.packageName = "com.example.sister";
    sister.applicationInfo = new ApplicationInfo();
    sister.applicationInfo.packageName = sister.packageName;
    shadowOf(ApplicationContext.getMainApplicationInstance().getPackageManager()).installPackage(sister);
    // A PackageInfo with a package name and application info is enough for the check to find it;
    // an unknown name gives false.
    assertTrue(Overmind.isApplicationInstalled("com.example.sister"));
    assertFalse(Overmind.isApplicationInstalled("com.example.absent"));
  }

  @Test public void memoryPressureReachesTheEngine() throws Exception {
    Game.start();
    Application app = ApplicationContext.getMainApplicationInstance();
    // 42 is the pointer every memory callback must hand back, as a long.
    ResolutionManagement.setNativeServicePtr(42);
    ResolutionManagement management = new ResolutionManagement();
    app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
    management.simulateLowMemoryWarning();
    // The system's TRIM_MEMORY_RUNNING_CRITICAL and the simulated warning each give one low-memory
    // callback, hence two identical entries.
    assertEquals(List.of(Arrays.asList(42L), Arrays.asList(42L)), Game.calls(LOW));

    for (Throwable error : new Throwable[] {new IllegalStateException("not memory"), new OutOfMemoryError("test")}) {
      Thread worker = new Thread(() -> {
        // The throwable is rethrown by its kind because a lambda body cannot throw a checked
        // Throwable.
        if (error instanceof Error) throw (Error) error;
        throw (RuntimeException) error;
      });
      worker.start();
      // join waits up to ten seconds, so each thread has died before the next starts and before
      // crash callbacks are counted.
      worker.join(10_000);
    }
    ResolutionManagement.lowMemoryCrash();
    // Two crash callbacks are expected in all, from the threads that died and from lowMemoryCrash
    // together.
    assertEquals(List.of(Arrays.asList(42L), Arrays.asList(42L)), Game.calls(CRASH));
  }
}
