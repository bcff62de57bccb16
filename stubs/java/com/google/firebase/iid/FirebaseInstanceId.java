// Stand-in for Firebase's FirebaseInstanceId (Firebase is not served): the instance id and its tokens are made
// locally and kept for this process; no network.
package com.google.firebase.iid;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseInstanceId {
  private static final FirebaseInstanceId instance = new FirebaseInstanceId();
  private final String id = UUID.randomUUID().toString();
  private final Map<String, String> tokens = new HashMap<>();

  public static FirebaseInstanceId getInstance() {
    return instance;
  }

  /** The token for the app's own sender. */
  public String getToken() {
    return getToken("", "FCM");
  }

  /** One token per sender and scope, made on first request. */
  public synchronized String getToken(String senderId, String scope) {
    return tokens.computeIfAbsent(senderId + "/" + scope, k -> id + ":" + scope + ":" + Integer.toHexString(k.hashCode()));
  }
}
