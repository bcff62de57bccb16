// Stand-in for App Center's AppCenterConsumer (not served).
package com.microsoft.appcenter.utils.async;

public interface AppCenterConsumer<T> {
  void accept(T value);
}
