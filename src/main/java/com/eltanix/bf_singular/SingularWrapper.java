/*
 * A static bridge to the Singular SDK. integrate initialises Singular with the given keys and, in
 * parallel, requests the Firebase app instance ID so it can become Singular's custom user ID once
 * it arrives. The event methods forward straight to Singular and assume integrate has already run.
 */
package com.eltanix.bf_singular;

import android.util.Log;

import androidx.annotation.NonNull;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_firebase_analytics.FirebaseAnalyticsWrapper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;

import org.json.JSONObject;

public class SingularWrapper
{
    public static boolean integrate(String API_KEY, String API_SECRET_KEY)
    {
        System.out.println("SingularWrapper: Starting Singular integrate");

        FirebaseAnalyticsWrapper fb_analytics = new FirebaseAnalyticsWrapper();
        // The listener runs asynchronously, so setCustomUserId may be called before or after
        // Singular.init below, depending on when the task completes.
        fb_analytics.getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.isSuccessful()) {
                    String firebaseInstanceId = task.getResult();

                    // At this point the app instance ID is ready and can be shared with Singular.
                    Singular.setCustomUserId(firebaseInstanceId);
                } else {
                    // On failure the custom user ID is never set, and integrate does not learn of
                    // it because it has already returned.
                    Log.w("SingularWrapper", "Failed to get App Instance ID", task.getException());
                }
            }
        });

        SingularConfig config = new SingularConfig(API_KEY, API_SECRET_KEY);
        // Requires a main activity instance. Its application context is what Singular receives.
        Singular.init(ApplicationContext.getMainActivityInstance().getApplicationContext(), config);

        System.out.println("SingularWrapper: Finished Singular integrate");
        // Always returns true. A failure inside the shown calls can only surface as an exception.
        return true;
    }

    public static void sendEvent(String eventName)
    {
        Singular.event(eventName);
    }

    public static void sendRevenueEvent(String eventName, double revenue, String currency)
    {
        // Singular takes currency before amount, so the parameters are reordered here, for example
        // ("purchase", "USD", 4.99).
        Singular.customRevenue(eventName, currency, revenue);
    }

    public static void sendEventJSON(String eventName, JSONObject eventJSON)
    {
        Singular.eventJSON(eventName, eventJSON);
    }
}
