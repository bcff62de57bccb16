package com.eltanix.android.dragonvale;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.eltanix.android.dragonvale";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googlePngDistribution";
  public static final int VERSION_CODE = 25101;
  public static final String VERSION_NAME = "4.31.3";
  public static final String FLAVOR_texturetype = "png";
  public static final String FLAVOR_storefront = "google";
  public static final String FLAVOR_base = "distribution";
}
