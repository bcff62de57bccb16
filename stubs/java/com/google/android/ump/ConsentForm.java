// Stand-in for Google's User Messaging Platform ConsentForm (UMP is not served): its dismissal callback.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
