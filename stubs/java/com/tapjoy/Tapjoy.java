// Stand-in for Tapjoy's SDK entry (com.tapjoy:tapjoy-android-sdk 13.x, not served). Connecting succeeds when an
// app key is given (answering on the main thread); the user's currency balance is kept in memory, earned through
// placements and spent on request.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.Hashtable;

public class Tapjoy {
  static final Handler main = new Handler(Looper.getMainLooper());
  private static final TJPrivacyPolicy privacyPolicy = new TJPrivacyPolicy();
  private static boolean connected;
  private static String userId;
  private static int balance;

  public static TJPrivacyPolicy getPrivacyPolicy() { return privacyPolicy; }

  /**
   * Succeeds for any non-empty key with no network contact, unlike Tapjoy, which connects to its
   * servers; only the user-ID flag is read.
   */
  public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, TJConnectListener listener) {
    main.post(() -> {
      if (sdkKey == null || sdkKey.isEmpty()) {
        listener.onConnectFailure(1, "No SDK key");
        return;
      }
      connected = true;
      Object flagUserId = flags == null ? null : flags.get("TJC_OPTION_USER_ID");
      if (flagUserId != null) userId = flagUserId.toString();
      listener.onConnectSuccess();
    });
  }

  public static boolean isConnected() { return connected; }

  public static void setUserID(String id, TJSetUserIDListener listener) {
    userId = id;
    if (listener != null) main.post(listener::onSetUserIDSuccess);
  }

  public static String getUserID() { return userId; }

  public static TJPlacement getPlacement(String name, TJPlacementListener listener) { return new TJPlacement(name, listener); }

  static synchronized void earn(int amount) { balance += amount; }

  /**
   * Answers from memory with the fixed name "Coins", whereas Tapjoy fetches the balance from its
   * servers.
   */
  public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
    main.post(() -> {
      if (connected) listener.onGetCurrencyBalanceResponse("Coins", balance);
      else listener.onGetCurrencyBalanceResponseFailure("Tapjoy is not connected");
    });
  }

  public static void spendCurrency(int amount, TJSpendCurrencyListener listener) {
    main.post(() -> {
      synchronized (Tapjoy.class) {
        if (!connected || amount > balance) {
          listener.onSpendCurrencyResponseFailure("Balance too low");
          return;
        }
        balance -= amount;
      }
      listener.onSpendCurrencyResponse("Coins", balance);
    });
  }
}
