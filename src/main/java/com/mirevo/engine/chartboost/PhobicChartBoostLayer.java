/*
 * Optional Chartboost integration that works without a compile-time link to the SDK wrapper. The
 * implementation class is loaded by name. If it cannot be found or built, getInstance returns
 * null, so callers must check before forwarding lifecycle events. Each lifecycle method passes the
 * stored activity to the implementation.
 */
package com.mirevo.engine.chartboost;

import com.mirevo.engine.AndroidActivity;
import com.mirevo.engine.Logger;

public class PhobicChartBoostLayer {
    private AndroidActivity mActivity;
    private Interface mImpl;

    /**
     * Class-loading and instantiation failures are swallowed silently, and null is returned.
     */
    public static PhobicChartBoostLayer getInstance(AndroidActivity activity) {
        PhobicChartBoostLayer result = null;
        try {
            result = new PhobicChartBoostLayer(activity);
            Logger.v("Initialized Chartboost");
        } catch (ClassNotFoundException e) {
        } catch (IllegalAccessException e) {
        } catch (InstantiationException e) {
        }
        return result;
    }

    private PhobicChartBoostLayer(AndroidActivity activity) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        mActivity = activity;
        // Needs an accessible no-argument constructor. A loaded class that does not implement
        // Interface throws an uncaught ClassCastException.
        mImpl = (Interface)Class.forName("com.mirevo.engine.chartboost.PhobicChartBoostLayerImpl").newInstance();
    }

    /** Used in Activity.onCreate() */
    public void onCreate() {
        mImpl.onCreate(mActivity);
    }

    /** Used in Activity.onStart() */
    public void onStart() {
        mImpl.onStart(mActivity);
    }

    /** Used in Activity.onStop() */
    public void onStop() {
        mImpl.onStop(mActivity);
    }

    /** Used in Activity.onDestroy() */
    public void onDestroy() {
        mImpl.onDestroy(mActivity);
    }
    /**
     * Contract that the reflectively loaded implementation must satisfy.
     */
    public  interface Interface {
        void onCreate(AndroidActivity activity);
        void onStart(AndroidActivity activity);
        void onStop(AndroidActivity activity);
        void onDestroy(AndroidActivity activity);
    }
}
