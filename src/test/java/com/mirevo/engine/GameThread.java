package com.mirevo.engine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Lets an AndroidActivity's game thread run what is queued, with the main looper run meanwhile (the engine's calls may wait on it). */
public final class GameThread {
  private GameThread() {}

  public static void settle(AndroidActivity activity) {
    try {
      for (int round = 0; round < 3; round++) {
        CountDownLatch done = new CountDownLatch(1);
        if (!activity.mGameHandler.post(done::countDown)) {
          activity.mGameHandler.getLooper().getThread().join(5000); // quit after onDestroy
          shadowOf(Looper.getMainLooper()).idle();
          return;
        }
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!done.await(2, TimeUnit.MILLISECONDS)) {
          if (System.nanoTime() > end) throw new AssertionError("the game thread is stuck");
          shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
      }
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }
}
