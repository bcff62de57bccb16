/*
 * Schedules, groups and posts Android notifications, and keeps every notification as JSON in a
 * secure store through the nested NotificationCache. Scheduling records a notification and then
 * arms a single AlarmManager broadcast for the earliest unpublished local notification.
 * publishExpiredLocalNotifications posts every local notification that is due and then re-arms
 * that alarm. Notifications that share a non-empty category and a channel are merged into one
 * system notification under a shared publish ID, with their messages listed newest first. Channel
 * texts, icons, the app name, the activity class and the key lists are read from manifest
 * meta-data and from string or drawable resources looked up by name.
 */
package com.eltanix.bf_notification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.eltanix.bf_core.data.BFSSimpleSecureDataStore;
import com.eltanix.bf_core.error.PlatformError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Every method is static, and state lives only in the secure store and in the SharedPreferences
 * entry that holds the publish ID counter.
 */
class NotificationPublisher
{
  /**
   * Appended to a channel ID to form the names of the title and description string resources, e.g.
   * channel "rewards" uses rewards_title and rewards_description.
   */
  private static final String CHANNEL_TITLE_SUFFIX = "_title";
  private static final String CHANNEL_DESCRIPTION_SUFFIX = "_description";
  /**
   * Channel used when none is given or when a requested channel cannot be created;
   * createNotificationChannel rebuilds it on every call.
   */
  public static final String DEFAULT_CHANNEL_ID = "default";

  /**
   * Dismisses the shown system notification using the identifier's stored publish ID, then deletes
   * its cache entry, which may also reset the publish ID counter.
   */
  public static void cancelScheduledNotification(Context _appContext, String _identifier)
  {
    Notification current_notification = NotificationCache.getNotification(_appContext, _identifier);
    android.app.NotificationManager notification_mgr = (android.app.NotificationManager) _appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    if ((null != notification_mgr) && (null != current_notification))
    {
      notification_mgr.cancel(current_notification.getPublishId());
    }
    NotificationCache.removeNotification(_appContext, current_notification);
  }

  /**
   * Returns null on success, and also below API 26 where the OS has no channels. A channel is
   * built only when it does not exist yet, when it is the default channel, or when _rebuildChannel
   * is set; otherwise the call does nothing. Error code 4 means the NotificationManager service
   * was unavailable, and code 3 means the title or description resources are missing.
   */
  public static PlatformError createNotificationChannel(Context _appContext, String _channelId, String _displayName, boolean _rebuildChannel)
  {
    PlatformError failure = null;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      android.app.NotificationManager notification_mgr = (android.app.NotificationManager) _appContext.getSystemService(Context.NOTIFICATION_SERVICE);
      if (null == notification_mgr)
      {
        failure = NotificationResponse.createPlatformError(NotificationResponse.INTERNAL_ERROR, "Unable to get android.app.NotificationManager system service. Unable to create or validate channel.");
      }
      else
      {
        // See if the channel currently exists.
        if ((null == notification_mgr.getNotificationChannel(_channelId)) || _channelId.equals(DEFAULT_CHANNEL_ID) || _rebuildChannel)
        {
          // The display name starts as both title and description; it is kept only for the default
          // channel with a non-empty name, and every other case reads the texts from resources.
          String channel_title = _displayName;
          String channel_description = _displayName;

          // Validate the display name and a description.
          if (!(_channelId.equals(DEFAULT_CHANNEL_ID) && (null != _displayName) && (false == _displayName.isEmpty())))
          {
            // Resource names are the channel ID plus a suffix, so "default" with a null display
            // name needs default_title and default_description.
            String title_key = _channelId + CHANNEL_TITLE_SUFFIX;
            String description_key = _channelId + CHANNEL_DESCRIPTION_SUFFIX;

            Resources resources = _appContext.getResources();
            String package_name = _appContext.getPackageName();
            // getIdentifier returns 0 when no string resource has that name in this package, and
            // the check below treats 0 as missing.
            int title_id = resources.getIdentifier(title_key, "string", package_name);
            int description_id = resources.getIdentifier(description_key, "string", package_name);

            // Title or description identifiers missing?
            if ((0 == title_id) || (0 == description_id))
            {
              // The message names whichever of the two resources was not found; no channel is
              // created in any of these cases.
              String failure_text;
              if ((0 == title_id) && (0 == description_id))
              {
                failure_text = "Missing channel title and channel description resource strings for channel: " + _channelId;
              }
              else if (0 == title_id)
              {
                failure_text = "Missing channel title resource string for channel: " + _channelId;
              }
              else
              {
                failure_text = "Missing channel description resource string for channel: " + _channelId;
              }

              // Code 3 lets resolveNotificationChannelId tell missing resources apart and fall
              // back to the default channel.
              failure = NotificationResponse.createPlatformError(NotificationResponse.INVALID_CHANNEL_ID, failure_text);
            }
            else
            {
              channel_title = resources.getString(title_id);
              channel_description = resources.getString(description_id);
            }
          }

          // Create channel if we have valid strings.
          if (null == failure)
          {
            // Create the channel with default importance.
            NotificationChannel notification_channel = NotificationChannelFactory.createChannel(_channelId, channel_title, android.app.NotificationManager.IMPORTANCE_DEFAULT);

            // Set channel description.
            notification_channel.setDescription(channel_description);

            // Creating a channel whose ID already exists updates its name and description, so the
            // default channel and rebuilt channels pick up new texts.
            notification_mgr.createNotificationChannel(notification_channel);
          }
        }
      }
    }

