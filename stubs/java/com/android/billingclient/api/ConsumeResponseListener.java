// Stand-in for Play Billing's ConsumeResponseListener: answers a consumption with the purchase token.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
  void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
