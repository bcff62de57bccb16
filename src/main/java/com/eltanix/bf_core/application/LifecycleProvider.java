/*
 * Bridges Android activity lifecycle callbacks and the app's own forwarded activity events to a
 * list of ILifecycleListener objects and to native code. Started activities are counted: the step
 * from one to zero reports resigned-active at once, while the step from zero to one only arms a
 * flag that the next resume turns into became-active. The main activity's first resume reports the
 * launch to native code instead. The listener list is replaced, never changed in place, so adding
 * or removing a listener during a dispatch loop does not disturb that loop.
 */
package com.eltanix.bf_core.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class LifecycleProvider implements Application.ActivityLifecycleCallbacks {
    // Keep track of whether the activity is resumed for the first time
    private boolean m_isInitialActivityLaunch = true;

    // Keep track of the total active activity count in order to only report
    // becameActive/resignedActive when the application enters or leaves the foreground
    private int m_activeActivityCount = 0;
    /**
     * Set by a 0-to-1 start after the launch has been reported, and cleared once the following
     * resume has delivered became-active.
     */
    private boolean m_shouldInvokeBecameActive = false;

    // Keep track of whether this is the initial application launch
    private boolean m_isInitialApplicationLaunch = true;

    // List of currently registered listeners
    private List<ILifecycleListener> m_listeners = new ArrayList<>();

    // Add/remove active listeners
    public void addLifecycleListener(ILifecycleListener listener) {
        // Copy-on-write: a loop already running keeps iterating the old list, so a listener that
        // registers from inside a callback causes no ConcurrentModificationException. The same
        // listener added twice is called twice.
        List<ILifecycleListener> listenersCopy = new ArrayList<>(m_listeners);
        listenersCopy.add(listener);
        m_listeners = listenersCopy;
    }
    public void removeLifecycleListener(ILifecycleListener listener) {
        List<ILifecycleListener> listenersCopy = new ArrayList<>(m_listeners);
        // Removes only the first equal entry; removing a listener that was never added leaves the
        // list unchanged.
        listenersCopy.remove(listener);
        m_listeners = listenersCopy;
    }

    // Listener actions
    public void onActivityConfigurationChanged(Configuration newConfig) {
        for (ILifecycleListener listener : m_listeners) {
            listener.onActivityConfigurationChanged(newConfig);
        }
    }
    public void onActivityCreate() {
        for (ILifecycleListener listener : m_listeners) {
            listener.onActivityCreate();
        }
    }
    public void onActivityDestroy() {
        for (ILifecycleListener listener : m_listeners) {
            listener.onActivityDestroy();
        }
    }
    public void onActivityPause() {
        for (ILifecycleListener listener : m_listeners) {
            listener.onActivityPause();
        }
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ILifecycleListener listener : m_listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
    public void onActivityResume() {
        for (ILifecycleListener listener : m_listeners) {
            // True only on the first call of this method over the provider's life, false on every
            // later one.
            listener.onActivityResume(m_isInitialActivityLaunch);
        }
        // Cleared after the loop so that every listener in that first pass sees true.
        m_isInitialActivityLaunch = false;
    }
    public void onActivityStart() {
        for (ILifecycleListener listener : m_listeners) {
            listener.onActivityStart();
        }
    }
    public void onActivityStop() {
        for (ILifecycleListener listener : m_listeners) {
            listener.onActivityStop();
        }
    }
    public void onActivityWindowFocusChanged(boolean hasFocus) {
        for (ILifecycleListener listener : m_listeners) {
            listener.onActivityWindowFocusChanged(hasFocus);
        }
    }
    public void onApplicationBecameActive() {
        // Native code hears of the change before the listeners, whereas a handled URL reaches the
        // listeners first.
        nativeOnApplicationBecameActive();

        for (ILifecycleListener listener : m_listeners) {
            listener.onApplicationBecameActive();
        }
    }
    public void onApplicationLaunch() {
        for (ILifecycleListener listener : m_listeners) {
            listener.onApplicationLaunch();
        }
    }
    public void onApplicationPause(boolean pausedFromActivityPause) {
        for (ILifecycleListener listener : m_listeners) {
            listener.onApplicationPause(pausedFromActivityPause);
        }
    }
    public void onApplicationResignedActive() {
        nativeOnApplicationResignedActive();

        for (ILifecycleListener listener : m_listeners) {
            listener.onApplicationResignedActive();
        }
    }
    public void onBackPressed() {
        for (ILifecycleListener listener : m_listeners) {
            listener.onBackPressed();
        }
    }
    public void onHandleUrl(Url url) {
        for (ILifecycleListener listener : m_listeners) {
            listener.onHandleUrl(url);
        }
        nativeOnHandleUrl(url);
    }
    public void onNewIntent(Intent intent) {
        for (ILifecycleListener listener : m_listeners) {
            listener.onNewIntent(intent);
        }
    }
    public void onPushTokenReceived(String token, String source) {
        for (ILifecycleListener listener : m_listeners) {
            listener.onPushTokenReceived(token, source);
        }
    }

    // Native callbacks
    private static native void nativeOnApplicationBecameActive();

    private static native void nativeOnApplicationLaunch();

    private static native void nativeOnApplicationResignedActive();

    private static native void nativeOnHandleUrl(Url url);

    // Internal lifecycle callbacks
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // No-Op
    }

    public void onActivityDestroyed(Activity activity) {
        // No-Op
    }

    public void onActivityPaused(Activity activity) {
        // No-Op
    }

    public void onActivityResumed(Activity activity) {
        // On the main activity, report the launch the first time; afterwards a pending
        // became-active, on whichever activity brings the application back
        if (activity == ApplicationContext.getMainActivityInstance() && m_isInitialApplicationLaunch) {
            nativeOnApplicationLaunch();
            m_isInitialApplicationLaunch = false;
        } else if (m_shouldInvokeBecameActive) {
            onApplicationBecameActive();
            m_shouldInvokeBecameActive = false;
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // No-Op
    }

    /**
     * The count covers every activity of the application; any start that takes it from 0 to 1
     * arms the became-active event.
     */
    public void onActivityStarted(Activity activity) {
        m_activeActivityCount++;

        // Example: the main activity starts (count 1, launch pending, nothing armed) and resumes
        // (launch reported); Home stops it (count 0, resigned-active); returning starts it (count
        // 1, armed) and its resume fires became-active.
        if (m_activeActivityCount == 1
            && !m_isInitialApplicationLaunch
        ) {
            m_shouldInvokeBecameActive = true;
        }
    }

    /**
     * Resigned-active fires when the last started activity stops, whichever activity that is.
     */
    public void onActivityStopped(Activity activity) {
        m_activeActivityCount--;

        // Only the step down to zero fires, so switching between activities, where the new one
        // starts before the old one stops, never resigns.
        if (m_activeActivityCount == 0) {
            onApplicationResignedActive();
        }
    }
}
