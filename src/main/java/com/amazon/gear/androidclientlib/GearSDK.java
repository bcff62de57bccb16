/*
 * Reports whether any package from a PackageList built with "gear_" gets Answer.YES from
 * PackageChecker, checking names in order and stopping at the first match, through one lazily
 * created shared instance.
 */
package com.amazon.gear.androidclientlib;

import support.Answer;
import support.PackageList;
import support.PackageChecker;
import support.Checks;

import android.content.Context;

public final class GearSDK 
{
	private PackageList candidatePackages;
	private Context context;
	private static GearSDK instance;
	
	private GearSDK(Context context) {
		Checks.notNull(context, "Context cannot be null");
		this.context = context;
		this.candidatePackages = new PackageList("gear_");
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
		for (String appPackage : candidatePackages.names()) {
			if (PackageChecker.check(context, appPackage) == Answer.YES)
				return true;
		}
		return false;
	}
}
