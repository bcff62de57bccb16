/*
 * Static wrappers around android.util.Log that write every message under one shared tag and drop
 * it when a global switch is off. Each level (debug, error, info, verbose, warn) has a plain form
 * and a form that also passes a Throwable. Every method reads the same flag at call time, so a
 * change made through setEnabled or by assigning the field affects all later calls.
 */
package com.eltanix.bf_core.debug;

import android.util.Log;

public class BFSDebug
{
    public static final String TAG = "plt_java";

    /**
     * Public and mutable, so callers can flip it directly as well as through setEnabled; it starts
     * true, so logging is on until something turns it off.
     */
    public static boolean LOG_ENABLED = true;

    public static final void setEnabled(final boolean isEnabled)
    {
        LOG_ENABLED = isEnabled;
    }

    public static final void d(final String message)
    {
        // Only the write is skipped: the message argument has already been built by the caller, so
        // string work at the call site still happens while logging is off.
        if (LOG_ENABLED)
        {
            Log.d(TAG, message);
        }
    }
    
    public static final void d(final String message, final Throwable throwable)
    {
        if (LOG_ENABLED)
        {
            Log.d(TAG, message, throwable);
        }
    }

    public static final void e(final String message)
    {
        if (LOG_ENABLED)
        {
            Log.e(TAG, message);
        }
    }
    
    public static final void e(final String message, final Throwable throwable)
    {
        if (LOG_ENABLED)
        {
            Log.e(TAG, message, throwable);
        }
    }

    public static final void i(final String message)
    {
        if (LOG_ENABLED)
        {
            Log.i(TAG, message);
        }
    }
    
    public static final void i(final String message, final Throwable throwable)
    {
        if (LOG_ENABLED)
        {
            Log.i(TAG, message, throwable);
        }
    }

    public static final void v(final String message)
    {
        if (LOG_ENABLED)
        {
            Log.v(TAG, message);
        }
    }
    
    public static final void v(final String message, final Throwable throwable)
    {
        if (LOG_ENABLED)
        {
            Log.v(TAG, message, throwable);
        }
    }

    public static final void w(final String message)
    {
        if (LOG_ENABLED)
        {
            Log.w(TAG, message);
        }
    }
    
    public static final void w(final String message, final Throwable throwable)
    {
        if (LOG_ENABLED)
        {
            Log.w(TAG, message, throwable);
        }
    }
}
