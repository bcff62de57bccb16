/*
 * Reports a conversion id to Google's DoubleClick conversion reporter, using the main application
 * instance as context.
 */
package com.eltanix.bf_google_conversion_tracking;

import android.app.Application;

import com.eltanix.bf_core.application.ApplicationContext;
import com.google.ads.conversiontracking.DoubleClickConversionReporter;

class ConversionTracking {
	static void trackConversion(String i_conversionId) {
		Application app = ApplicationContext.getMainApplicationInstance();
		// With no main application yet, the report is dropped silently.
		if(null == app) {
			return;
		}

		DoubleClickConversionReporter.reportWithConversionId(app, i_conversionId , null, null, false);
	}

}
