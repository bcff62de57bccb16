// Stand-in for the Facebook SDK's AppEventsLogger: events are kept in memory, each a Bundle of its parameters
// plus "_eventName" and "_valueToSum"; flush (or a context stop) moves the queued ones to the sent list.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    private static final List<Bundle> queued = new ArrayList<>();
    private static final List<Bundle> sent = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) { return new AppEventsLogger(); }

    public static void activateApp(Application application, String applicationId) {
        log(AppEventsConstants.EVENT_NAME_ACTIVATED_APP, null, null);
    }

    /**
     * Stopping the context sends the queue here, while the SDK only saves unsent events to disk
     * for a later flush.
     */
    public static void onContextStop() { send(); }

    /** What was flushed so far, oldest first. */
    public static synchronized List<Bundle> getSentEvents() { return new ArrayList<>(sent); }

    private static synchronized void log(String eventName, Double valueToSum, Bundle parameters) {
        Bundle event = parameters == null ? new Bundle() : new Bundle(parameters);
        event.putString("_eventName", eventName);
        if (valueToSum != null) event.putDouble("_valueToSum", valueToSum);
        queued.add(event);
    }

    /**
     * Flushing only moves events to the in-memory sent list, while the SDK uploads them to
     * Facebook's servers.
     */
    private static synchronized void send() {
        sent.addAll(queued);
        queued.clear();
    }

    public void flush() { send(); }

    public void logEvent(String eventName) { log(eventName, null, null); }

    public void logEvent(String eventName, Bundle parameters) { log(eventName, null, parameters); }

    public void logEvent(String eventName, double valueToSum) { log(eventName, valueToSum, null); }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        log(eventName, valueToSum, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) { logPurchase(purchaseAmount, currency, null); }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle event = parameters == null ? new Bundle() : new Bundle(parameters);
        event.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
        log("fb_mobile_purchase", purchaseAmount.doubleValue(), event);
    }
}
