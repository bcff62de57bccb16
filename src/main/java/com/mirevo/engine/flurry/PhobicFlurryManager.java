/*
 * Flurry analytics contract: session control plus event logging, with overloads that add
 * parameters or a timed flag.
 */
package com.mirevo.engine.flurry;

import java.util.Map;

public interface PhobicFlurryManager {
    /**
     * Start a Flurry session.
     */
    void startSession();
    /**
     * Stop a Flurry session.
     */
    void stopSession();
    /**
     * Event id only, with no parameters and no timing.
     */
    void logEvent(String eventId);
    void logEvent(String eventId, boolean timedEvent);
    void logEvent(String eventId, String param);
    void logEvent(String eventId, Map<String, String> parameters);
    void logEvent(String eventId, Map<String, String> parameters, boolean timedEvent);
}
