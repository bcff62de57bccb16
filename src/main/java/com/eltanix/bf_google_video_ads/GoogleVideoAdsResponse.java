/*
 * Turns the Google Video Ads error codes into PlatformError objects under the domain
 * "GoogleVideoAds". The code itself indexes the message table, and an optional detail text is
 * appended after a colon.
 */
package com.eltanix.bf_google_video_ads;

import com.eltanix.bf_core.error.PlatformError;

/**
 * Error codes and messages reported by the Google Video Ads service.
 */
public class GoogleVideoAdsResponse 
{
    /**
     * Codes run from 0 to 7 and are used directly as indexes into m_platformErrorMessages.
     */
    public final static int REQUEST_IN_FLIGHT = 0;
    public final static int USER_CANCELED = 1;
    public final static int AD_NOT_AVAILABLE = 2;
    public final static int AD_ID_MISMATCH = 3;
    public final static int PRELOAD_CANCELED = 4;
    public final static int USAGE_ERROR = 5;
    public final static int INTERNAL_ERROR = 6;
    public final static int PLATFORM_ERROR = 7;
    
    /**
     * String.split drops the trailing empty piece left by the final "/", which leaves eight
     * messages, one for each code from 0 to 7.
     */
    private static final String[] m_platformErrorMessages =
        ( // NOTE: These must be in the same order as the above enumeration!
                "Request In Flight/"
               +"User Canceled/"
               +"Ad Not Available/"
               +"Ad Id Mismatch/"
               +"Preload Canceled/"
               +"Usage Error/"
               +"Internal Error/"
               +"Platform Error/"
        ).split( "/" );
    
    public static PlatformError createPlatformError( int error )
    {
        // A code outside 0 to 7 throws ArrayIndexOutOfBoundsException.
        return new PlatformError( "GoogleVideoAds", m_platformErrorMessages[error], error );
    }
    
    public static PlatformError createPlatformError( int error, String msg )
    {
        // Example: createPlatformError(AD_NOT_AVAILABLE, "x") gives the message "Ad Not Available:
        // x" with code 2.
        return new PlatformError( "GoogleVideoAds", m_platformErrorMessages[error] + ": " + msg, error );
    }
}
