/*
 * Wires the Crittercism crash reporter into the app lifecycle: the constructor registers as a
 * lifecycle listener and keeps the app id, and each activity creation initializes the reporter
 * once both the application context and the id are non-null.
 */
package com.eltanix.bf_apteligent;

import android.content.Context;
import android.os.Handler;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.crittercism.app.Crittercism;

/**
* Manages apteligent crash logging
*/
public final class Apteligent extends LifecycleListener
{
    private String m_appId = null;

    public Apteligent(String appId)
    {
        ApplicationContext.getLifecycleProvider().addLifecycleListener(this);
        m_appId = appId;
    }

    public static void platformCrash()
    {
        Handler handler = ApplicationContext.getMainHandlerInstance();
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Thrown from a Runnable posted to the main handler, so it crashes the main thread
                // rather than the caller.
                throw new RuntimeException("Apteligent Platform Crash");
            }
        });
    }

    @Override
    public void onActivityCreate()
    {
        Context context = ApplicationContext.getMainApplicationInstance();
        if ( context != null && m_appId != null )
        {
            Crittercism.initialize(context, m_appId);
        }
    }
}
