/*
 * Analytics operations: session start and stop, and event logging, with a short form that carries
 * only a type and a label.
 */
package com.mirevo.engine.google;

public interface PhobicGoogleAnalyticsManager {
    public void startSession();
    public void stopSession();
    public void logEvent(String category, String eventtype, String eventlabel, int eventvalue);
    public void logEvent(String eventtype, String eventlabel);
}
