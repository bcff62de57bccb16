package com.eltanix.bf_overmind;

import android.content.pm.PackageManager;

import com.eltanix.bf_core.application.ApplicationContext;

/**
 * Looks up other installed applications through the main activity's package manager.
 */
public class Overmind
{
    /**
     * Check if an application is installed for a specified package name 
     * @param package_name package name of the application to look up
     * @return true if the application is installed, false otherwise
     */
    public static boolean isApplicationInstalled(String package_name)
    {
        // Requires a live main activity; a null instance here would throw before the lookup.
        PackageManager pm = ApplicationContext.getMainActivityInstance().getPackageManager();
        try
        {
                pm.getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
                return true;
        }
        catch (PackageManager.NameNotFoundException ignored) { }

        return false;
    }
}
