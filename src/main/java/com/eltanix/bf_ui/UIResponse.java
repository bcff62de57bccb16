package com.eltanix.bf_ui;

import com.eltanix.bf_core.error.PlatformError;

/**
 * Response codes for UI interactions.
 */

public class UIResponse
{
    /**
     * Invalid data was provided to the system.
     */
    public static final int INVALID_PARAMETER = 4;

    /**
     * User canceled
     */
    public static final int CANCELED = 2;

    /**
     * Request already in flight.
     */
    public static final int REQUEST_IN_FLIGHT = 1;

    /**
     * An internal error happened.
     */
    public static final int INTERNAL_ERROR = 3;

    /**
     * Internal helper to create and return a platform error with the desired response code and description.
     *
     * @param responseCode The response code of the error.
     * @param description  The human readable explanation of the error.
     * @return The error.
     */
    public static PlatformError createError(int responseCode, String description)
    {
        return new PlatformError("", description, responseCode);
    }
}
