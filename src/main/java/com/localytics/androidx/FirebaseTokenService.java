/*
 * When Firebase refreshes the instance ID token, reads the current token, logs it, and saves it to
 * PushTokenStore; any failure is logged instead of escaping the callback.
 */
package com.localytics.androidx;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Service to handle getting a Firebase push registration token.
 *
 */
public class FirebaseTokenService extends FirebaseInstanceIdService
{
    Logger logger = Logger.get(AppConfig.getInstance());

    @Override
    public void onTokenRefresh()
    {
        // Catching Throwable also turns Errors into an error log rather than letting them leave
        // the service.
        try
        {
            String token = FirebaseInstanceId.getInstance().getToken();

            logger.log(LogHelper.LogLevel.INFO, "FirebaseTokenService got new push token: " + token);

            // The store gets the application context before the token is written to it.
            PushTokenStore.initialize(getApplicationContext());
            PushTokenStore.setPushToken(token);
        }
        catch (Throwable throwable)
        {
            logger.logThrowable(LogHelper.LogLevel.ERROR, "FirebaseTokenService failed to retrieve push token.", throwable);
        }
    }

}
