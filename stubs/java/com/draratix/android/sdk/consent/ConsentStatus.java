// Stand-in for the DraraTix network SDK's ConsentStatus (the SDK is not served).
package com.draratix.android.sdk.consent;

public enum ConsentStatus {
    CONSENT_STATUS_UNKNOWN,
    CONSENT_GIVEN,
    CONSENT_DECLINED
}
