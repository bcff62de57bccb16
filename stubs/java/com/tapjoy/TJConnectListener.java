// Stand-in for Tapjoy's TJConnectListener (not served): a class whose callbacks do nothing unless overridden.
package com.tapjoy;

public abstract class TJConnectListener {
  public void onConnectSuccess() {}

  public void onConnectFailure(int code, String message) {}

  public void onConnectWarning(int code, String message) {}
}
