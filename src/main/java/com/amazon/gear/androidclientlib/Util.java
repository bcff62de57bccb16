package com.amazon.gear.androidclientlib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Keep utility methods here.
 */
public final class Util {

    private static final String TAG = Util.class.getName();

    /**
     * Prevents instantiation
     */
    private Util() {
        // Throwing here stops even reflective construction of this static-only class.
        throw new RuntimeException("This utility class isn't meant to be"
                + " instantiated");
    }

    /**
     * Determines whether a mobile phone contains a particular Amazon app.
     * 
     * @param context
     *            The Android context object.
     * @param appIdentifer
     *            The Android package name of the app to check.
     */
    public static Constant.MShopInstallationStatus isPackageInstalled(
            final Context context, final String appIdentifer) {

        // Remains null when the lookup throws, and that null is what produces NO.
        PackageInfo packageInfo = null;
        try {
            // Flags 0 asks only whether the package exists, with no extra package data.
            packageInfo = context.getPackageManager().getPackageInfo(
                    appIdentifer, 0);

        } catch (PackageManager.NameNotFoundException e) {
            // not found a package
            Log.i(TAG, String.format("%s not found", appIdentifer));
        }

        // An absent package arrives as NameNotFoundException, which is logged and never rethrown,
        // so the caller always gets YES or NO.
        if (packageInfo == null) {
            return Constant.MShopInstallationStatus.NO;
        }

        return Constant.MShopInstallationStatus.YES;
    }

}
