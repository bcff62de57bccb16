/*
 * Value object holding an error's domain, message and numeric code that can be passed between
 * Android components as a Parcelable. writeToParcel and the private Parcel constructor must handle
 * the three fields in the same order (domain, message, code), because a Parcel stores no field
 * names. The framework rebuilds instances through CREATOR.
 */
package com.eltanix.bf_core.error;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltanix.bf_core.debug.BFSDebug;

public class PlatformError implements Parcelable
{
    private String  m_domain;
    private String  m_errorMessage;
    private int     m_errorCode;

    public int getCode()
    {
        return m_errorCode;
    }

    public String getDomain()
    {
        return m_domain;
    }

    public String getMessage()
    {
        return m_errorMessage;
    }

    public void printError()
    {
        BFSDebug.e(this.toString());
    }

    @Override
    public String toString()
    {
        // For example, domain "net", code 404 and message "missing" format as net(code:404) -
        // missing; a null domain or message prints as the text null.
        return String.format("%s(code:%s) - %s", getDomain(), getCode(), getMessage());
    }

    @Override
    public int describeContents()
    {
        // Zero declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(m_domain);
        dest.writeString(m_errorMessage);
        dest.writeInt(m_errorCode);
    }

    private PlatformError(Parcel in)
    {
        m_domain = in.readString();
        m_errorMessage = in.readString();
        m_errorCode = in.readInt();
    }

    public static final Parcelable.Creator<PlatformError> CREATOR = new Parcelable.Creator<PlatformError>()
    {
        public PlatformError createFromParcel(Parcel in)
        {
            return new PlatformError(in);
        }

        public PlatformError[] newArray(int size)
        {
            return new PlatformError[size];
        }
    };

    public PlatformError(String domain, String errorMessage, int errorCode)
    {
        m_domain = domain;
        m_errorMessage = errorMessage;
        m_errorCode = errorCode;
    }
}
