/*
 * Holds one person's name, id, first name and last name, read from a JSON object, and builds
 * picture URLs for that id on the graph.facebook.com host. The constructor fills every field once,
 * and the getters only return them.
 */
package com.eltanix.bf_facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class Person
{
    public static final String nameKey = "name";
    public static final String firstNameKey = "first_name";
    public static final String lastNameKey = "last_name";
    public static final String personIdKey = "id";

    public enum BFSPhotoSize
    {
        SmallPhoto,
        SquarePhoto,
        NormalPhoto,
        LargePhoto,
    }

    /**
     * Throws JSONException if name or id is missing, or if first_name is present without
     * last_name.
     */
    public Person(JSONObject jsonData) throws JSONException
    {
        m_name = jsonData.getString(nameKey);

        m_id = jsonData.getString(personIdKey);

        // without a first name field, derive first and last name from the full name
        if(!jsonData.has(firstNameKey))
        {
            // Only the first two space-separated tokens are used: "Sam Lee Park" gives first name
            // "Sam" and last name "Lee". A name made only of spaces splits to an empty array,
            // which leaves both names empty.
            String[] nameComponents = jsonData.getString(nameKey).split(" ");
            if(nameComponents.length > 0)
            {
                m_firstName = nameComponents[0];
            }
            else
            {
                m_firstName = "";
            }

            if(nameComponents.length > 1)
            {
                m_lastName = nameComponents[1];
            }
            else
            {
                m_lastName = "";
            }
        }

        else
        {
            m_firstName = jsonData.getString(firstNameKey);

            m_lastName = jsonData.getString(lastNameKey);
        }

    }

    public String getFirstName()
    {
        return m_firstName;
    }

    public String getId()
    {
        return m_id;
    }

    public String getLastName()
    {
        return m_lastName;
    }

    public String getName()
    {
        return m_name;
    }

    public String getPhotoURL(BFSPhotoSize size)
    {
        String sizeString = "normal";
        switch(size)
        {
            case SmallPhoto: sizeString = "small"; break;
            case SquarePhoto: sizeString = "square"; break;
            case NormalPhoto: sizeString = "normal"; break;
            case LargePhoto: sizeString = "Large"; break;
        }

        return "https://graph.facebook.com/" + m_id + "/picture?type=" + sizeString;
    }

    public String getPhotoURL(int width, int height)
    {
        // Width and height go into the query unchecked, so any int, including zero or a negative
        // value, is passed through as it is.
        return "https://graph.facebook.com/" + m_id + "/picture?width=" + width + "&height=" + height;
    }
 
    protected String m_name;
    protected String m_id;
    protected String m_firstName;
    protected String m_lastName;
 
}
