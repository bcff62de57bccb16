/*
 * Builds information-domain PlatformError objects, turning an integer code into its fixed message.
 */
package com.eltanix.bf_core.information;

import com.eltanix.bf_core.error.PlatformError;

public class InformationResponse {

	public static final int REQUEST_IN_FLIGHT = 0;
	public static final int UNAVAILABLE = 1;
	public static final int PLATFORM_ERROR = 2;

	

		/**
		 * Codes index this slash-split list in order, so each constant must match its message
		 * position; other codes throw ArrayIndexOutOfBoundsException.
		 */
		private static final String m_messages[] = ("" +
        "A request is in flight" + "/" +
		"Unavailable" + "/" +
        "Plattform Error")
	.split("/");

	public static PlatformError createError(int code) {
		return new PlatformError("information", InformationResponse.m_messages[code], code);
	}

	public static PlatformError createError(int code, String reason) {
		// For example, code 1 with "timeout" gives "Unavailable - timeout".
		return new PlatformError("information", InformationResponse.m_messages[code] + " - " + reason, code);
	}
}
