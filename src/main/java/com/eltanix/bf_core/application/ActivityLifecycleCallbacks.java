package com.eltanix.bf_core.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private int m_activeActivityCount = 0;
    private boolean m_shouldInvokeNativeInOnResume = false;
    private boolean m_isInitialLaunch = true;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        m_activeActivityCount++;

        // Any start back into the foreground sets the flag; on the first start only the main
        // activity's does, even if another activity was counted first.
        if (m_activeActivityCount == 1 || (m_isInitialLaunch && activity == ApplicationContext.getMainActivityInstance()))
        {
            m_shouldInvokeNativeInOnResume = true;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Native is told only once per return to the foreground; the launch only when the main
        // activity resumes.
        if (m_shouldInvokeNativeInOnResume && (!m_isInitialLaunch || activity == ApplicationContext.getMainActivityInstance()))
        {
            m_shouldInvokeNativeInOnResume = false;

            if (m_isInitialLaunch)
            {
                com.eltanix.bf_core.jni.Application.onApplicationLaunch();
            }

            else
            {
                com.eltanix.bf_core.jni.Application.onApplicationBecomeActive();
            }

            m_isInitialLaunch = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        m_activeActivityCount--;

        // Resign is reported when the last started activity stops, whichever activity that is.
        if ( m_activeActivityCount == 0 )
        {
            com.eltanix.bf_core.jni.Application.onApplicationResignActive();
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
