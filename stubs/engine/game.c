/*
 * Stand-in for the native engine library "game" (the real engine is not rebuilt). Every native
 * method of the classes in the build has a function here that records its call, name and
 * arguments, through enginestub.EngineCalls.record; a value-returning one returns the plainest value
 * that lets the Java side go on. The hand-written functions come first; the rest is one recorder per
 * native, one line each.
 */
#include <jni.h>
#include <stdarg.h>
#include <string.h>

static jobject box(JNIEnv *e, const char *cls, const char *sig, jvalue v) {
  jclass c = (*e)->FindClass(e, cls);
  return (*e)->CallStaticObjectMethodA(e, c, (*e)->GetStaticMethodID(e, c, "valueOf", sig), &v);
}

/* sig: one letter an argument: Z boolean, I int (byte, char, short too), J long, F float, D double, L object */
static void rec(JNIEnv *e, const char *name, const char *sig, ...) {
  va_list ap;
  jsize n = (jsize) strlen(sig);
  jobjectArray args = (*e)->NewObjectArray(e, n, (*e)->FindClass(e, "java/lang/Object"), NULL);
  va_start(ap, sig);
  for (jsize i = 0; i < n; i++) {
    jvalue v;
    jobject o = NULL;
    switch (sig[i]) {
      case 'Z': v.z = (jboolean) va_arg(ap, int); o = box(e, "java/lang/Boolean", "(Z)Ljava/lang/Boolean;", v); break;
      case 'I': v.i = va_arg(ap, jint); o = box(e, "java/lang/Integer", "(I)Ljava/lang/Integer;", v); break;
      case 'J': v.j = va_arg(ap, jlong); o = box(e, "java/lang/Long", "(J)Ljava/lang/Long;", v); break;
      case 'F': v.f = (jfloat) va_arg(ap, double); o = box(e, "java/lang/Float", "(F)Ljava/lang/Float;", v); break;
      case 'D': v.d = va_arg(ap, double); o = box(e, "java/lang/Double", "(D)Ljava/lang/Double;", v); break;
      default: o = va_arg(ap, jobject);
    }
    (*e)->SetObjectArrayElement(e, args, i, o);
  }
  va_end(ap);
  jclass calls = (*e)->FindClass(e, "enginestub/EngineCalls");
  jmethodID record = (*e)->GetStaticMethodID(e, calls, "record", "(Ljava/lang/String;[Ljava/lang/Object;)V");
  (*e)->CallStaticVoidMethod(e, calls, record, (*e)->NewStringUTF(e, name), args);
}

static jlong handles = 0;

/* --- hand-written --- */
/* issue 3 */
/* issue 4 */
/* issue 5 */
/* issue 6 */
/* issue 7 */
/* issue 8 */
/* issue 9 */
/* issue 10 */
/* issue 11 */

