/*
 * Declares the app's custom C2D message permission name as a string constant.
 */
package com.eltanix.android.dragonvale;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.eltanix.android.dragonvale.permission.C2D_MESSAGE";
    }
}
