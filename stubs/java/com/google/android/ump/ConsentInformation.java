// Stand-in for Google's User Messaging Platform ConsentInformation (UMP is not served): no network; an update
// succeeds on the main thread when given an activity, and fails with an internal error without one.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {
    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    static final int INTERNAL_ERROR = 1;

    private final Handler main = new Handler(Looper.getMainLooper());
    private ConsentRequestParameters params;

    ConsentInformation() {}

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        this.params = params;
        if (activity == null) {
            main.post(() -> onFailure.onConsentInfoUpdateFailure(new FormError(INTERNAL_ERROR, "No activity to request consent for.")));
        } else {
            main.post(onSuccess::onConsentInfoUpdateSuccess);
        }
    }
}
