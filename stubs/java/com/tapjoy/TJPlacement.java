// Stand-in for Tapjoy's TJPlacement (not served): content is fetched locally (answering on the main thread);
// showing it reports shown, earns the user 1 unit of currency, then reports dismissed, and the content is used up.
package com.tapjoy;

public class TJPlacement {
  private final String name;
  private final TJPlacementListener listener;
  private boolean contentReady;

  TJPlacement(String name, TJPlacementListener listener) {
    this.name = name;
    this.listener = listener;
  }

  public String getName() { return name; }

  public void requestContent() {
    Tapjoy.main.post(() -> {
      if (!Tapjoy.isConnected()) {
        listener.onRequestFailure(this, new TJError(0, "Tapjoy is not connected"));
        return;
      }
      listener.onRequestSuccess(this);
      contentReady = true;
      listener.onContentReady(this);
    });
  }

  public boolean isContentReady() { return contentReady; }

  public void showContent() {
    if (!contentReady) return;
    contentReady = false;
    listener.onContentShow(this);
    Tapjoy.earn(1);
    listener.onContentDismiss(this);
  }
}
