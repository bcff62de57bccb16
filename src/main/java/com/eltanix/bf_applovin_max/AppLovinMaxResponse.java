/*
 * Turns MAX errors and the class's own result codes into PlatformError values in the "AppLovinMax"
 * domain. Each message is looked up by using the code as an index into a fixed name table.
 */
package com.eltanix.bf_applovin_max;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxError;
import com.eltanix.bf_core.error.PlatformError;

public class AppLovinMaxResponse
{
	public static final int USER_CANCELED = 0;
	public static final int REQUEST_IN_FLIGHT = 1;
	public static final int AD_NOT_AVAILABLE = 2;
	public static final int AD_ID_MISMATCH = 3;
	public static final int USAGE_ERROR = 4;
	public static final int INTERNAL_ERROR = 5;
	public static final int PLATFORM_ERROR = 6;

	/**
	 * Indexed by the code constants above, 0 to 6, in the same order. The trailing empty piece is
	 * dropped by split, so there are seven entries, and any other code throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final String[] m_platformErrorMessages;

	static
	{
		m_platformErrorMessages = ( "User Canceled/Request In Flight/Ad Not Available/Ad Id Mismatch/Usage Error/Internal Error/Platform Error/" ).split( "/" );
	}

	public static PlatformError createPlatformError( int code )
	{
		return new PlatformError( "AppLovinMax", m_platformErrorMessages[code], code );
	}

	public static PlatformError createPlatformError( int code, String message )
	{
		// For example, code 2 with message "No fill" gives "Ad Not Available: No fill".
		return new PlatformError( "AppLovinMax", m_platformErrorMessages[code] + ": " + message, code );
	}

	// Maps a MAX error code to one of the codes above.
	public static PlatformError createPlatformError( @NonNull MaxError error )
	{
		int internalCode;
		// Listed MAX codes map to internal codes, and any unlisted one falls to USER_CANCELED. The
		// MAX message is always appended; for example, -5603 gives "Ad Id Mismatch: " plus that
		// message.
		switch ( error.getCode() )
		{
		case -5603:
			internalCode = AD_ID_MISMATCH;
			break;
		case -5602:
			internalCode = USAGE_ERROR;
			break;
		case -5001:
			internalCode = AD_NOT_AVAILABLE;
			break;
		case -1009:
			// fallthrough
		case -1001:
			// fallthrough
		case -1000:
			internalCode = PLATFORM_ERROR;
			break;
		case -1:
			// fallthrough
		case 204:
			internalCode = INTERNAL_ERROR;
			break;
		case -24:
			internalCode = AD_NOT_AVAILABLE;
			break;
		case -23:
			internalCode = USAGE_ERROR;
			break;
		default:
			internalCode = USER_CANCELED;
			break;
		}
		return createPlatformError( internalCode, error.getMessage() );
	}
}
