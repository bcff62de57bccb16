/*
 * Hooks the JVM's uncaught-exception handling and the application's ComponentCallbacks2 so memory
 * problems reach native code through one static service pointer. An OutOfMemoryError on any thread
 * triggers the memory-crash callback, and every onTrimMemory call triggers the low-memory
 * callback. After reporting, the handlers pass the exception to whatever handler was installed
 * before, and two development helpers exercise both paths.
 */
package com.eltanix.bf_resolution_management;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import androidx.annotation.NonNull;

import com.eltanix.bf_core.application.ApplicationContext;

import java.util.LinkedList;
import java.util.List;

/**
 * Reports out-of-memory crashes and memory trim events to native code.
 */
public class ResolutionManagement implements ComponentCallbacks2
{
    private final String TAG = "[RM|Java]";
    /**
     * Static, so all instances report to the same native service. It is 0 until
     * setNativeServicePtr is called, and the native callbacks receive whatever value is current.
     */
    private static long m_nativeServicePtr = 0;
    /**
     * Keeps every array allocated by simulateMemoryCrash reachable, so the heap keeps filling
     * until allocation fails.
     */
    private static final List<byte[]> allocations = new LinkedList<>();

    /**
     * Captured before replacement so onException can chain to it. It may be null if no default
     * handler existed.
     */
    private final Thread.UncaughtExceptionHandler previousHandler;
    private final Thread.UncaughtExceptionHandler previousHandlerLocal;

    public ResolutionManagement()
    {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this::onException);

        final Thread currentThread = Thread.currentThread();
        // Without a handler of its own the thread answers with its group, which would pass the
        // exception to onException a second time, so the earlier default handler is kept instead.
        previousHandlerLocal = (currentThread.getUncaughtExceptionHandler() == currentThread.getThreadGroup())
            ? previousHandler : currentThread.getUncaughtExceptionHandler();
        // A thread's own handler takes precedence over the default one, so exceptions on the
        // constructing thread go through onExceptionLocal and not onException.
        currentThread.setUncaughtExceptionHandler(this::onExceptionLocal);

        Context context = ApplicationContext.getMainApplicationInstance();
        // Registered on the application context, so trim events keep arriving independently of any
        // single activity.
        context.getApplicationContext().registerComponentCallbacks(this);
    }

    private static native void onLowMemoryCallback(long nativeServicePtr);

    private static native void onMemoryCrashCallback(long nativeServicePtr);

    /**
     * @param thread Thread on which the exception was thrown.
     * @param t      Throwable which causes the crash.
     */
    private void handleException(Thread thread, Throwable t)
    {
        Log.d(TAG, "This is Java uncaught exception handler.");
        // Only OutOfMemoryError reaches native code. Every other throwable is just logged, and
        // then the caller passes it on to the previous handler.
        if (t instanceof OutOfMemoryError)
        {
            Log.d(TAG, "OOM error detected.");
            onMemoryCrashCallback(m_nativeServicePtr);
        }
        else
        {
            // Other exception handle it normally...
            Log.e(TAG, "Other error detected: ", t);
        }
    }

    public static void lowMemoryCrash()
    {
        onMemoryCrashCallback(m_nativeServicePtr);
    }

    public static void setNativeServicePtr(long nativeServicePtr)
    {
        m_nativeServicePtr = nativeServicePtr;
    }

    public void onException(Thread thread, Throwable t)
    {
        Log.d(TAG, "Handling uncaught exception");

        // This is the catch-all handler for any thread that's missing its
        // own custom UncaughtExceptionHandler
        handleException(thread, t);

        // Forwarding keeps the earlier handler's behaviour after the memory report has been sent.
        if (null != previousHandler)
        {
            previousHandler.uncaughtException(thread, t);
        }
    }

    public void onExceptionLocal(Thread thread, Throwable t)
    {
        Log.d(TAG, "Handling local uncaught exception");

        // This is the handler installed on the thread that created this object
        handleException(thread, t);

        if (null != previousHandlerLocal)
        {
            previousHandlerLocal.uncaughtException(thread, t);
        }
    }

    // ComponentCallbacks2 interface

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
    }

    @Override
    public void onTrimMemory(int level)
    {
        // The level is only logged. Every trim level, from the mildest to the most severe,
        // produces the same native low-memory callback.
        Log.d(TAG, "Game on Memory level: " + level);
        ResolutionManagement.onLowMemoryCallback(m_nativeServicePtr);
    }

    @Override
    public void onLowMemory()
    {
    }

    /**
     *This function will only be used as development purpose.
     *OnTrimMemory implementation done in the gamecode should trigger on simulation as well..
     */
    public void simulateLowMemoryWarning()
    {
        Log.d(TAG, "Simulating Memory Warning...");
        // Goes through the normal onTrimMemory path, so native code can't tell a simulated warning
        // from a real one.
        onTrimMemory(TRIM_MEMORY_RUNNING_LOW);
    }
    /**
     *This function will only be used as development purpose.
     *Allocates memory until an OOM error happens and reports it as a crash.
     */
    public void simulateMemoryCrash()
    {
        Log.d(TAG, "Simulating Memory Crash...");

        try
        {
            int index = 1;
            while (true) {
                // Each pass adds 1 MiB, so after n passes about n MiB is held by the list and the
                // printed index equals n.
                final byte[] byteArray = new byte[1024 * 1024];
                allocations.add(byteArray);
                final Runtime runtime = Runtime.getRuntime();
                System.out.printf("[%3s] Available heap memory: %s%n", index++, runtime.freeMemory());
            }
        }
        catch (OutOfMemoryError e)
        {
            //  An OOM error happened.
            Log.d(TAG, "OOM error detected.");
            // The arrays in allocations stay referenced after the catch, so memory is still exhausted
            // when the native callback runs.
            onMemoryCrashCallback(m_nativeServicePtr);
        }
    }
}
