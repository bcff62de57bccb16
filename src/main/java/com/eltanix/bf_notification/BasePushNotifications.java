/*
 * Bridges push-token delivery and incoming remote message payloads between Android and native
 * code. The constructor registers the instance as a lifecycle listener and registers an inner
 * receiver for GET_PUSH_TOKEN_RESPONSE with the local broadcast manager. The receiver is
 * unregistered when the app resigns active and registered again when it becomes active. A token
 * broadcast updates the cached token, forwards the token to the lifecycle provider when remote
 * notifications are allowed and no error came with it, and then fires the native callback held in
 * the shared NativeHandle. Subclasses supply registerForRemoteNotifications, while the static
 * handleRemoteNotification turns a received payload bundle into a notification that is published
 * at once.
 */
package com.eltanix.bf_notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public abstract class BasePushNotifications extends LifecycleListener
{
    //================================================================================
    // Public Keys
    //================================================================================

    public static final String GET_PUSH_TOKEN_RESPONSE = "com.eltanix.platform.bf_notification.pushnotifications.GET_PUSH_TOKEN_RESPONSE";
    /**
     * PUSH_TOKEN names the extra that carries the token string in a GET_PUSH_TOKEN_RESPONSE
     * broadcast, and ERROR names the extra that carries a parcelable PlatformError in the same
     * intent.
     */
    public static final String PUSH_TOKEN = "com.eltanix.platform.bf_notification..pushnotifications.PUSH_TOKEN";
    public static final String ERROR = "com.eltanix.platform.bf_notification..pushnotifications.ERROR";

    //================================================================================
    // Private/Protected Keys
    //================================================================================

    private static final String CATEGORY_KEY = "category";
    /**
     * handleRemoteNotification reads these keys from the remote payload bundle. When a key is
     * absent, the launch URL and category fall back to an empty string, the channel falls back to
     * "default" and the title override falls back to null.
     */
    private static final String LAUNCH_URL_KEY = "launchUrl";
    private static final String CHANNEL_ID_KEY = "channelId";
    private static final String DEFAULT_CHANNEL_TITLE_OVERRIDE_KEY = "defaultChannelTitleOverride";

    /**
     **Variables
     **/
    private static final IntentFilter m_intentFilter = new IntentFilter(GET_PUSH_TOKEN_RESPONSE);
    /**
     * Both the receiver and the outer object use this native callback handle. setNativeHandle
     * stores it, and invokeNativeOnPushTokenReceived takes it with swap() and calls native code
     * only if the returned handle is valid.
     */
    private final NativeHandle m_handle = new NativeHandle();
    protected PushTokenBroadcastReceiver m_pushTokenBroadcastReceiver = null;

    /**
     * The receiver is an inner, non-static class so that it can reach the outer object's m_handle
     * and invokeNativeOnPushTokenReceived.
     */
    public class PushTokenBroadcastReceiver extends BroadcastReceiver
    {
        private String m_pushType;
        private String m_pushToken;
        /**
         * The flag starts false, so tokens are not forwarded to the lifecycle provider until
         * setRemoteNotificationsAllowed(true) is called. The native callback fires either way.
         */
        private boolean m_remoteNotificationsAllowed = false;

        public PushTokenBroadcastReceiver(String pushType, String pushToken)
        {
            this.m_pushType = pushType;
            this.m_pushToken = pushToken;
        }

        /**
         * It synchronizes on the receiver, the same lock onReceive uses when it replaces the
         * token, so a reader never sees a token that is half updated.
         */
        public synchronized String getPushToken()
        {
            return m_pushToken;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Bundle extras = intent.getExtras();
            String pushToken = extras.getString(PUSH_TOKEN);
            PlatformError platformError = extras.getParcelable(ERROR);

            synchronized (this)
            {
                // A null or empty token keeps the token already cached. For example, an error
                // response with no token leaves the constructor's token in place. The raw
                // broadcast value is still what gets passed on below.
                if (pushToken != null && !pushToken.isEmpty())
                {
                    m_pushToken = pushToken;
                }
            }

            // The provider hears only about successful responses, and it receives the token from
            // this broadcast rather than the cached one.
            if (m_remoteNotificationsAllowed && (platformError == null))
            {
                ApplicationContext.getLifecycleProvider().onPushTokenReceived(pushToken, m_pushType);
            }

            // Every response reaches native code, whether it succeeded or failed, so a stored
            // handle is always given a result.
            invokeNativeOnPushTokenReceived(pushToken, platformError);
        }

        public boolean setNativeHandle(long handle)
        {
            // Stores the handle in the outer object's shared NativeHandle. The next token response
            // or resign-active event then consumes it.
            return BasePushNotifications.this.m_handle.set(handle);
        }

        public void setRemoteNotificationsAllowed(boolean remoteNotificationsAllowed)
        {
            m_remoteNotificationsAllowed = remoteNotificationsAllowed;
        }
    }

    public BasePushNotifications(String pushType, String pushToken)
    {
        // Register activity lifecycle listener
        ApplicationContext.getLifecycleProvider().addLifecycleListener(this);

        // The receiver starts with the constructor's token cached as its fallback, and it exists
        // before being registered so that broadcasts are never delivered to a null receiver.
        m_pushTokenBroadcastReceiver = new PushTokenBroadcastReceiver(pushType, pushToken);
         LocalBroadcastManager.
            getInstance(ApplicationContext.getMainApplicationInstance()).
            registerReceiver(m_pushTokenBroadcastReceiver, m_intentFilter);
    }

    /**
     * Each subclass implements this. The long is a native callback handle of the same kind that
     * setNativeHandle stores.
     */
    public abstract void registerForRemoteNotifications(long handle);

    /**
     * The message body is the value of the first message key, in NotificationPublisher's order,
     * whose bundle value is non-null. For example, with keys [a, b] and only b present, b's text
     * is used. With no key list or no body it prints an error and publishes nothing. The sound
     * file follows the same first-match rule over the sound keys and defaults to an empty string.
     */
    public static void handleRemoteNotification(Context context, Bundle bundle)
    {
        ArrayList<String> messageKeys = NotificationPublisher.getMessageKeys(context);
        if(messageKeys == null)
        {
            NotificationResponse.createPlatformError(NotificationResponse.INTERNAL_ERROR, "BasePushNotifications.handleRemoteNotification: could not retrieve message keys").printError();
            return;
        }
        else
        {
            String messageBody = null;
            for (String key : messageKeys)
            {
                messageBody = bundle.getString(key);
                if (messageBody != null)
                {
                    break;
                }
            }

            if(messageBody == null)
            {
                NotificationResponse.createPlatformError(NotificationResponse.INTERNAL_ERROR, "BASEPushNotifications.handleRemoteNotification: message not found using available messageKeys.").printError();
                return;
            }
            String channelId = bundle.getString(CHANNEL_ID_KEY, "default");
            String defaultChannelTitleOverride = bundle.getString(DEFAULT_CHANNEL_TITLE_OVERRIDE_KEY, null);
            String category = bundle.getString(CATEGORY_KEY, "");
            ArrayList<String> soundKeys = NotificationPublisher.getSoundKeys(context);
            String soundFileName = "";
            for(String key : soundKeys)
            {
                String s = bundle.getString(key);
                if(s != null)
                {
                    soundFileName = s;
                    break;
                }
            }
            String launchUrl = bundle.getString(LAUNCH_URL_KEY, "");
            // A random UUID gives each remote message its own identifier, and the whole bundle is
            // handed along with the extracted fields.
            String identifier = UUID.randomUUID().toString();

            NotificationPublisher.publishNotificationNow(context, Notification.Type.REMOTE, identifier, messageBody, soundFileName, launchUrl, category, channelId, defaultChannelTitleOverride, "notification", bundle);
        }
    }

    private void invokeNativeOnPushTokenReceived(String pushToken, PlatformError error)
    {
        // The handle is taken with swap() before the validity check, so only a handle that was
        // stored at that moment is used for the callback.
        NativeHandle handle = m_handle.swap();
        if (handle.isValid())
        {
            nativeOnPushTokenReceived(pushToken, handle.get(), error);
        }
    }

    //================================================================================
    // LifecycleListener implementation
    //================================================================================

    public void dispose()
    {
        // After this call, token responses and lifecycle events are no longer delivered to this
        // instance.
        ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
        LocalBroadcastManager.
            getInstance(ApplicationContext.getMainApplicationInstance()).
            unregisterReceiver(m_pushTokenBroadcastReceiver);
    }

    @Override
    public void onApplicationBecameActive()
    {
        // This pairs with the unregister in onApplicationResignedActive, so the receiver listens
        // only while the app is active.
        LocalBroadcastManager.getInstance(ApplicationContext.getMainApplicationInstance()).registerReceiver(
                m_pushTokenBroadcastReceiver,
                m_intentFilter);
    }

    @Override
    public void onApplicationResignedActive()
    {
        LocalBroadcastManager.getInstance(ApplicationContext.getMainApplicationInstance()).unregisterReceiver(m_pushTokenBroadcastReceiver);
        // The receiver gets no responses until it is registered again, so any stored native handle
        // is answered now with a null token and an error.
        invokeNativeOnPushTokenReceived(null, NotificationResponse.createPlatformError(NotificationResponse.TOKEN_REFRESH_FAILED, "Application Resigned Active"));
    }

    //================================================================================
    // Other Public API
    //================================================================================

    public void setRemoteNotificationsAllowed(boolean remoteNotificationsAllowed)
    {
        // The new value affects only broadcasts received after this call.
        m_pushTokenBroadcastReceiver.setRemoteNotificationsAllowed(remoteNotificationsAllowed);
    }

    //================================================================================
    // Native Implementations
    //================================================================================

    protected static native void nativeOnPushTokenReceived(String pushToken, long handle, PlatformError error);
}
