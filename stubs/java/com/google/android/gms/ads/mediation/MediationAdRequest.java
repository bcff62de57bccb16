// Stand-in for Google Mobile Ads' MediationAdRequest (the SDK is not served): no member is used.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
