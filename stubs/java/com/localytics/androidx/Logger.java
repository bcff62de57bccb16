// Stand-in for Localytics' Logger (the Localytics SDK is not served): writes to Android's log.
package com.localytics.androidx;

import android.util.Log;

public class Logger {
  public static Logger get(AppConfig config) {
    return new Logger();
  }

  public void log(LogHelper.LogLevel level, String message) {
    Log.println(level == LogHelper.LogLevel.ERROR ? Log.ERROR : Log.INFO, "Localytics", message);
  }

  public void logThrowable(LogHelper.LogLevel level, String message, Throwable throwable) {
    log(level, message + "\n" + Log.getStackTraceString(throwable));
  }
}
