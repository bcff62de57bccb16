/*
 * Reads an int from the application's shared preferences, returning the given default when the key
 * is absent.
 */
package com.eltanix.bf_core.application;

/**
 * Access to ApplicationContext.getApplicationPreferences.
 *
 */
public class SharedPreferencesAccess {
    public static int getInt(String key, int deflt) {
        return ApplicationContext.getApplicationPreferences().getInt(key, deflt);
    }
}
