// Stand-in for App Center's Crashes service (com.microsoft.appcenter:appcenter-crashes, not served). Started, it
// makes the minidump folder in the app's files, reads what the last session left (a crash, a memory warning) and
// installs the handlers that note them for the next session: an uncaught-exception handler and a memory-trim callback.
package com.microsoft.appcenter.crashes;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import com.microsoft.appcenter.utils.async.AppCenterConsumer;
import com.microsoft.appcenter.utils.async.AppCenterFuture;
import java.io.File;
import java.io.IOException;

public class Crashes {
  private static File errorDir;
  private static boolean crashedInLastSession;
  private static boolean memoryWarningInLastSession;

  public static synchronized void start(Application application) {
    errorDir = new File(application.getFilesDir(), "error");
    new File(errorDir, "minidump/new").mkdirs();
    // A crash is recorded here only as an empty marker file, whereas App Center keeps and uploads
    // a full error report.
    crashedInLastSession = new File(errorDir, "crashed").delete();
    memoryWarningInLastSession = new File(errorDir, "memory-warning").delete();
    Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
      mark("crashed");
      if (previous != null) previous.uncaughtException(thread, error);
    });
    application.registerComponentCallbacks(new ComponentCallbacks2() {
      @Override public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_RUNNING_CRITICAL || level == TRIM_MEMORY_COMPLETE) mark("memory-warning");
      }

      @Override public void onLowMemory() { mark("memory-warning"); }

      @Override public void onConfigurationChanged(Configuration configuration) {}
    });
  }

  private static void mark(String name) {
    try {
      new File(errorDir, name).createNewFile();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public static AppCenterFuture<String> getMinidumpDirectory() {
    return done(errorDir == null ? null : new File(errorDir, "minidump/new").getAbsolutePath());
  }

  /**
   * This throws in every build, unlike App Center, which does nothing in release builds.
   */
  public static void generateTestCrash() { throw new RuntimeException("Test crash exception generated for testing"); }

  public static AppCenterFuture<Boolean> hasCrashedInLastSession() { return done(crashedInLastSession); }

  public static AppCenterFuture<Boolean> hasReceivedMemoryWarningInLastSession() { return done(memoryWarningInLastSession); }

  private static <T> AppCenterFuture<T> done(T value) {
    return new AppCenterFuture<T>() {
      @Override public T get() { return value; }

      @Override public void thenAccept(AppCenterConsumer<T> consumer) {
        new Handler(Looper.getMainLooper()).post(() -> consumer.accept(value));
      }
    };
  }
}
