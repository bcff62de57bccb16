/*
 * Describes a local or remote notification and converts it to and from a JSON string whose keys
 * are the field names. fromJSONString and fromLocalNotification both start from the private
 * no-argument constructor's defaults (type NONE, empty strings, zero expiration) and overwrite
 * fields. toJSONString writes every field, including the publish id. The publish id stays
 * INVALID_PUBLISH_ID until setPublishId records one, and hasBeenPublished tests exactly that.
 */
package com.eltanix.bf_notification;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification
{
    public Notification(Type notificationType, String notificationIdentifier, String message, String soundResourceFileName, String launchUrl, String category, String channelId, long expiration)
    {
        m_type = notificationType;
        m_message = message;
        m_soundResourceFileName = soundResourceFileName;
        m_identifier = notificationIdentifier;
        m_expiration = expiration;
        m_channelId = channelId;
        m_category = category;
        m_launchUrl = launchUrl;
    }

    /**
     * The type, category, message, identifier and expiration keys are required, and a missing or
     * mistyped one throws JSONException. An unknown type name makes valueOf throw
     * IllegalArgumentException. Either way the error is printed and null is returned.
     */
    public static Notification fromJSONString(String notificationData)
    {
        try
        {
            Notification notification = new Notification();
            JSONObject obj = new JSONObject(notificationData);

            notification.m_type = Type.valueOf(obj.getString(m_typeKey));
            notification.m_category = obj.getString(m_categoryKey);
            // The channel is optional and defaults to an empty string, so JSON written without a
            // channel still loads.
            notification.m_channelId = obj.optString(m_channelIdKey, "");

            notification.m_message = obj.getString(m_messageKey);
            notification.m_identifier = obj.getString(m_identifierKey);
            // Sound and launch URL keep their empty-string defaults when their keys are absent.
            if (obj.has(m_soundResourceFileNameKey)) {
                notification.m_soundResourceFileName = obj.getString(m_soundResourceFileNameKey);
            }
            if (obj.has(m_launchUrlKey)) {
                notification.m_launchUrl = obj.getString(m_launchUrlKey);
            }
            notification.m_expiration = obj.getLong(m_expirationKey);
            // optInt gives 0 when the key is missing or not numeric, and 0 is then treated as "not
            // set". For example, {"m_firedNotificationId":7} with no m_publishId yields 7. With
            // neither key the id is 0, not INVALID_PUBLISH_ID.
            notification.m_publishId = obj.optInt(m_publishIdKey);

            //If the publishId wasn't set, try to load the firedNotificationId.
            if(0 == notification.m_publishId)
            {
                notification.m_publishId = obj.optInt(m_firedNotificationIdKey);
            }

            return notification;
        }
        catch (JSONException ex)
        {
            NotificationResponse.createPlatformError(NotificationResponse.INTERNAL_ERROR, ex.toString()).printError();
        }
        catch (IllegalArgumentException ex)
        {
            NotificationResponse.createPlatformError(NotificationResponse.INTERNAL_ERROR, ex.toString()).printError();
        }

        return null;
    }

    /**
     * Sound, launch URL and channel stay empty, and the parameters are not carried over. A fired
     * id of -1 becomes an unpublished notification.
     */
    public static Notification fromLocalNotification(LocalNotification localNotification)
    {
        Notification notification = new Notification();
        notification.m_type = Type.LOCAL;
        notification.m_category = localNotification.getCategory();
        notification.m_message = localNotification.getMessage();
        notification.m_identifier = localNotification.getIdentifier();
        notification.m_expiration = localNotification.getExpiration();
        notification.m_publishId = localNotification.getFiredNotificationId();
        return notification;
    }

    public String getCategory()
    {
        return m_category;
    }

    public String getChannelId()
    {
        return m_channelId;
    }

    public long getExpiration()
    {
        return m_expiration;
    }

    public String getIdentifier()
    {
        return m_identifier;
    }

    public String getLaunchUrl()
    {
        return m_launchUrl;
    }

    public String getMessage()
    {
        return m_message;
    }

    public int getPublishId()
    {
        return m_publishId;
    }

    public String getSoundResourceFileName()
    {
        return m_soundResourceFileName;
    }

    public String getType()
    {
        // Returns the enum constant name, which is the same text toJSONString writes and
        // Type.valueOf parses back.
        return m_type.toString();
    }

    public Type getTypeEnum()
    {
        return m_type;
    }

    public boolean hasBeenPublished()
    {
        // Returns true for any id other than -1, including 0.
        return INVALID_PUBLISH_ID != m_publishId;
    }

    public void setPublishId(int publishId)
    {
        m_publishId = publishId;
    }

    /**
     * Returns null when JSONObject.put throws; otherwise it returns the object's compact string
     * form.
     */
    public String toJSONString()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put(m_typeKey, m_type.toString());
            jsonObject.put(m_categoryKey, m_category);
            jsonObject.put(m_messageKey, m_message);
            jsonObject.put(m_soundResourceFileNameKey, m_soundResourceFileName);
            jsonObject.put(m_identifierKey, m_identifier);
            jsonObject.put(m_channelIdKey, m_channelId);
            jsonObject.put(m_launchUrlKey, m_launchUrl);
            jsonObject.put(m_expirationKey, m_expiration);
            jsonObject.put(m_publishIdKey, m_publishId);
        }
        catch(JSONException ex)
        {
            NotificationResponse.createPlatformError(NotificationResponse.INTERNAL_ERROR, ex.toString());
            return null;
        }

        return jsonObject.toString();
    }

    /**
     **Private Ctor called by fromJSONString which populates the fields
     */
    private Notification()
    {
        // Every field gets a non-null default, so the factory methods only need to overwrite the
        // fields they know.
        this(Type.NONE, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, 0);
    }

    public enum Type
    {
        NONE,
        LOCAL,
        REMOTE,
    }

    private Type m_type;
    protected String m_channelId = EMPTY_STRING;
    private String m_category = EMPTY_STRING;
    private String m_message = EMPTY_STRING;
    private String m_soundResourceFileName = EMPTY_STRING;
    private String m_launchUrl = EMPTY_STRING;
    private String m_identifier = EMPTY_STRING;
    private long m_expiration = 0;
    /**
     * The publish id starts at INVALID_PUBLISH_ID because the public constructor never sets it.
     */
    private int m_publishId = INVALID_PUBLISH_ID;

    /**
     * These keys define the stored JSON format. Renaming any of them stops previously saved
     * notifications from loading.
     */
    private static final String m_typeKey = "m_type";
    private static final String m_categoryKey = "m_category";
    private static final String m_messageKey = "m_message";
    private static final String m_soundResourceFileNameKey = "m_soundResourceFileName";
    private static final String m_identifierKey = "m_identifier";
    private static final String m_channelIdKey = "m_channelId";
    private static final String m_launchUrlKey = "m_launchUrl";
    private static final String m_expirationKey = "m_expiration";
    private static final String m_publishIdKey = "m_publishId";
    /**
     * This key is only read, as a fallback in fromJSONString, and is never written.
     */
    private static final String m_firedNotificationIdKey = "m_firedNotificationId";

    public static final int INVALID_PUBLISH_ID = -1;

    private static final String EMPTY_STRING = "";
}
