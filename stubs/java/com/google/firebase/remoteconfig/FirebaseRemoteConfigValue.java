// Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue (Firebase is not served): a value as a string.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();
}
