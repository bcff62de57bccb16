/*
 * Turns the error codes used by the ads wrapper into PlatformError objects in the "IronSourceAds"
 * domain, using each code as an index into a message table.
 */
package com.eltanix.bf_ironsource_ads;

import com.eltanix.bf_core.error.PlatformError;

public class IronSourceAdsResponse
{
	/**
	 * Each constant is an index into m_platformErrorMessages, so the values must stay 0 to 6 in
	 * this order.
	 */
	public static final int USER_CANCELED 			= 0;                                                                                                                                           
	public static final int REQUEST_IN_FLIGHT 		= 1;                                                                                                                                           
	public static final int AD_NOT_AVAILABLE 		= 2;                                                                                                                                           
	public static final int AD_ID_MISMATCH 			= 3;                                                                                                                                           
	public static final int USAGE_ERROR 			= 4;
	public static final int INTERNAL_ERROR 			= 5;                                                                                                                                           
	public static final int PLATFORM_ERROR 			= 6;                                                                                                                                           

	public static PlatformError createPlatformError( int errorCode )
	{
		return new PlatformError( "IronSourceAds", m_platformErrorMessages[ errorCode ], errorCode );
	}
	
	/**
	 * The suffix follows a colon; for example, code 2 with suffix "timeout" gives "Ad Not
	 * Available: timeout".
	 */
	public static PlatformError createPlatformError( int errorCode, String suffix )
	{
		return new PlatformError( "IronSourceAds", m_platformErrorMessages[ errorCode ] + ": " + suffix, errorCode );
	}
	
	/**
	 * split drops the trailing empty string after the last slash, which leaves seven messages; any
	 * code outside 0 to 6 throws ArrayIndexOutOfBoundsException in either factory.
	 */
	private static final String[]  m_platformErrorMessages = "User Canceled/Request In Flight/Ad Not Available/Ad Id Mismatch/Usage Error/Internal Error/Platform Error/".split( "/" );
}
