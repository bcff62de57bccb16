// Stand-in for the Play Store's Market billing v2 service (the binder an app binds with
// "com.android.vending.billing.MarketBillingService.BIND"; the store is not rebuilt). It answers each request at
// once with a request id and then, as the store does, by broadcasts to the asking package: RESPONSE_CODE, and
// PURCHASE_STATE_CHANGED (signed data JSON, no signature) for purchase information and restores. Every purchase
// ends unpaid (user cancelled), so nothing is owned; only a test's subclass may answer paid(...) true, and then the
// purchase is announced by IN_APP_NOTIFY and kept as an order.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketBillingService extends IMarketBillingService.Stub {
  private static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1, RESULT_DEVELOPER_ERROR = 5;

  private final Context context;
  private final List<JSONObject> orders = new ArrayList<>();
  private long lastRequestId = 0;

  public MarketBillingService(Context context) { this.context = context; }

  /** Whether the purchase of this item is paid: never here. */
  protected boolean paid(String itemId) { return false; }

  @Override public synchronized Bundle sendBillingRequest(Bundle request) {
    String method = request.getString("BILLING_REQUEST"), pkg = request.getString("PACKAGE_NAME");
    long requestId = ++lastRequestId;
    int code = RESULT_OK;
    try {
      if ("REQUEST_PURCHASE".equals(method)) {
        String item = request.getString("ITEM_ID");
        boolean paid = paid(item);
        if (paid) {
          String notificationId = "notify-" + requestId;
          orders.add(new JSONObject().put("notificationId", notificationId).put("orderId", "order-" + requestId)
              .put("packageName", pkg).put("productId", item).put("purchaseTime", System.currentTimeMillis())
              .put("purchaseState", 0).put("developerPayload", request.getString("DEVELOPER_PAYLOAD", "")));
          broadcast(pkg, new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", notificationId));
        }
        respond(pkg, requestId, paid ? RESULT_OK : RESULT_USER_CANCELED);
      } else if ("GET_PURCHASE_INFORMATION".equals(method) || "RESTORE_TRANSACTIONS".equals(method)) {
        List<String> ids = Arrays.asList(request.getStringArray("NOTIFY_IDS") != null ? request.getStringArray("NOTIFY_IDS") : new String[0]);
        JSONArray found = new JSONArray();
        for (JSONObject order : orders)
          if ("RESTORE_TRANSACTIONS".equals(method) || ids.contains(order.getString("notificationId"))) found.put(order);
        JSONObject data = new JSONObject().put("nonce", request.getLong("NONCE")).put("orders", found);
        broadcast(pkg, new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
            .putExtra("inapp_signed_data", data.toString()).putExtra("inapp_signature", ""));
        respond(pkg, requestId, RESULT_OK);
      } else if (!"CHECK_BILLING_SUPPORTED".equals(method) && !"CONFIRM_NOTIFICATIONS".equals(method)) {
        code = RESULT_DEVELOPER_ERROR;
      }
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    Bundle response = new Bundle();
    response.putInt("RESPONSE_CODE", code);
    response.putLong("REQUEST_ID", requestId);
    return response;
  }

  private void respond(String pkg, long requestId, int code) {
    broadcast(pkg, new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", requestId).putExtra("response_code", code));
  }

  private void broadcast(String pkg, Intent intent) {
    context.sendBroadcast(intent.setPackage(pkg));
  }
}
