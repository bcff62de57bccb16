// Stand-in for the Facebook SDK's FacebookSdk: keeps the app id and the data-use limit (in the app's
// preferences) and reports initialization at once.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static final String PREFERENCES = "com.facebook.sdk.appEventPreferences";
    private static final String LIMIT = "limitEventUsage";
    private static volatile String applicationId;

    public interface InitializeCallback {
        void onInitialized();
    }

    public static void setApplicationId(String id) { applicationId = id; }

    public static String getApplicationId() { return applicationId; }

    public static void sdkInitialize(Context context, InitializeCallback callback) {
        if (callback != null) callback.onInitialized();
    }

    public static void setLimitEventAndDataUsage(Context context, boolean limit) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(LIMIT, limit).apply();
    }

    public static boolean getLimitEventAndDataUsage(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(LIMIT, false);
    }
}
