// Stand-in for Google's DoubleClickConversionReporter (conversion tracking is not served): keeps the
// conversions it is given, and the install referrer that its InstallReceiver hands on, in memory.
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class DoubleClickConversionReporter {
    private static final List<String> REPORTED = new ArrayList<>();
    private static String installReferrer;

    private DoubleClickConversionReporter() {}

    public static synchronized void reportWithConversionId(Context context, String conversionId, String label,
                                                           String value, boolean isRepeatable) {
        if (isRepeatable || !REPORTED.contains(conversionId)) {
            REPORTED.add(conversionId);
        }
    }

    static synchronized void setInstallReferrer(String referrer) {
        installReferrer = referrer;
    }

    /** The install referrer kept (stand-in only, for tests). */
    public static synchronized String installReferrer() {
        return installReferrer;
    }

    /** The conversion ids reported so far (stand-in only, for tests). */
    public static synchronized List<String> reported() {
        return new ArrayList<>(REPORTED);
    }
}