/* --- generated: one recorder per native --- */
JNIEXPORT void JNICALL Java_com_eltanix_bf_1adjust_AdjustWrapper_nativeAttributionChangeCallback(JNIEnv *e, jclass self, jobject a0, jobject a1, jobject a2, jobject a3, jobject a4, jobject a5, jobject a6, jobject a7) { rec(e, "AdjustWrapper.nativeAttributionChangeCallback", "LLLLLLLL", a0, a1, a2, a3, a4, a5, a6, a7); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1admob_1consent_1management_AdmobConsentManagement_nativeShowCallback(JNIEnv *e, jclass self, jlong a0) { rec(e, "AdmobConsentManagement.nativeShowCallback", "J", a0); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1admob_1consent_1management_AdmobConsentManagement_nativeErrorCallback(JNIEnv *e, jclass self, jlong a0, jint a1, jobject a2) { rec(e, "AdmobConsentManagement.nativeErrorCallback", "JIL", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1appcenter_AppCenter_setupNativeCrashesListener(JNIEnv *e, jclass self, jobject a0) { rec(e, "AppCenter.setupNativeCrashesListener", "L", a0); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1applovin_1max_AppLovinMax_nativeShowCallback(JNIEnv *e, jclass self, jlong a0, jlong a1, jobject a2, jfloat a3, jobject a4) { rec(e, "AppLovinMax.nativeShowCallback", "JJLFL", a0, a1, a2, a3, a4); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1core_application_LifecycleProvider_nativeOnApplicationBecameActive(JNIEnv *e, jclass self) { rec(e, "LifecycleProvider.nativeOnApplicationBecameActive", ""); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1core_application_LifecycleProvider_nativeOnApplicationLaunch(JNIEnv *e, jclass self) { rec(e, "LifecycleProvider.nativeOnApplicationLaunch", ""); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1core_application_LifecycleProvider_nativeOnApplicationResignedActive(JNIEnv *e, jclass self) { rec(e, "LifecycleProvider.nativeOnApplicationResignedActive", ""); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1core_application_LifecycleProvider_nativeOnHandleUrl(JNIEnv *e, jclass self, jobject a0) { rec(e, "LifecycleProvider.nativeOnHandleUrl", "L", a0); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1core_information_Information_nativeAdvertisingInfoCallback(JNIEnv *e, jclass self, jobject a0, jboolean a1, jobject a2, jlong a3) { rec(e, "Information.nativeAdvertisingInfoCallback", "LZLJ", a0, a1, a2, a3); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1core_jni_Application_onApplicationLaunch(JNIEnv *e, jclass self) { rec(e, "Application.onApplicationLaunch", ""); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1core_jni_Application_onApplicationPause(JNIEnv *e, jclass self, jlong a0) { rec(e, "Application.onApplicationPause", "J", a0); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1core_jni_Application_onApplicationResignActive(JNIEnv *e, jclass self) { rec(e, "Application.onApplicationResignActive", ""); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1core_jni_Application_onApplicationBecomeActive(JNIEnv *e, jclass self) { rec(e, "Application.onApplicationBecomeActive", ""); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1core_jni_Application_onApplicationEnterForeground(JNIEnv *e, jclass self) { rec(e, "Application.onApplicationEnterForeground", ""); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1core_jni_Application_onApplicationExitForeground(JNIEnv *e, jclass self) { rec(e, "Application.onApplicationExitForeground", ""); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1core_jni_Application_onHandleUrl(JNIEnv *e, jclass self, jobject a0) { rec(e, "Application.onHandleUrl", "L", a0); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1core_jni_NativeBridge_nativeStart(JNIEnv *e, jclass self) { rec(e, "NativeBridge.nativeStart", ""); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1core_jni_NativeBridge_nativeCreate(JNIEnv *e, jclass self, jint a0, jint a1) { rec(e, "NativeBridge.nativeCreate", "II", a0, a1); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1core_jni_NativeBridge_nativeSurfaceChanged(JNIEnv *e, jclass self, jint a0, jint a1) { rec(e, "NativeBridge.nativeSurfaceChanged", "II", a0, a1); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1core_jni_NativeBridge_nativeUpdate(JNIEnv *e, jclass self) { rec(e, "NativeBridge.nativeUpdate", ""); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1core_jni_NativeBridge_nativeSuspend(JNIEnv *e, jclass self) { rec(e, "NativeBridge.nativeSuspend", ""); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1core_jni_NativeBridge_nativeResume(JNIEnv *e, jclass self) { rec(e, "NativeBridge.nativeResume", ""); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1core_jni_NativeBridge_nativeOnRenderContextCreated(JNIEnv *e, jclass self) { rec(e, "NativeBridge.nativeOnRenderContextCreated", ""); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1core_jni_NativeBridge_nativeOnRenderContextDestroyed(JNIEnv *e, jclass self) { rec(e, "NativeBridge.nativeOnRenderContextDestroyed", ""); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1core_jni_NativeBridge_nativeOnTouchEvent(JNIEnv *e, jclass self, jint a0, jint a1, jfloat a2, jfloat a3, jlong a4) { rec(e, "NativeBridge.nativeOnTouchEvent", "IIFFJ", a0, a1, a2, a3, a4); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1core_jni_NativeBridge_nativeOnKeyEvent(JNIEnv *e, jclass self, jint a0, jint a1, jlong a2) { rec(e, "NativeBridge.nativeOnKeyEvent", "IIJ", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1core_jni_NativeBridge_nativeOnWindowEvent(JNIEnv *e, jclass self, jboolean a0) { rec(e, "NativeBridge.nativeOnWindowEvent", "Z", a0); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1facebook_Facebook_nativeExecuteGraphActionCallback(JNIEnv *e, jclass self, jobject a0, jlong a1) { rec(e, "Facebook.nativeExecuteGraphActionCallback", "LJ", a0, a1); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1facebook_Facebook_nativeLoadFriendPhotoCallback(JNIEnv *e, jclass self, jobject a0, jobject a1, jlong a2) { rec(e, "Facebook.nativeLoadFriendPhotoCallback", "LLJ", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1facebook_Facebook_nativeLoadFriendScoresCallback(JNIEnv *e, jclass self, jobject a0, jobject a1, jlong a2) { rec(e, "Facebook.nativeLoadFriendScoresCallback", "LLJ", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1facebook_Facebook_nativeLoadFriendsCallback(JNIEnv *e, jclass self, jobject a0, jobject a1, jlong a2) { rec(e, "Facebook.nativeLoadFriendsCallback", "LLJ", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1facebook_Facebook_nativeLoadScoreCallback(JNIEnv *e, jclass self, jobject a0, jlong a1, jlong a2) { rec(e, "Facebook.nativeLoadScoreCallback", "LJJ", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1facebook_Facebook_nativeLoginCallback(JNIEnv *e, jclass self, jobject a0, jlong a1) { rec(e, "Facebook.nativeLoginCallback", "LJ", a0, a1); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1facebook_Facebook_nativeRefreshLoggedInPersonCallback(JNIEnv *e, jclass self, jobject a0, jlong a1) { rec(e, "Facebook.nativeRefreshLoggedInPersonCallback", "LJ", a0, a1); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1facebook_Facebook_nativeResponseCallback(JNIEnv *e, jclass self, jobject a0, jlong a1) { rec(e, "Facebook.nativeResponseCallback", "LJ", a0, a1); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1facebook_Facebook_nativeSDKInitializedCallback(JNIEnv *e, jclass self) { rec(e, "Facebook.nativeSDKInitializedCallback", ""); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1google_1ads_InterstitialAd_nativeInterstitialSingal(JNIEnv *e, jobject self, jlong a0, jint a1, jobject a2) { rec(e, "InterstitialAd.nativeInterstitialSingal", "JIL", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1google_1signin_GoogleSignIn_nativeLoginCallback(JNIEnv *e, jclass self, jobject a0, jlong a1) { rec(e, "GoogleSignIn.nativeLoginCallback", "LJ", a0, a1); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1google_1video_1ads_GoogleVideoAds_nativeShowCallback(JNIEnv *e, jclass self, jlong a0, jlong a1, jobject a2, jfloat a3, jobject a4) { rec(e, "GoogleVideoAds.nativeShowCallback", "JJLFL", a0, a1, a2, a3, a4); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1google_1video_1ads_GoogleVideoAds_nativePreloadCallback(JNIEnv *e, jclass self, jlong a0, jlong a1, jobject a2) { rec(e, "GoogleVideoAds.nativePreloadCallback", "JJL", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1google_1video_1ads_GoogleVideoAds_nativeSignalAdStateCallback(JNIEnv *e, jclass self, jlong a0, jint a1, jobject a2) { rec(e, "GoogleVideoAds.nativeSignalAdStateCallback", "JIL", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1google_1video_1ads_GoogleVideoAds_nativeIsReadyCallback(JNIEnv *e, jclass self, jlong a0, jlong a1, jobject a2, jboolean a3) { rec(e, "GoogleVideoAds.nativeIsReadyCallback", "JJLZ", a0, a1, a2, a3); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1iap_google_IAP_nativePurchaseFinished(JNIEnv *e, jclass self, jobject a0, jobject a1, jlong a2) { rec(e, "IAP.nativePurchaseFinished", "LLJ", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1iap_google_IAP_nativeBillingServiceAvailable(JNIEnv *e, jclass self, jobject a0, jlong a1) { rec(e, "IAP.nativeBillingServiceAvailable", "LJ", a0, a1); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1iap_google_IAP_nativeGetProductsFinished(JNIEnv *e, jclass self, jobject a0, jobject a1, jlong a2) { rec(e, "IAP.nativeGetProductsFinished", "LLJ", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1iap_google_IAP_nativeGetPurchasesFinished(JNIEnv *e, jclass self, jobject a0, jobject a1, jlong a2) { rec(e, "IAP.nativeGetPurchasesFinished", "LLJ", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1iap_google_IAP_nativeAcknowledgePurchasesFinished(JNIEnv *e, jclass self, jobject a0, jobject a1, jlong a2) { rec(e, "IAP.nativeAcknowledgePurchasesFinished", "LLJ", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1iap_google_IAP_nativeConsumePurchasesFinished(JNIEnv *e, jclass self, jobject a0, jobject a1, jlong a2) { rec(e, "IAP.nativeConsumePurchasesFinished", "LLJ", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1ironsource_1ads_IronSourceAds_nativeAdAvailableCallback(JNIEnv *e, jclass self, jlong a0, jobject a1, jboolean a2) { rec(e, "IronSourceAds.nativeAdAvailableCallback", "JLZ", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1ironsource_1ads_IronSourceAds_nativeShowCallback(JNIEnv *e, jclass self, jlong a0, jlong a1, jobject a2, jfloat a3, jobject a4) { rec(e, "IronSourceAds.nativeShowCallback", "JJLFL", a0, a1, a2, a3, a4); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1ironsource_1ads_IronSourceAds_nativeNewCreditsCallback(JNIEnv *e, jclass self, jlong a0, jobject a1, jint a2, jint a3, jboolean a4) { rec(e, "IronSourceAds.nativeNewCreditsCallback", "JLIIZ", a0, a1, a2, a3, a4); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1notification_BasePushNotifications_nativeOnPushTokenReceived(JNIEnv *e, jclass self, jobject a0, jlong a1, jobject a2) { rec(e, "BasePushNotifications.nativeOnPushTokenReceived", "LJL", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1notification_LocalNotificationManager_nativeOnLocalNotificationReceived(JNIEnv *e, jclass self, jobject a0) { rec(e, "LocalNotificationManager.nativeOnLocalNotificationReceived", "L", a0); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1notification_NotificationHandler_nativeOnRemoteNotificationReceived(JNIEnv *e, jclass self, jobject a0, jobject a1) { rec(e, "NotificationHandler.nativeOnRemoteNotificationReceived", "LL", a0, a1); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1notification_1amazon_PushNotifications_nativeOnMessageReceived(JNIEnv *e, jclass self, jobject a0, jobject a1) { rec(e, "PushNotifications.nativeOnMessageReceived", "LL", a0, a1); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1notification_1amazon_PushNotifications_nativeOnPushTokenReceived(JNIEnv *e, jclass self, jobject a0, jlong a1, jobject a2) { rec(e, "PushNotifications.nativeOnPushTokenReceived", "LJL", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1renrevel_RenreVel_nativeRenreVelCheckCallback(JNIEnv *e, jclass self, jlong a0, jobject a1, jobject a2) { rec(e, "RenreVel.nativeRenreVelCheckCallback", "JLL", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1renrevel_RenreVel_nativeAssociateDataCallback(JNIEnv *e, jclass self, jlong a0, jobject a1) { rec(e, "RenreVel.nativeAssociateDataCallback", "JL", a0, a1); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1resolution_1management_ResolutionManagement_onLowMemoryCallback(JNIEnv *e, jclass self, jlong a0) { rec(e, "ResolutionManagement.onLowMemoryCallback", "J", a0); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1resolution_1management_ResolutionManagement_onMemoryCrashCallback(JNIEnv *e, jclass self, jlong a0) { rec(e, "ResolutionManagement.onMemoryCrashCallback", "J", a0); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1tapjoy_BFTapjoy_nativeNewCreditsCallback(JNIEnv *e, jclass self, jlong a0, jobject a1, jint a2) { rec(e, "BFTapjoy.nativeNewCreditsCallback", "JLI", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1ui_DatePicker_nativeDatePickerDismissed(JNIEnv *e, jclass self, jboolean a0, jdouble a1, jlong a2) { rec(e, "DatePicker.nativeDatePickerDismissed", "ZDJ", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1ui_EmailCompose_nativeEmailComposeDismissed(JNIEnv *e, jclass self, jboolean a0, jobject a1, jlong a2) { rec(e, "EmailCompose.nativeEmailComposeDismissed", "ZLJ", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1ui_PlatformAlert_nativeAlertDismissedCallback(JNIEnv *e, jclass self, jint a0, jobject a1, jlong a2) { rec(e, "PlatformAlert.nativeAlertDismissedCallback", "ILJ", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1ui_PlatformClipboard_nativePlatformClipboardCopyCallback(JNIEnv *e, jclass self, jlong a0) { rec(e, "PlatformClipboard.nativePlatformClipboardCopyCallback", "J", a0); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1ui_PlatformClipboard_nativePlatformClipboardPasteCallback(JNIEnv *e, jclass self, jobject a0, jlong a1) { rec(e, "PlatformClipboard.nativePlatformClipboardPasteCallback", "LJ", a0, a1); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1ui_PlatformDialog_nativeDialogDismissedCallback(JNIEnv *e, jclass self, jint a0, jobject a1, jlong a2) { rec(e, "PlatformDialog.nativeDialogDismissedCallback", "ILJ", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1ui_RatingsDialog_nativeRatingsDialogDismissed(JNIEnv *e, jclass self, jboolean a0, jlong a1) { rec(e, "RatingsDialog.nativeRatingsDialogDismissed", "ZJ", a0, a1); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1ui_TextInput_nativeTextInputDismissed(JNIEnv *e, jclass self, jboolean a0, jobject a1, jlong a2) { rec(e, "TextInput.nativeTextInputDismissed", "ZLJ", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1ui_VideoActivity_nativeVideoActivityDismissed(JNIEnv *e, jclass self, jobject a0, jlong a1) { rec(e, "VideoActivity.nativeVideoActivityDismissed", "LJ", a0, a1); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1ui_VideoPlayer_nativeVideoActivityDismissed(JNIEnv *e, jclass self, jlong a0) { rec(e, "VideoPlayer.nativeVideoActivityDismissed", "J", a0); }
JNIEXPORT void JNICALL Java_com_eltanix_bf_1ui_WebView_nativeWebViewDismissed(JNIEnv *e, jclass self, jlong a0) { rec(e, "WebView.nativeWebViewDismissed", "J", a0); }
