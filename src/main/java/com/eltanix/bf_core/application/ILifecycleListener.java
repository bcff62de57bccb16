/*
 * Lists the events a lifecycle listener receives: activity steps from create to destroy, window
 * focus, activity results and new intents, application-wide launch, pause and active-state
 * changes, back presses, opened URLs and push tokens.
 */
package com.eltanix.bf_core.application;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * The activity and application events that LifecycleProvider dispatches.
 */
public interface ILifecycleListener {
    void onActivityConfigurationChanged(Configuration newConfig);
    void onActivityCreate();
    void onActivityDestroy();
    void onActivityPause();
    void onActivityResult(int requestCode, int resultCode, Intent data);
    /**
     * UnityAppStart expects true here on the resume that follows the first create.
     */
    void onActivityResume(boolean isInitialActivityLaunch);
    void onActivityStart();
    void onActivityStop();
    void onActivityWindowFocusChanged(boolean hasFocus);
    void onApplicationBecameActive();
    void onApplicationLaunch();
    void onApplicationPause(boolean pausedFromActivityPause);
    void onApplicationResignedActive();
    void onBackPressed();
    void onHandleUrl(Url url);
    void onNewIntent(Intent intent);
    void onPushTokenReceived(String token, String source);
}
