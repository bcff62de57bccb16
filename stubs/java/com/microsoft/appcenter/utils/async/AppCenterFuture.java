// Stand-in for App Center's AppCenterFuture (not served): a result that get() waits for and thenAccept hands on.
package com.microsoft.appcenter.utils.async;

public interface AppCenterFuture<T> {
  T get();

  void thenAccept(AppCenterConsumer<T> consumer);
}
