/*
 * Turns numeric Google sign-in error codes into PlatformError objects tagged "google_signin",
 * looking up each message by its code.
 */
package com.eltanix.bf_google_signin;

import com.eltanix.bf_core.error.PlatformError;

public class GoogleSignInResponse {
    public static final int CANCELLED = 0;
    public static final int REQUEST_IN_FLIGHT = 1;
    public static final int INTERNAL_ERROR = 2;
    public static final int PLATFORM_ERROR = 3;
    private static final String errorString = "Cancelled/Request in Flight/Internal Error/Platform Error/";
    /**
     * The trailing empty piece is dropped, leaving four messages for codes 0 to 3; any other code
     * throws ArrayIndexOutOfBoundsException in both factory methods.
     */
    private static final String[] m_errorMessages = errorString.split("/");

    public static PlatformError createPlatformError(int i_errorCode) {
        return new PlatformError("google_signin", m_errorMessages[i_errorCode], i_errorCode);
    }

    public static PlatformError createPlatformError(int i_errorCode, String i_message) {
        return new PlatformError("google_signin", m_errorMessages[i_errorCode] + ": " + i_message, i_errorCode);
    }
}
