/*
 * Passes each broadcast it receives on to up to three other receivers named by fully qualified
 * class name. For each name it loads the class at runtime, creates an instance with the
 * no-argument constructor and calls that instance's onReceive with the same context and intent. A
 * missing class, or a caught reflection or invocation failure, skips only that target, so the
 * remaining ones still run.
 */
package com.eltanix.bf_core.installtracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InstallReceiver extends BroadcastReceiver
{
    private void invokeTrackingMethod(String name, Context context, Intent intent)
    {
        Class<?>[] methodArgs = { Context.class, Intent.class };
        try
        {
            Class<?> clazz = Class.forName(name);
            Object receiver = clazz.newInstance();
            // getDeclaredMethod finds onReceive only if the named class itself declares it; an
            // inherited one raises NoSuchMethodException and the target is skipped.
            Method method = clazz.getDeclaredMethod("onReceive", methodArgs);
            method.invoke(receiver, context, intent);
        }
        catch (ClassNotFoundException e) {}
        catch (InstantiationException e) {}
        catch (NoSuchMethodException e) {}
        catch (IllegalAccessException e) {}
        catch (InvocationTargetException e) {}
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Targets are tried in this fixed order, one after another, on the thread that delivered
        // the broadcast.
        invokeTrackingMethod("com.google.ads.conversiontracking.InstallReceiver", context, intent);
        invokeTrackingMethod("com.adjust.sdk.AdjustReferrerReceiver", context, intent);
        invokeTrackingMethod("com.localytics.androidx.ReferralReceiver", context, intent);
    }
}
