/*
 * Turns numeric Facebook error codes into PlatformError objects tagged "facebook", pairing each
 * code with a readable message looked up by index.
 */
package com.eltanix.bf_facebook;

import com.eltanix.bf_core.error.PlatformError;

public class FacebookResponse {
	public static final int NOT_LOGGED_IN = 0;
	public static final int PERMISSION_DENIED = 1;
	public static final int CANCELED = 2;
	public static final int REQUEST_IN_FLIGHT = 3;
	public static final int NOT_SUPPORTED = 4;
	public static final int NO_NETWORK_CONNECTION = 5;
 	public static final int INTERNAL_ERROR = 6;
	public static final int PLATFORM_ERROR = 7;
	private static final String errorString = "Not Logged In/Permission Denied/Cancelled/Request In Flight/Not Supported/No Network Connection/Internal Error/Platform Error/";
	/**
	 * String.split drops the trailing empty piece, so this holds eight messages whose positions
	 * match codes 0 to 7; a new code needs its message at the same position.
	 */
	private static final String[] m_errorMessages = errorString.split("/");

	public static PlatformError createPlatformError(int i_errorCode) {
		// A code outside 0 to 7 throws ArrayIndexOutOfBoundsException.
		return new PlatformError("facebook", m_errorMessages[i_errorCode], i_errorCode);
	}

	public static PlatformError createPlatformError(int i_errorCode, String i_message) {
		// Code 1 with "email" yields "Permission Denied: email".
		return new PlatformError("facebook", m_errorMessages[i_errorCode] + ": " + i_message, i_errorCode);
	}
}
