/*
 * Asks the User Messaging Platform to refresh consent status, tagging the request by the caller's
 * under-age flag, then shows the consent form if one is required. Each outcome goes to native code
 * through the static service pointer. setNativeServicePtr should run first, because the callbacks
 * read the pointer when they fire.
 */
package com.eltanix.bf_admob_consent_management;

import android.app.Activity;
import android.util.Log;

import com.eltanix.bf_core.application.ApplicationContext;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

public class AdmobConsentManagement
{
	private final static String TAG = "DV_Admob_Consent";
	
	/**
	 * Read by the callbacks when they fire, so the value current at that time is used.
	 */
	private static long m_nativeServicePtr;

	public static void requestConsentInformation(boolean tagForUnderAgeOfConsent)
	{
		ConsentRequestParameters params = new ConsentRequestParameters.Builder()
				.setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent)
				.build();

		// The main activity must already be registered with ApplicationContext; it is used both
		// for the consent lookup and to show the form.
		Activity activity = ApplicationContext.getMainActivityInstance();
		ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);


		// On success, the form step runs and ends in exactly one native callback:
		// nativeShowCallback when its error is null (including when no form was needed), otherwise
		// nativeErrorCallback. A failed update skips the form and reports nativeErrorCallback
		// directly.
		consentInformation.requestConsentInfoUpdate(
				activity,
				params,
				() -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
						activity,
						loadAndShowError ->
								{
									if (loadAndShowError != null)
									{
										Log.w(TAG, String.format("Load and show consent form error %s: %s", loadAndShowError.getErrorCode(), loadAndShowError.getMessage()));
										nativeErrorCallback(m_nativeServicePtr, loadAndShowError.getErrorCode(), loadAndShowError.getMessage());
									}
									else
									{
										Log.d(TAG, "[CMP] Finished successfully");
										nativeShowCallback(m_nativeServicePtr);
									}
								}
				),
				requestConsentError ->
						{
							Log.w(TAG, String.format("RequestConsentError %s: %s", requestConsentError.getErrorCode(), requestConsentError.getMessage()));
							nativeErrorCallback(m_nativeServicePtr, requestConsentError.getErrorCode(), requestConsentError.getMessage());
						});
	}

	public static void setNativeServicePtr(final long nativeServicePtr)
	{
		m_nativeServicePtr = nativeServicePtr;
	}

	private static native void nativeShowCallback(final long nativeServicePtr);
	private static native void nativeErrorCallback(final long nativeServicePtr, int errorCode, String errorMessage);
}
