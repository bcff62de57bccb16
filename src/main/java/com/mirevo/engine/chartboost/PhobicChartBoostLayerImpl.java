/*
 * Chartboost-backed lifecycle forwarding. onCreate must run first, because it sets mCB, which the
 * other three methods use.
 */
package com.mirevo.engine.chartboost;

import com.chartboost.sdk.Chartboost;
import com.mirevo.engine.AndroidActivity;

public class PhobicChartBoostLayerImpl implements PhobicChartBoostLayer.Interface {
    private Chartboost mCB;

    @Override
    public void onCreate(AndroidActivity activity) {
        // The app id and signature come from string resources.
        String appId = activity.getString(R.string.chartboost_id);
        String appSig = activity.getString(R.string.chartboost_sig);
        mCB = Chartboost.sharedChartboost();
        mCB.onCreate(activity, appId, appSig, null);
        // The session starts right away, during activity creation.
        mCB.startSession();
    }

    @Override
    public void onStart(AndroidActivity activity) {
        mCB.onStart(activity);
    }

    @Override
    public void onStop(AndroidActivity activity) {
        mCB.onStop(activity);
    }

    @Override
    public void onDestroy(AndroidActivity activity) {
        mCB.onDestroy(activity);
    }
}
