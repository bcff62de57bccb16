/*
 * Reports whether any package of a GearConfig built with "gear_" is installed (YES from
 * Util.isPackageInstalled), checking names in order and stopping at the first match, through one lazily
 * created shared instance.
 */
package com.amazon.gear.androidclientlib;

import android.content.Context;

public final class GearSDK 
{
	private GearConfig candidatePackages;
	private Context context;
	private static GearSDK instance;
	
	private GearSDK(Context context) {
		Validator.notNull(context, "Context cannot be null");
		this.context = context;
		this.candidatePackages = new GearConfig("gear_");
	}
	
	/**
	 * Synchronized so concurrent first calls build only one instance; once created, the Context
	 * passed on later calls is ignored.
	 */
	public static synchronized GearSDK getInstance(Context context) {
		if (instance == null)
			instance = new GearSDK(context);
		
		return instance;
	}
	
	public boolean isGearInstalled() {
		for (String appPackage : candidatePackages.getPackageNames()) {
			if (Util.isPackageInstalled(context, appPackage) == Constant.MShopInstallationStatus.YES)
				return true;
		}
		return false;
	}
}
