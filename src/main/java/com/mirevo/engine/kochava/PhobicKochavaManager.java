/*
 * Attribution tracking operations: session control, activity lifecycle hooks, event logging,
 * identity linking and device ID lookup.
 */
package com.mirevo.engine.kochava;

import com.mirevo.engine.AndroidActivity;

public interface PhobicKochavaManager {
    void startSession();
    void stopSession();
    void onCreate(AndroidActivity activity);
    void onStart(AndroidActivity activity);
    void onStop(AndroidActivity activity);
    void onPause(AndroidActivity activity);
    void onResume(AndroidActivity activity);
    void onDestroy(AndroidActivity activity);
    void logEvent(String eventType, String eventName);
    void linkIds(String user_id, String fb_id);
    String getKochavaId();
}
