// Stand-in for Localytics' LogHelper (the Localytics SDK is not served): its log levels.
package com.localytics.androidx;

public class LogHelper {
  public enum LogLevel { INFO, ERROR }
}
