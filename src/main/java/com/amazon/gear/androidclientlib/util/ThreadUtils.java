/*
 * Runs Callables on one shared pool of three threads, where extra tasks wait in a queue, and
 * checks whether the caller is on the Android main looper thread.
 */
package com.amazon.gear.androidclientlib.util;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadUtils {
    private static final ExecutorService taskExecutor = Executors.newFixedThreadPool(3);

    public static Future executeCallable(Callable task) {
        return taskExecutor.submit(task);
    }

    public static boolean isOnMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
