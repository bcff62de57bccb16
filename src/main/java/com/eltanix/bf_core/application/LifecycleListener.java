/*
 * UnityAppStart's anonymous subclass overrides twelve of these seventeen empty methods to record
 * events; the other five (onActivityResult, onActivityWindowFocusChanged,
 * onApplicationBecameActive, onApplicationPause and onPushTokenReceived) keep the empty body and
 * do nothing when dispatched.
 */
package com.eltanix.bf_core.application;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Base for listeners that override only the events they need; every event is ignored here.
 */
public class LifecycleListener implements ILifecycleListener {
    public void onActivityConfigurationChanged(Configuration newConfig) {}
    public void onActivityCreate() {}
    public void onActivityDestroy() {}
    public void onActivityPause() {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onActivityResume(boolean isInitialActivityLaunch) {}
    public void onActivityStart() {}
    public void onActivityStop() {}
    public void onActivityWindowFocusChanged(boolean hasFocus) {}
    public void onApplicationBecameActive() {}
    public void onApplicationLaunch() {}
    public void onApplicationPause(boolean pausedFromActivityPause) {}
    public void onApplicationResignedActive() {}
    public void onBackPressed() {}
    /**
     * An override receives the Url built from an opened link; UnityAppStart reads its path, e.g.
     * /island/7.
     */
    public void onHandleUrl(Url url) {}
    public void onNewIntent(Intent intent) {}
    public void onPushTokenReceived(String token, String source) {}
}
