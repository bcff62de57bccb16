/*
 * Serializable value holder for one scheduled local notification, holding its identifier,
 * category, message, format parameters, expiration time and the id assigned once it fires.
 * Notification.fromLocalNotification turns it into a Notification and carries the fired id over as
 * the publish id.
 */
package com.eltanix.bf_notification;

import java.io.Serializable;

@Deprecated
public class LocalNotification implements Serializable
{
    private static final long serialVersionUID = 6310941860069301963L;

    /**
     **Ctor
     **
     **  @param identifier - the unique identifier used for localization
     **  @param category - the category of the notification
     **  @param message - the message to display in the notification
     **  @param parameters - an array of string parameters that are inserted into %1$s or %2 etc. contained in the notification message
     **  @param expiration - time when the notification will expire
     **/
    public LocalNotification(String identifier, String category, String message, String[] parameters, long expiration)
    {
        m_message = message;
        m_identifier = identifier;
        m_expiration = expiration;
        m_category = category;

        // The array is copied, so later changes to the caller's array do not reach the stored
        // copy. A null argument leaves m_parameters null.
        if (parameters != null)
        {
            m_parameters = new String[parameters.length];
            System.arraycopy(parameters, 0, m_parameters, 0, parameters.length);
        }

        // Not yet fired
        m_firedNotificationId = -1;
    }

    public String getCategory()
    {
        return m_category;
    }

    public long getExpiration()
    {
        return m_expiration;
    }

    /**
     * A value of -1 means the notification has not fired. This equals
     * Notification.INVALID_PUBLISH_ID, so a converted notification reports hasBeenPublished() as
     * false.
     */
    public int getFiredNotificationId()
    {
        return m_firedNotificationId;
    }

    public String getIdentifier()
    {
        return m_identifier;
    }

    public String getMessage()
    {
        return m_message;
    }

    /**
     * Returns the stored array itself, or null if none was given.
     */
    public String[] getParameters()
    {
        return m_parameters;
    }

    public void setFiredNotificationId(int firedNotificationId)
    {
        m_firedNotificationId = firedNotificationId;
    }

    private String m_category;
    private long m_expiration;
    private int m_firedNotificationId = -1;
    private String m_identifier;
    private String m_message;
    private String[] m_parameters = null;
}
