// Stand-in for Play Billing's AcknowledgePurchaseResponseListener: answers an acknowledgement.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
  void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
