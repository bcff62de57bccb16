// Stand-in for Tapjoy's TJActionRequest (not served): a request placement content makes of the app.
package com.tapjoy;

public interface TJActionRequest {
  void completed();

  void cancelled();
}
