// Stand-in for Google Mobile Ads' NetworkExtras (the SDK is not served): extras passed to an ad network.
package com.google.android.gms.ads.mediation;

public interface NetworkExtras {
}
