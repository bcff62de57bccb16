/*
 * Builds notification PlatformError objects from integer codes, pairing each code with its message
 * text and the fixed "notification" source.
 */
package com.eltanix.bf_notification;

import com.eltanix.bf_core.error.PlatformError;

public class NotificationResponse 
{
  // Error codes start at 1, so index 0 holds an empty placeholder.
  private static final String[] m_errorMessages = "/Request In Flight/Token Refresh Failed/Invalid Channel Id/Internal Error/Platform Error/".split("/");
  
  /**
   * Each code is also an index into m_errorMessages, so valid codes run from 1 to 5; other values
   * throw ArrayIndexOutOfBoundsException in both factories.
   */
  public static final int REQUEST_IN_FLIGHT   = 1; 
  public static final int TOKEN_REFRESH_FAILED = 2;
  public static final int INVALID_CHANNEL_ID  = 3;
  public static final int INTERNAL_ERROR      = 4;
  public static final int PLATFORM_ERROR      = 5;
  
  public static PlatformError createPlatformError(int errorCode)
  {
    return new PlatformError("notification", m_errorMessages[errorCode], errorCode);
  }

  /**
   * Appends caller detail after the base message, e.g. code 3 with "abc" gives "Invalid Channel
   * Id: abc".
   */
  public static PlatformError createPlatformError(int errorCode, String additionalMessage)
  {
    StringBuilder sb = new StringBuilder();
    sb.append(m_errorMessages[errorCode]);
    sb.append(": ");
    sb.append(additionalMessage);
    
    return new PlatformError("notification", sb.toString(), errorCode);
  } 
}