    return failure;
  }

  /**
   * Builds an explicit intent for the activity named in the manifest meta-data; returns null when
   * that class cannot be resolved, and callers then post nothing.
   */
  private static Intent createNotificationIntent(Context _appContext)
  {
    Class notification_receiver_cls = getMainActivityClass(_appContext);
    if (null != notification_receiver_cls)
    {
      return new Intent(_appContext, notification_receiver_cls);
    }
    else
    {
      return null;
    }
  }

  /**
   * Resolves the title shown on every notification from the string resource named by the APP_NAME
   * meta-data entry. Returns an empty string when that resource is not found or the package lookup
   * fails.
   */
  private static CharSequence getApplciationName(Context _appContext)
  {
    CharSequence app_name = "";
    String app_name_res_key = null;
    try
    {
      ApplicationInfo app = _appContext.getPackageManager().getApplicationInfo(_appContext.getPackageName(), PackageManager.GET_META_DATA);
      app_name_res_key = app.metaData.getString("com.eltanix.bf_notification.notifications.APP_NAME");

      String package_name = _appContext.getPackageName();
      int app_name_res_id = _appContext.getResources().getIdentifier(app_name_res_key, "string", package_name);
      if (app_name_res_id > 0)
      {
        // getText keeps any styling in the resource, which getString would drop.
        app_name = _appContext.getText(app_name_res_id);
      }
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // A failure only prints an error; the empty name is still returned.
      NotificationResponse.createPlatformError(NotificationResponse.INTERNAL_ERROR, e.toString()).printError();
    }
    return app_name;
  }

  /**
   * Reads a drawable name from the given meta-data key and resolves it in this package. Returns -1
   * if the package lookup fails and 0 if no drawable has that name, so callers use only positive
   * IDs.
   */
  private static int getIconResourceId(Context _appContext, String _resKeyConstantName)
  {
    int res_id = -1;
    String icon_name = null;

    try
    {
      ApplicationInfo app = _appContext.getPackageManager().getApplicationInfo(_appContext.getPackageName(), PackageManager.GET_META_DATA);
      icon_name = app.metaData.getString(_resKeyConstantName);
      String package_name = _appContext.getPackageName();

      res_id = _appContext.getResources().getIdentifier(icon_name, "drawable", package_name);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      NotificationResponse.createPlatformError(NotificationResponse.INTERNAL_ERROR, e.toString()).printError();
    }
    return res_id;
  }

  /**
   * Parses a JSON array of strings stored under the given meta-data key, e.g. ["coins","gems"]
   * gives a two-element list. Returns null, after printing an error, when the entry is missing,
   * empty or not valid JSON, or when the package lookup fails; an empty JSON array gives an empty
   * list.
   */
  private static ArrayList<String> getKeys(Context _appContext, String _keyArrayConstantName)
  {
    String key_array_string = null;
    ArrayList<String> keys = null;

    try
    {
      key_array_string = _appContext.getPackageManager().getApplicationInfo(_appContext.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(_keyArrayConstantName);
      if ((null != key_array_string) && (!key_array_string.isEmpty()))
      {
        try
        {
          JSONArray json_key_array = new JSONArray(key_array_string);
          keys = new ArrayList<>();

          // Extract the key strings from the JSONArray.
          for (int i = 0; i < json_key_array.length(); ++i)
          {
            keys.add(json_key_array.getString(i));
          }
        }
        catch (JSONException e)
        {
          // Drops any keys read before the parse error, so callers never receive a partial list.
          keys = null;
          NotificationResponse.createPlatformError(NotificationResponse.INTERNAL_ERROR, e.toString()).printError();
        }
      }
      else
      {
        NotificationResponse.createPlatformError(NotificationResponse.INTERNAL_ERROR, "NotificationPublisher.getKeys: " + _keyArrayConstantName + " is missing from the manifest or empty.").printError();
      }
    }
    catch (PackageManager.NameNotFoundException e)
    {
      NotificationResponse.createPlatformError(NotificationResponse.INTERNAL_ERROR, e.toString()).printError();
    }

    return keys;
  }

  private static int getLargeIconResourceId(Context _appContext)
  {
    return getIconResourceId(_appContext, "com.eltanix.bf_notification.notifications.LARGE_ICON");
  }

  /**
   * Loads by reflection the class named in the MAIN_ACTIVITY_CLASS_NAME meta-data entry; the
   * result stays null, with an error printed, if the package or class cannot be found.
   */
  private static Class getMainActivityClass(Context _appContext)
  {
    Class main_activity_cls = null;
    String main_activity_cls_name = null;
    try
    {
      ApplicationInfo app = _appContext.getPackageManager().getApplicationInfo(_appContext.getPackageName(), PackageManager.GET_META_DATA);
      main_activity_cls_name = app.metaData.getString("com.eltanix.bf_notification.notifications.MAIN_ACTIVITY_CLASS_NAME");

      main_activity_cls = Class.forName(main_activity_cls_name);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      NotificationResponse.createPlatformError(NotificationResponse.INTERNAL_ERROR, e.toString()).printError();
    }
    catch (ClassNotFoundException e)
    {
      NotificationResponse.createPlatformError(NotificationResponse.INTERNAL_ERROR, e.toString()).printError();
    }
    return main_activity_cls;
  }

  /**
   * Message keys come from the MESSAGE_KEYS manifest entry; null means that entry is missing or
   * malformed.
   */
  public static ArrayList<String> getMessageKeys(Context _appContext)
  {
    return getKeys(_appContext, "com.eltanix.bf_notification.notifications.MESSAGE_KEYS");
  }

  public static List<Notification> getPendingNotifications(Context _appContext, Notification.Type _type)
  {
    return NotificationCache.getPendingNotifications(_appContext, _type);
  }

  private static int getSmallIconResourceId(Context _appContext)
  {
    return getIconResourceId(_appContext, "com.eltanix.bf_notification.notifications.SMALL_ICON");
  }

  /**
   * Sound keys come from the SOUND_KEYS manifest entry, with the same null rules as getKeys.
   */
  public static ArrayList<String> getSoundKeys(Context _appContext)
  {
    return getKeys(_appContext, "com.eltanix.bf_notification.notifications.SOUND_KEYS");
  }

  /**
   * Copies legacy LocalNotification records into the JSON store and then deletes the legacy
   * records.
   */
  public static void migrateNotificationDataStorage(Context _appContext)
  {
    NotificationCache.migrateNotificationDataStorage(_appContext);
  }

  /**
   * Posts or replaces the system notification with ID _publish_id. The first message is the
   * collapsed text; several messages use an inbox list of up to five lines, and a single message
   * uses big-text style. Any exception, including get(0) on an empty message list, is caught and
   * printed with code 5, and nothing is posted.
   */
  private static void notify(Context _appContext, List<String> _notification_messages, int _publish_id, String _sound_res_file_name, String _launch_url, String _channelId,
                             String _notification_channel_title, Intent _notification_intent)
  {
    try
    {
      android.app.NotificationManager notification_mgr = (android.app.NotificationManager) _appContext.getSystemService(Context.NOTIFICATION_SERVICE);
      if (null == notification_mgr)
      {
        // If we cannot obtain the notification manager, there is nothing else to do.
        return;
      }

      PendingIntent pending_intent;

      // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on; FLAG_UPDATE_CURRENT
      // makes a reused PendingIntent take this intent's data and extras.
      int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

      // CLEAR_TOP with SINGLE_TOP sends the tap to an existing instance of the activity in the
      // task rather than stacking a new copy.
      _notification_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

      // When a launch URL is given, it becomes the intent data that the opened activity receives.
      if ((null != _launch_url) && (!_launch_url.isEmpty()))
      {
        _notification_intent.setData(Uri.parse(_launch_url));
      }

      _notification_intent.setAction(Intent.ACTION_VIEW);
      // Using the publish ID as the request code gives each system notification its own
      // PendingIntent, so grouped notifications that share an ID also share one tap target.
      pending_intent = PendingIntent.getActivity(_appContext, _publish_id, _notification_intent, FLAGS);

      Uri sound_uri = null;
      if ((null != _sound_res_file_name) && (false == _sound_res_file_name.isEmpty()) && (!_sound_res_file_name.equals("default")))
      {
        sound_uri = Uri.parse("android.resource://" + _appContext.getPackageName() + "/raw/" + _sound_res_file_name);
      }

      if (null == sound_uri)
      {
        sound_uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      }

      CharSequence app_name = getApplciationName(_appContext);
      // Falls back to the default channel when the requested one is empty or cannot be created.
      final String channel_id = resolveNotificationChannelId(_appContext, _channelId, _notification_channel_title);
      // Caps the inbox lines; messages beyond the fifth are left out.
      int max_messages = 5;

      NotificationCompat.Builder notification_builder =
          new NotificationCompat.Builder(_appContext, channel_id)
              .setPriority(NotificationCompat.PRIORITY_HIGH)
              .setContentTitle(app_name)
              .setContentText(_notification_messages.get(0))
              .setWhen(System.currentTimeMillis())
              .setAutoCancel(true)
              .setContentIntent(pending_intent);

      if (null != sound_uri)
      {
        notification_builder.setSound(sound_uri);
      }

      // A small icon is set only when the SMALL_ICON meta-data resolves to a drawable.
      int smallIconResourceId = getSmallIconResourceId(_appContext);
      if (smallIconResourceId > 0)
      {
        notification_builder.setSmallIcon(smallIconResourceId);
      }

      // See if there is a large icon defined.
      int large_icon_res_id = getLargeIconResourceId(_appContext);
      if (large_icon_res_id > 0)
      {
        Resources res = _appContext.getResources();
        // The drawable is decoded into a Bitmap because setLargeIcon takes a bitmap rather than a
        // resource ID.
        Bitmap icon = BitmapFactory.decodeResource(res, large_icon_res_id);
        notification_builder.setLargeIcon(icon);
      }

      // If there are multiple messages, create inbox so they are visible in the drop down.
      if (_notification_messages.size() > 1)
      {
        NotificationCompat.InboxStyle inbox_notification_style = new NotificationCompat.InboxStyle();
        int num_messages = 0;
        // Stops at the end of the list or after five lines, e.g. seven messages give five lines
        // and a count of five.
        for (int message_number = 0; ((message_number < _notification_messages.size()) && (message_number < max_messages)); ++message_number, ++num_messages)
        {
          inbox_notification_style.addLine(_notification_messages.get(message_number));
        }
        notification_builder.setStyle(inbox_notification_style);
        // The count shown is the number of lines added, not the total number of messages.
        notification_builder.setNumber(num_messages);
      }
      else
      {
        // A single message uses big-text style so that long text can expand instead of being cut
        // to one line.
        NotificationCompat.BigTextStyle notification_style = new NotificationCompat.BigTextStyle().bigText(_notification_messages.get(0));
        notification_builder.setStyle(notification_style);
      }

      // Reusing a publish ID replaces the earlier notification with that ID instead of adding
      // another one.
      notification_mgr.notify(_publish_id, notification_builder.build());
    }
    catch (Exception e)
    {
      NotificationResponse.createPlatformError(NotificationResponse.PLATFORM_ERROR, e.toString()).printError();
    }
  }

  /**
   * Posts every unpublished local notification whose expiration has passed, merged with
   * same-category, same-channel ones, then re-arms the alarm for the next pending notification.
   */
  public static void publishExpiredLocalNotifications(Context _appContext)
  {
    // Get local notifications.
    List<Notification> notifications = NotificationCache.getNotifications(_appContext, Notification.Type.LOCAL);

    // Create notification for each Message that applies.
    long current_time_ms = System.currentTimeMillis();

    List<NotificationTimeMessagePair> this_time_message_list;
    List<Notification> same_category_notifications;

    // Iterates a list read once from the cache; setPublishId below updates objects in this same
    // list.
    for (Notification n : notifications)
    {
      // Publish timed out Local Notifications.
      if ((n.getExpiration() <= current_time_ms) && (!n.hasBeenPublished()))
      {
        // Each due notification starts a fresh message list that holds its own message and
        // expiration.
        this_time_message_list = new ArrayList<>();
        NotificationTimeMessagePair this_time_message_pair = new NotificationTimeMessagePair();
        this_time_message_pair.m_message = n.getMessage();
        this_time_message_pair.m_expiration = n.getExpiration();
        this_time_message_list.add(this_time_message_pair);

        // Create list of notification to process with the same notification ID.
        same_category_notifications = new ArrayList<>();
        same_category_notifications.add(n);

        // An empty category means the notification is posted alone under its own ID.
        if (!n.getCategory().isEmpty())
        {
          // Find other notifications that have same notification category and channelId. If found and
          // already published or their expiration has arrived, show this messages with the
          // same notification ID.
          for (int k = 0; k < notifications.size(); ++k)
          {
            Notification other_notification = notifications.get(k);
            // Other members must share the category and channel, be a different object from n, and
            // be either already published or due.
            if ((other_notification.getCategory().equals(n.getCategory())) && ((other_notification.hasBeenPublished()) || (other_notification.getExpiration() <= current_time_ms)) &&
                (other_notification != n) && other_notification.getChannelId().equals(n.getChannelId()))
            {
              // Add this notification's expiration time and message.
              NotificationTimeMessagePair time_message_pair = new NotificationTimeMessagePair();
              time_message_pair.m_message = other_notification.getMessage();
              time_message_pair.m_expiration = other_notification.getExpiration();
              this_time_message_list.add(time_message_pair);
              same_category_notifications.add(other_notification);

              // Publish ID of an already published notification (not used further).
              if (other_notification.hasBeenPublished())
              {
                int pub_id_for_category = other_notification.getPublishId();
              }
            }
          }
        }

        // compareTo puts larger expirations first, so the newest message becomes the collapsed
        // text.
        Collections.sort(this_time_message_list);

        // Gather all messages for this notification, ordered by expiration.
        List<String> notification_messages = new ArrayList();
        int message_time_slots = this_time_message_list.size();
        for (int ii = 0; ii < message_time_slots; ++ii)
        {
          notification_messages.add(this_time_message_list.get(ii).m_message);
        }

        // Gives the whole group one publish ID, reusing the ID of any member already posted so
        // that this post replaces it, and writes each member back to the cache.
        NotificationCache.setPublishId(_appContext, same_category_notifications);

        // Send the message to the device. Publish ID is same for all notifications.
        Intent notification_intent = createNotificationIntent(_appContext);
        // Without a resolvable activity class, the group keeps its new publish ID but nothing is
        // posted.
        if (null != notification_intent)
        {
          // Sound, launch URL and channel come from n alone; the null channel title means a
          // default channel takes its texts from resources.
          notify(_appContext, notification_messages, n.getPublishId(), n.getSoundResourceFileName(), n.getLaunchUrl(), n.getChannelId(), null, notification_intent);
        }
      } // end if need to publish this notification.
    } // end for each local notification.

    // Runs even when nothing was due, so the alarm targets the earliest remaining unpublished
    // local notification.
    setAlarmForNextNotification(_appContext);
  }

  /**
   * Records a notification with the current time as its expiration and posts it at once, merged
   * with cached remote notifications of the same category and channel.
   */
  public static void publishNotificationNow(Context _appContext, Notification.Type _notificationType, String _identifier, String _message, String _soundResourceFileName,
      String _launchUrl, String _messageCategory, String _channelId, String _channelDisplayName, String _notificationDataName, Bundle _notificationData)
  {
    // The notification is cached before grouping and stays cached even if no activity class
    // resolves.
    Notification n = NotificationCache.recordNotification(_appContext, _notificationType, _identifier, _message, _soundResourceFileName, _launchUrl, _messageCategory, _channelId, System.currentTimeMillis());

    List<NotificationTimeMessagePair> this_time_message_list = new ArrayList<>();
    NotificationTimeMessagePair this_time_message_pair = new NotificationTimeMessagePair();
    this_time_message_pair.m_message = n.getMessage();
    this_time_message_pair.m_expiration = n.getExpiration();
    this_time_message_list.add(this_time_message_pair);

    // Create list of notification to process with the same notification ID.
    List<Notification> same_category_notifications = new ArrayList<>();
    same_category_notifications.add(n);

    if (!n.getCategory().isEmpty())
    {
      // Find other remote notifications that have same notification category and channelId
      // and show their messages with the same notification ID.
      List<Notification> notifications = NotificationCache.getNotifications(_appContext, Notification.Type.REMOTE);
      // Only REMOTE notifications are searched, whatever _notificationType is, and both published
      // and unpublished ones join the group.
      for (int k = 0; k < notifications.size(); ++k)
      {
        Notification other_notification = notifications.get(k);
        // Comparing identifiers skips n's own cached copy, which a REMOTE n would otherwise add to
        // the group twice.
        if ((other_notification.getCategory().equals(n.getCategory())) && (!other_notification.getIdentifier().equals(n.getIdentifier())) && other_notification.getChannelId().equals(n.getChannelId()))
        {
          // Add this notification's expiration time and message.
          NotificationTimeMessagePair time_message_pair = new NotificationTimeMessagePair();
          time_message_pair.m_message = other_notification.getMessage();
          time_message_pair.m_expiration = other_notification.getExpiration();
          this_time_message_list.add(time_message_pair);
          same_category_notifications.add(other_notification);

          // Publish ID of an already published notification (not used further).
          if (other_notification.hasBeenPublished())
          {
            int pub_id_for_category = other_notification.getPublishId();
          }
        }
      }
    }

    // Same ID rule as in publishExpiredLocalNotifications: the ID of a member already posted is
    // reused, so this post replaces that notification.
    NotificationCache.setPublishId(_appContext, same_category_notifications);

    // Send the message to the device.
    Intent notification_intent = createNotificationIntent(_appContext);
    if (null != notification_intent)
    {
      // The extra bundle is attached only when the bundle is non-null and its name is non-empty.
      if ((_notificationData != null) && (_notificationDataName != null) && !_notificationDataName.isEmpty())
      {
        notification_intent.putExtra(_notificationDataName, _notificationData);
      }

      Collections.sort(this_time_message_list);

      // Gather all messages for this notification, ordered by expiration.
      List<String> notification_messages = new ArrayList<>();
      int message_time_slots = this_time_message_list.size();

      for (int ii = 0; ii < message_time_slots; ++ii)
      {
        notification_messages.add(this_time_message_list.get(ii).m_message);
      }
      // _channelDisplayName is passed on so that a default channel can be titled without
      // resources.
      notify(_appContext, notification_messages, n.getPublishId(), n.getSoundResourceFileName(), n.getLaunchUrl(), n.getChannelId(), _channelDisplayName, notification_intent);
    }
  }

  /**
   * Cancels and removes from the cache every published notification, local and remote; unpublished
   * local notifications stay cached for the alarm.
   */
  public static void removeDisplayedNotifications(Context _appContext)
  {
    android.app.NotificationManager notification_mgr = (android.app.NotificationManager) _appContext.getSystemService(Context.NOTIFICATION_SERVICE);

    // Get list of all local notifications.
    List<Notification> notifications = NotificationCache.getNotifications(_appContext, Notification.Type.LOCAL);

    // For each published notifications, cancel Notification Manager notifications, even if
    // expiration has not occurred.
    for (Notification n : notifications)
    {
      if (true == n.hasBeenPublished())
      {
        if (null != notification_mgr)
        {
          notification_mgr.cancel(n.getPublishId());
        }
        // Each removal also checks whether the publish ID counter can be reset.
        NotificationCache.removeNotification(_appContext, n);
      }
    }

    // Get list of all remote notifications.
    notifications = NotificationCache.getNotifications(_appContext, Notification.Type.REMOTE);

    // For each published notifications, cancel Notification Manager notifications, even if
    // expiration has not occurred.
    for (Notification n : notifications)
    {
      if (true == n.hasBeenPublished())
      {
        if (null != notification_mgr)
        {
          notification_mgr.cancel(n.getPublishId());
        }
        NotificationCache.removeNotification(_appContext, n);
      }
    }
  }

  /**
   * Returns the channel to post on: the requested one if it exists or can be created, and
   * otherwise the default. E.g. "events" with no events_title resource resolves to "default".
   * "default" is returned even if the default channel itself could not be created.
   */
  private static String resolveNotificationChannelId(Context _appContext, String _requestedChannelId, String _channelDisplayName)
  {
    String resolved_channel_id = _requestedChannelId;

    if ((null == resolved_channel_id) || resolved_channel_id.isEmpty())
    {
      resolved_channel_id = DEFAULT_CHANNEL_ID;
    }

    // Make sure the requested channel exists.
    if ((null != createNotificationChannel(_appContext, resolved_channel_id, _channelDisplayName, false)) && (!resolved_channel_id.equals(DEFAULT_CHANNEL_ID)))
    {
      // The requested channel could not be created. Instead, create and use the default channel.
      createNotificationChannel(_appContext, DEFAULT_CHANNEL_ID, _channelDisplayName, false);
      resolved_channel_id = DEFAULT_CHANNEL_ID;
    }

    return resolved_channel_id;
  }

  public static PlatformError scheduleNotification(Context _appContext, Notification.Type _notificationType, String _identifier, String _message, String _soundResourceFileName,
      String _launchUrl, String _messageCategory, String _channelId, long _expirationMillis)
  {
    PlatformError failure = null;

    // Make sure the specified channel (or the default channel) has been created.
    String channel_to_use = _channelId;
    // A null or empty channel falls back to the default channel.
    if ((null == channel_to_use) || channel_to_use.isEmpty())
    {
      channel_to_use = DEFAULT_CHANNEL_ID;
    }

    // With a null display name, the channel's texts must exist as string resources, and this holds
    // for the default channel too.
    failure = createNotificationChannel(_appContext, channel_to_use, null, false);
    // On failure the notification is neither cached nor scheduled, and the error is returned.
    if (null == failure)
    {
      // Cache the notification.
      NotificationCache.recordNotification(_appContext, _notificationType, _identifier, _message, _soundResourceFileName, _launchUrl, _messageCategory, channel_to_use, _expirationMillis);

      // Reset the alarm.
      setAlarmForNextNotification(_appContext);
    }

    return failure;
  }

  /**
   * Arms one RTC_WAKEUP alarm at the expiration of the earliest unpublished local notification.
   * When none is pending, no alarm is set and any alarm set earlier is left as is.
   */
  private static void setAlarmForNextNotification(Context _appContext)
  {
    // Create alarm to put Notification for 1st upcoming Message on device.
    AlarmManager alarm_mgr = (AlarmManager) _appContext.getSystemService(Context.ALARM_SERVICE);

    if (alarm_mgr != null)
    {
      // Find the earliest notification that has not yet been sent. Will not clear already
      // published Local Notifications.
      Notification n = NotificationCache.getNextPendingNotification(_appContext, Notification.Type.LOCAL);

      if (null != n)
      {
        // Create notification and set it in the alarm.
        Intent notification_intent = new Intent(_appContext, PublishNotifications.class);
        notification_intent.setAction("com.eltanix.bf_notifications.PUBLISH_NOTIFICATIONS");

        int FLAGS = PendingIntent.FLAG_MUTABLE;

        // The fixed request code 0 and an equal intent give the same PendingIntent each time, so
        // set replaces the previous alarm instead of adding another one.
        PendingIntent pi = PendingIntent.getBroadcast(_appContext, 0, notification_intent, FLAGS);

        // RTC_WAKEUP reads the expiration as wall-clock milliseconds, the same scale as
        // System.currentTimeMillis, and wakes the device at that time.
        alarm_mgr.set(AlarmManager.RTC_WAKEUP, n.getExpiration(), pi);
      }
    }
  }

  // Encapsulates info about the current (or next upcoming) Notification for a given Message Term.
  private static class NotificationTimeMessagePair implements Comparable<NotificationTimeMessagePair>
  {
    public String m_message;
    public long m_expiration;

    /**
     * Orders by descending expiration, e.g. 200 sorts before 100; equal expirations keep their
     * list order because Collections.sort is stable.
     */
    @Override
    public int compareTo(@NonNull NotificationTimeMessagePair _remote_time_message_pair)
    {
      int result = 0;

      if (m_expiration > _remote_time_message_pair.m_expiration)
      {
        result = -1;
      }
      else if (m_expiration == _remote_time_message_pair.m_expiration)
      {
        result = 0;
      }
      else
      {
        result = 1;
      }

      return result;
    }
  }

  // Stores notifications as JSON strings in a secure data store, keyed by identifier and grouped by type.
  private static class NotificationCache
  {
    // SharedPreferences store holding the last used publish ID.
    private static final String NOTIFICATION_ID_STORE = "com.eltanix.bf_notification.NOTIFICATION_ID_STORE";

    /**
     * Key of the legacy set of LocalNotification identifiers, read only during migration.
     */
    private static final String TAG = "pending";
    /**
     * SharedPreferences key that holds the last publish ID handed out.
     */
    private static final String NOTIFICATION_ID = "NOTIFICATION_ID";

    /**
     * Add Notification to it's respective cached set by Notification.Type and track it's specific identifier.
     *
     * @param _appContext    Application context.
     * @param _notification  Notification object to add into cache.
     */
    private synchronized static void cacheNotification(Context _appContext, Notification _notification)
    {
      // Open data store.
      BFSSimpleSecureDataStore data = getData(_appContext);
      // The set read here is modified and then written back whole, so the store always holds the
      // full identifier set for the type.
      final Set<String> identifiers = getIdentifiers(data, _notification.getTypeEnum());

      // Add the new identifier to the set if it's not already tracked and write the new set back to our dataStore.
      if(false == identifiers.contains(_notification.getIdentifier()))
      {
        identifiers.add(_notification.getIdentifier());
      }

      // Store Notification identifiers in the data store.
      data.writeObject(_notification.getType(), identifiers);

      // Store Notification by it's identifier in the data store.
      data.writeObject(_notification.getIdentifier(), _notification.toJSONString());
      // Flush persists both writes before the store is closed; each call opens its own store
      // instance.
      data.flush();
      data.close();
    }

    /**
     * Get (create if needed) secure data context.
     *
     * @param _appContext    Application context.
     * @return               Secure data context.
     */
    private static BFSSimpleSecureDataStore getData(Context _appContext)
    {
      // Every call opens a new store instance under the same name, so every caller must close it;
      // the name is "New_" followed by that class's name.
      return new BFSSimpleSecureDataStore(_appContext, "New_" + NotificationManager.class.getName());
    }

    /**
     * Returns the Set of identifiers assigned to a particular Notification.Type
     *
     * @param _secureStore   Opened and valid secure data store.
     * @param _type          Notification type to target.
     * @return               Set<String> of identifiers.
     */
    private static Set<String> getIdentifiers(final BFSSimpleSecureDataStore _secureStore, final Notification.Type _type)
    {
      // Identifier sets are stored under the string form of the type.
      final Object holder = _secureStore.readObject(_type.toString());
      // A missing or non-HashSet value yields a new empty set, so the first use of a type starts
      // empty.
      if ((null != holder) && (holder instanceof HashSet<?>))
      {
        return ((HashSet<String>)holder);
      }
      else
      {
        return new HashSet<>();
      }
    }

    // Legacy storage of LocalNotification objects, used only for migration.

    private static synchronized List<LocalNotification> getLocalNotifications(Context _appContext)
    {
      List<LocalNotification> local_notifications = new ArrayList<>();

      BFSSimpleSecureDataStore store = getData(_appContext);
      Object o = store.readObject(TAG);
      if (o != null)
      {
        // Identifiers in the legacy set point to records stored as LocalNotification objects, not
        // as JSON.
        Set<String> keys = (HashSet<String>) o;
        for (String key : keys)
        {
          LocalNotification notification_value;
          notification_value = (LocalNotification) store.readObject(key);
          if (notification_value != null)
          {
            local_notifications.add(notification_value);
          }
        }
      }
      store.close();

      return local_notifications;
    }

    public synchronized static Notification getNextPendingNotification(Context _appContext, Notification.Type _type)
    {
      Notification found = null;

      BFSSimpleSecureDataStore data = getData(_appContext);
      final Set<String> identifiers = getIdentifiers(data, _type);

      // Search the identified pending notifications for the upcoming pending notification.
      for(final String nextIdentifier : identifiers)
      {
        // Grab the Notification.
        final Notification search = Notification.fromJSONString((String) data.readObject(nextIdentifier));

        // Keeps the unpublished notification with the smallest expiration; on ties the first one
        // seen wins, and set iteration order is not defined.
        if((null != search) && (false == search.hasBeenPublished()))
        {
          if((null == found) || (search.getExpiration() < found.getExpiration())) { found = search; }
        }
      }
      data.close();

      return found;
    }

    /**
     * Used by NotificationCache to determine what is the next publish ID to use.
     */
    private synchronized static int getNextPublishId(Context _appContext)
    {
      // With no stored value the first ID is 10001; each call stores the incremented value and
      // returns it.
      final SharedPreferences store = _appContext.getSharedPreferences(NOTIFICATION_ID_STORE, Context.MODE_PRIVATE);

      // Publish IDs start above 10000.
      int nextPublishId = store.getInt(NOTIFICATION_ID, 10000) + 1;

      // commit writes synchronously, so the new value is stored before the ID is returned.
      final SharedPreferences.Editor editor = store.edit();
      editor.putInt(NOTIFICATION_ID, nextPublishId);
      editor.commit();

      return nextPublishId;
    }

    public synchronized static Notification getNotification(Context _appContext, String _identifier)
    {
      BFSSimpleSecureDataStore data = getData(_appContext);
      // The value is cast to String because cacheNotification stores each record as JSON text.
      Object o = data.readObject(_identifier);
      // An identifier with no record (never scheduled, or already removed) gives null.
      Notification n = (null == o) ? null : Notification.fromJSONString((String) o);
      data.close();

      return n;
    }

    public synchronized static ArrayList<Notification> getNotifications(Context _appContext, Notification.Type _type)
    {
      ArrayList< Notification > notifications = new ArrayList<>();
      BFSSimpleSecureDataStore data = getData(_appContext);
      final Set<String> identifiers = getIdentifiers(data, _type);

      for(final String nextIdentifier : identifiers)
      {
        // Grab the Notification.
        final Notification notification = Notification.fromJSONString((String) data.readObject(nextIdentifier));
        // Records that parse to null are skipped rather than added to the list.
        if (null != notification)
        {
          notifications.add(notification);
        }
      }
      data.close();

      return notifications;
    }

    public synchronized static List<Notification> getPendingNotifications(Context _appContext, Notification.Type _type)
    {
      ArrayList<Notification> pending = new ArrayList<>();

      BFSSimpleSecureDataStore data = getData(_appContext);
      final Set<String> identifiers = getIdentifiers(data, _type);

      for(final String nextIdentifier : identifiers)
      {
        // Grab the Notification.
        final Notification notification = Notification.fromJSONString((String) data.readObject(nextIdentifier));
        if (null != notification)
        {
          if (!notification.hasBeenPublished())
          {
            pending.add(notification);
          }
        }
      }
      data.close();

      return pending;
    }

    public synchronized static ArrayList<Notification> getPublishedNotifications(Context _appContext, Notification.Type _type)
    {
      ArrayList<Notification> published = new ArrayList<>();

      BFSSimpleSecureDataStore data = getData(_appContext);
      final Set<String> identifiers = getIdentifiers(data, _type);

      for(final String nextIdentifier : identifiers)
      {
        // Grab the Notification.
        final Notification notification = Notification.fromJSONString((String) data.readObject(nextIdentifier));
        if (null != notification)
        {
          if (notification.hasBeenPublished())
          {
            published.add(notification);
          }
        }
      }
      data.close();

      return published;
    }

    /**
     * Order matters: every legacy record is cached in the new format before the legacy data is
     * cleared. This method is not synchronized itself; each step takes the class lock on its own.
     */
    public static void migrateNotificationDataStorage(Context _appContext)
    {
      List<LocalNotification> local_notifications = getLocalNotifications(_appContext);

      for (LocalNotification ln : local_notifications)
      {
        Notification n = Notification.fromLocalNotification(ln);
        cacheNotification(_appContext, n);
      }

      removeLocalNotifications(_appContext);
    }

    /**
     * cacheNotification writes under the identifier key, so an existing record with the same
     * identifier is overwritten.
     */
    public static Notification recordNotification(Context _appContext, Notification.Type _notificationType, String _identifier, String _message, String _soundResourceFileName,
        String _launchUrl, String _messageCategory, String _channelId, long _expirationMillis)
    {
      // Create and cache a new Notification.
      Notification n = new Notification(_notificationType, _identifier, _message, _soundResourceFileName, _launchUrl, _messageCategory,
          _channelId, _expirationMillis);
      cacheNotification(_appContext, n);

      // Return the new Notification.
      return n;
    }

    private synchronized static void removeLocalNotification(Context _appContext, LocalNotification _notification)
    {
      BFSSimpleSecureDataStore data = getData(_appContext);
      Object o = data.readObject(TAG);
      if (o != null)
      {
        Set<String> keys = (HashSet<String>) o;

        if (keys.contains(_notification.getIdentifier()))
        {
          keys.remove(_notification.getIdentifier());
          data.writeObject(TAG, keys);
          // Writing null clears the stored record for that identifier.
          data.writeObject(_notification.getIdentifier(), null);
          data.flush();
        }
      }
      data.close();
    }

    private synchronized static void removeLocalNotifications(Context _appContext)
    {
      for (LocalNotification ln : getLocalNotifications(_appContext))
      {
        removeLocalNotification(_appContext, ln);
      }

      BFSSimpleSecureDataStore data = getData(_appContext);
      // The legacy identifier set itself is cleared after its records are gone.
      data.writeObject(TAG, null);
      data.flush();
      data.close();
    }

    /**
     * Null input skips the store but still runs the counter reset check.
     */
    public synchronized static void removeNotification(Context _appContext, Notification _notification)
    {
      // Validate parameter.
      if(null != _notification)
      {
        BFSSimpleSecureDataStore data = getData(_appContext);
        final Set<String> identifiers = getIdentifiers(data, _notification.getTypeEnum());
        if(identifiers.contains(_notification.getIdentifier()))
        {
          identifiers.remove(_notification.getIdentifier());
          data.writeObject(_notification.getType(), identifiers);

          // Clear the dataStore for that key.
          data.writeObject(_notification.getIdentifier(), null);
          data.flush();
        }
        data.close();
      }

      // Reset the next notification publish ID if needed.
      resetPublishIdIfNoPendingNotfications(_appContext);
    }

    /**
     * Reset the publish id if there are no remote notifications and no published local notifications.
     */
    private static synchronized void resetPublishIdIfNoPendingNotfications(Context _appContext)
    {
      // The counter is reset only when no published local notifications and no remote
      // notifications remain; unpublished local notifications do not block the reset.
      boolean no_pending = true;

      // Get list of published local notifications.
      List<Notification> notifications = getPublishedNotifications(_appContext, Notification.Type.LOCAL);
      if (notifications.size() > 0)
      {
        no_pending = false;
      }

      // Look at remote to see if there are any.
      if (no_pending)
      {
        // May have cleared off the last local notification and there may be other remote
        // messages. Do not reset publish ID.
        notifications = getNotifications(_appContext, Notification.Type.REMOTE);
        if (notifications.size() > 0)
        {
          no_pending = false;
        }
      }

      if (no_pending)
      {
        final SharedPreferences store = _appContext.getSharedPreferences(NOTIFICATION_ID_STORE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = store.edit();
        // Storing 10000 makes the next getNextPublishId return 10001.
        editor.putInt(NOTIFICATION_ID, 10000);
        editor.commit();
      }
    }

    /**
     * Only an unpublished notification gets a fresh ID; a published one keeps its ID and is not
     * rewritten.
     */
    public synchronized static void setPublishId(Context _appContext, Notification _n)
    {
      if(false == _n.hasBeenPublished())
      {
        _n.setPublishId(getNextPublishId(_appContext));
        cacheNotification(_appContext, _n);
      }
    }

    /*
     *  Assign same publish ID to each notification as follows: if at least one of the notifications in the list has already
     *  been assigned a publish ID, use it. If not, use getNextPublishID() to get the next ID.
     */
    public synchronized static void setPublishId(Context _appContext, List<Notification> _same_category_notifications)
    {
      // Use the publish ID of the first already published notification, if any.
      int pub_id_for_category = -1;
      // Takes the ID of the first published member; if members carry different IDs, only the first
      // is kept and the others are overwritten.
      for(Notification n : _same_category_notifications)
      {
        if(n.hasBeenPublished())
        {
          pub_id_for_category = n.getPublishId();
          break;
        }
      }

      // If none of the messages in this category has been published yet, get a new ID.
      if (-1 == pub_id_for_category)
      {
        // No member has been published yet, so the group takes a new ID from the counter.
        pub_id_for_category = getNextPublishId(_appContext);
      }

      // Assign the publish ID to all category members and cache them.
      for (Notification n : _same_category_notifications)
      {
        n.setPublishId(pub_id_for_category);
        // Each member is written back to the cache with the shared ID.
        cacheNotification(_appContext, n);
      }
    }
  }
}; // end class NotificationPublisher.
