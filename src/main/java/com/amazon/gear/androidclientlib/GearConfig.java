package com.amazon.gear.androidclientlib;

import java.util.ArrayList;
import java.util.List;

/**
 * This configurator provides the package names used to determine whether a
 * mobile phone contains the correct Amazon app.
 * 
 */
public class GearConfig {
    /**
     * Package names are appended by setupAppTagList, so the list has three entries once
     * construction finishes.
     */
    private List<String> mAppTagList = new ArrayList<String>();
    private String mRefTagPrefix;

    /**
     * Constructs this class and sets up the list of package names to check.
     * 
     * @param refTagPrefix
     *            The ref tag prefix.
     */
    public GearConfig(final String refTagPrefix) {
        mRefTagPrefix = refTagPrefix;
        // The list must be filled here, because getPackageNames gives a copy of whatever the list
        // holds at the time it is called.
        setupAppTagList();
    }

    /**
     * Gets a list of Android app package names. The app in reality will assume
     * one of the values in this list.
     *
     */
    public final String[] getPackageNames() {
        // Returns a new array on each call, so callers cannot change mAppTagList through the
        // result.
        return mAppTagList.toArray(new String[mAppTagList.size()]);
    }

    /**
     * This method sets up the list of Android app package names to check.
     */
    protected final void setupAppTagList() {
        // The order of these names is the order getPackageNames returns.
        mAppTagList.add("com.amazon.windowshop");
        mAppTagList.add("com.amazon.mShop.android");
        mAppTagList.add("com.amazon.mShop.android.shopping");
    }

}
