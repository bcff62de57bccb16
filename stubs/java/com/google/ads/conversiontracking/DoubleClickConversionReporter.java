// Stand-in for Google's DoubleClickConversionReporter (conversion tracking is not served): keeps the
// conversions it is given in memory, reported or not.
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class DoubleClickConversionReporter {
    private static final List<String> REPORTED = new ArrayList<>();

    private DoubleClickConversionReporter() {}

    public static synchronized void reportWithConversionId(Context context, String conversionId, String label,
                                                           String value, boolean isRepeatable) {
        if (isRepeatable || !REPORTED.contains(conversionId)) {
            REPORTED.add(conversionId);
        }
    }

    /** The conversion ids reported so far (stand-in only, for tests). */
    public static synchronized List<String> reported() {
        return new ArrayList<>(REPORTED);
    }
}
