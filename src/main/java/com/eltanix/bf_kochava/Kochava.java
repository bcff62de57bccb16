/*
 * Wraps the tracker library behind static calls that do nothing until integrate configures it once
 * for the main application. Identity keys and values arrive as two arrays and go through
 * MapExtensions into a map for the identity link.
 */
package com.eltanix.bf_kochava;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.collections.MapExtensions;
import com.kochava.base.Tracker;

import java.util.HashMap;

public class Kochava {

    static boolean integrated = false;
    public static boolean hasBeenIntegrated(){
        return integrated;
    }

    public static boolean integrate(String appID, String[] identityKeys, String[] identityValues){
        // Only the first call configures the tracker and returns true; every later call returns
        // false.
        if(integrated) return false;

        // Set before configuring, so a call that throws while configuring still counts as
        // integrated.
        integrated = true;

        // Create the Android HashMap
        HashMap<String, String> identities = MapExtensions.ToHashMap(identityKeys, identityValues);

        // Configure the tracker with the app GUID, log level and identity link.
        Tracker.configure
        (
          new Tracker.Configuration(ApplicationContext.getMainApplicationInstance())
          .setAppGuid(appID)
          .setLogLevel(2)
          .setIdentityLink
          (
            new Tracker.IdentityLink()
              .add(identities)
          )
        );
        return true;
    }

    public static void sendEvent(String eventName, String jsonDataFormat){
        // Events and identity links are dropped silently before integrate has run.
        if(!integrated) return;
        Tracker.sendEvent(eventName, jsonDataFormat);
    }

    public static void linkIdentities(String[] identityKeys, String[] identityValues){
        if(!integrated) return;

        // Create the Android HashMap
        HashMap<String, String> identities = MapExtensions.ToHashMap(identityKeys, identityValues);
        Tracker.setIdentityLink
        (
          new Tracker.IdentityLink()
          .add(identities)
        );
    }

    public static String getDeviceId(){
        // Unlike the other calls, this one is not guarded by the integrated flag.
        return Tracker.getDeviceId();
    }
}
