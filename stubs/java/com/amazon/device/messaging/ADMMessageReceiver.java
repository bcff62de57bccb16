// Stand-in for Amazon Device Messaging's ADMMessageReceiver (the ADM SDK is in no registry): hands every ADM
// broadcast to the app's handler service.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {
  private final Class<?> handler;

  public ADMMessageReceiver(Class<?> handler) {
    this.handler = handler;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    context.startService(new Intent(intent).setClass(context, handler));
  }
}
