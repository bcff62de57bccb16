package com.eltanix.android.dragonvale2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
    public final static String APPLICATION_ID = "com.eltanix.android.dragonvale2";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "googleProd";
    public final static int VERSION_CODE = 37;
    public final static String VERSION_NAME = "1.12.0";
    // Fields from product flavor: googleProd
    public final static String FLAVOR_base = "prod";
    public final static String FLAVOR_storefront = "google";
}
