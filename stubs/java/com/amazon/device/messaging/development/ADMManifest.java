// Stand-in for Amazon Device Messaging's development ADMManifest (the ADM SDK is in no registry): fails unless the
// app's manifest declares a receiver for ADM's registration broadcast.
package com.amazon.device.messaging.development;

import android.content.Context;
import android.content.Intent;

public class ADMManifest {
  public static void checkManifestAuthoredProperly(Context context) {
    Intent registration = new Intent("com.amazon.device.messaging.intent.REGISTRATION").setPackage(context.getPackageName());
    if (context.getPackageManager().queryBroadcastReceivers(registration, 0).isEmpty())
      throw new IllegalStateException("No receiver for " + registration.getAction() + " in the manifest");
  }
}
