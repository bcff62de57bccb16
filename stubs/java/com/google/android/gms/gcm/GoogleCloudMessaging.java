// Stand-in for Google Cloud Messaging's GoogleCloudMessaging (the GCM library is not served and the service is shut
// down): tells the type of a received GCM intent from its "message_type" extra; a plain message has none;
// registration makes a new id locally.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
  public static final String MESSAGE_TYPE_MESSAGE = "gcm";
  public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
  public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

  public static GoogleCloudMessaging getInstance(Context context) {
    return new GoogleCloudMessaging();
  }

  public String getMessageType(Intent intent) {
    String type = intent.getStringExtra("message_type");
    return type == null ? MESSAGE_TYPE_MESSAGE : type;
  }

  public String register(String... senderIds) throws IOException {
    return "gcm:" + UUID.randomUUID();
  }
}
