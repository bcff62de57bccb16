package com.mirevo.engine.facebook;

import android.content.SharedPreferences;

import com.mirevo.engine.AndroidActivity;

/**
 * Returns instances of the appropriate Facebook manager for the platform.
 *
 */
public interface PhobicFacebookFactory {
    /**
     * Passing authorize as true makes the implementation open a session right away when no legacy
     * token is stored; forceDialog picks web login over the native app.
     */
    public PhobicFacebookManager getInstance(AndroidActivity activity, SharedPreferences prefs, boolean authorize, boolean forceDialog);
}
