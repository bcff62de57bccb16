// Stand-in for Tapjoy's TJSetUserIDListener (not served).
package com.tapjoy;

public interface TJSetUserIDListener {
  void onSetUserIDSuccess();

  void onSetUserIDFailure(String error);
}
