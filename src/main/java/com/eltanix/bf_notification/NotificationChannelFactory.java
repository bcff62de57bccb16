/*
 * Builds a NotificationChannel by passing the ID, display name and importance straight to the
 * platform constructor, which requires API 26.
 */
package com.eltanix.bf_notification;

import android.app.NotificationChannel;

public abstract class NotificationChannelFactory
{
  public static NotificationChannel createChannel(String _channelId, CharSequence _displayName, int _importance)
  {
    return new NotificationChannel(_channelId, _displayName, _importance);
  }
}
