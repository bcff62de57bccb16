// Stand-in for Google Mobile Ads' OnContextChangedListener (the SDK is not served).
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface OnContextChangedListener {
    void onContextChanged(Context context);
}
