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
#define CALL(how, obj, name, sig, ...) (*e)->how(e, obj, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, obj), name, sig), __VA_ARGS__)
#define ADD_ARGS "(Landroid/view/ViewGroup;Ljava/lang/String;"
/* the engine has started: it tells the activity (PhobicNativeInterface.getContext) */
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicNativeInterface_start(JNIEnv *e, jobject self) {
  rec(e, "PhobicNativeInterface.start", "");
  jobject activity = CALL(CallObjectMethod, self, "getContext", "()Landroid/content/Context;", NULL);
  (*e)->CallVoidMethod(e, activity, (*e)->GetMethodID(e, (*e)->FindClass(e, "com/mirevo/engine/AndroidActivity"), "engineStarted", "()V"));
}
/* the engine's preferences screen: one preference of each kind */
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicPreferences_nativeBuildPreferences(JNIEnv *e, jobject self, jobject g) {
  rec(e, "PhobicPreferences.nativeBuildPreferences", "L", g);
  jobjectArray values = (*e)->NewObjectArray(e, 2, (*e)->FindClass(e, "java/lang/String"), (*e)->NewStringUTF(e, "Low"));
  (*e)->SetObjectArrayElement(e, values, 1, (*e)->NewStringUTF(e, "High"));
  CALL(CallVoidMethod, self, "addCategoryLabel", ADD_ARGS ")V", g, (*e)->NewStringUTF(e, "Game"));
  CALL(CallObjectMethod, self, "addPreferenceBoolean", ADD_ARGS "Z)Landroid/view/View;", g, (*e)->NewStringUTF(e, "Sound"), JNI_TRUE);
  CALL(CallObjectMethod, self, "addPreferenceDropdown", ADD_ARGS "Ljava/lang/String;[Ljava/lang/String;I)Landroid/view/View;", g, (*e)->NewStringUTF(e, "Quality"), (*e)->NewStringUTF(e, "quality"), values, 1);
  CALL(CallObjectMethod, self, "addPreferenceFloat", ADD_ARGS "FF)Landroid/view/View;", g, (*e)->NewStringUTF(e, "Volume"), 5.0, 10.0);
  CALL(CallObjectMethod, self, "addPreferenceString", ADD_ARGS "Ljava/lang/String;)Landroid/view/View;", g, (*e)->NewStringUTF(e, "Name"), (*e)->NewStringUTF(e, "Player"));
  CALL(CallObjectMethod, self, "addPreferenceTrigger", ADD_ARGS "Ljava/lang/String;)Landroid/view/View;", g, (*e)->NewStringUTF(e, "Progress"), (*e)->NewStringUTF(e, "Reset"));
}

/* --- generated: one recorder per native --- */
JNIEXPORT void JNICALL Java_com_eltanix_android_dragonvale_GameActivity_RecordRotationData(JNIEnv *e, jclass self, jdouble a0, jdouble a1, jdouble a2, jdouble a3) { rec(e, "GameActivity.RecordRotationData", "DDDD", a0, a1, a2, a3); }
JNIEXPORT void JNICALL Java_com_eltanix_android_dragonvale_GameActivity_RecordEulerOrientationData(JNIEnv *e, jclass self, jdouble a0, jdouble a1, jdouble a2) { rec(e, "GameActivity.RecordEulerOrientationData", "DDD", a0, a1, a2); }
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
JNIEXPORT void JNICALL Java_com_mirevo_engine_GoogleIAPManager_00024Receiver_nativeReceive(JNIEnv *e, jobject self, jobject a0, jobject a1) { rec(e, "GoogleIAPManager$Receiver.nativeReceive", "LL", a0, a1); }
JNIEXPORT void JNICALL Java_com_mirevo_engine_GoogleIAPManager_00024Service_connected(JNIEnv *e, jobject self, jobject a0) { rec(e, "GoogleIAPManager$Service.connected", "L", a0); }
JNIEXPORT void JNICALL Java_com_mirevo_engine_GoogleIAPManager_00024Service_disconnected(JNIEnv *e, jobject self) { rec(e, "GoogleIAPManager$Service.disconnected", ""); }
JNIEXPORT void JNICALL Java_com_mirevo_engine_GoogleIAPManager_00024Service_handle(JNIEnv *e, jobject self, jobject a0, jint a1) { rec(e, "GoogleIAPManager$Service.handle", "LI", a0, a1); }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicNativeInterface_appBecameFocus(JNIEnv *e, jobject self) { rec(e, "PhobicNativeInterface.appBecameFocus", ""); }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicNativeInterface_appDidSleep(JNIEnv *e, jobject self) { rec(e, "PhobicNativeInterface.appDidSleep", ""); }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicNativeInterface_appDidWake(JNIEnv *e, jobject self) { rec(e, "PhobicNativeInterface.appDidWake", ""); }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicNativeInterface_appLostFocus(JNIEnv *e, jobject self) { rec(e, "PhobicNativeInterface.appLostFocus", ""); }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicNativeInterface_appPaused(JNIEnv *e, jobject self, jboolean a0) { rec(e, "PhobicNativeInterface.appPaused", "Z", a0); }
JNIEXPORT jboolean JNICALL Java_com_mirevo_engine_PhobicNativeInterface_backPressed(JNIEnv *e, jobject self) { rec(e, "PhobicNativeInterface.backPressed", ""); return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicNativeInterface_destroy(JNIEnv *e, jobject self) { rec(e, "PhobicNativeInterface.destroy", ""); }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicNativeInterface_didAccel(JNIEnv *e, jobject self, jfloat a0, jfloat a1, jfloat a2) { rec(e, "PhobicNativeInterface.didAccel", "FFF", a0, a1, a2); }
JNIEXPORT jboolean JNICALL Java_com_mirevo_engine_PhobicNativeInterface_drawFrame(JNIEnv *e, jobject self) { rec(e, "PhobicNativeInterface.drawFrame", ""); return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicNativeInterface_externalStorageStateChanged(JNIEnv *e, jobject self, jboolean a0, jboolean a1) { rec(e, "PhobicNativeInterface.externalStorageStateChanged", "ZZ", a0, a1); }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicNativeInterface_editorChanged(JNIEnv *e, jclass self, jlong a0, jobject a1) { rec(e, "PhobicNativeInterface.editorChanged", "JL", a0, a1); }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicNativeInterface_editorClosed(JNIEnv *e, jclass self, jlong a0, jboolean a1) { rec(e, "PhobicNativeInterface.editorClosed", "JZ", a0, a1); }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicNativeInterface_editorOpened(JNIEnv *e, jclass self, jlong a0, jobject a1) { rec(e, "PhobicNativeInterface.editorOpened", "JL", a0, a1); }
JNIEXPORT jboolean JNICALL Java_com_mirevo_engine_PhobicNativeInterface_areDebugPrefsEnabled(JNIEnv *e, jclass self) { rec(e, "PhobicNativeInterface.areDebugPrefsEnabled", ""); return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicNativeInterface_reportException(JNIEnv *e, jobject self, jobject a0) { rec(e, "PhobicNativeInterface.reportException", "L", a0); }
JNIEXPORT jboolean JNICALL Java_com_mirevo_engine_PhobicNativeInterface_handleOpenURL(JNIEnv *e, jobject self, jobject a0) { rec(e, "PhobicNativeInterface.handleOpenURL", "L", a0); return JNI_TRUE; }
JNIEXPORT jobject JNICALL Java_com_mirevo_engine_PhobicNativeInterface_getLogBuffer(JNIEnv *e, jobject self) { rec(e, "PhobicNativeInterface.getLogBuffer", ""); return (*e)->NewStringUTF(e, ""); }
JNIEXPORT jlong JNICALL Java_com_mirevo_engine_PhobicNativeInterface_getNewApp(JNIEnv *e, jobject self, jobject a0, jobject a1, jobject a2, jint a3) { rec(e, "PhobicNativeInterface.getNewApp", "LLLI", a0, a1, a2, a3); return ++handles; }
JNIEXPORT jobject JNICALL Java_com_mirevo_engine_PhobicNativeInterface_getLocalizedString(JNIEnv *e, jclass self, jobject a0) { rec(e, "PhobicNativeInterface.getLocalizedString", "L", a0); return a0; }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicNativeInterface_okClicked(JNIEnv *e, jclass self, jint a0) { rec(e, "PhobicNativeInterface.okClicked", "I", a0); }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicNativeInterface_cancelClicked(JNIEnv *e, jclass self, jint a0) { rec(e, "PhobicNativeInterface.cancelClicked", "I", a0); }
JNIEXPORT jboolean JNICALL Java_com_mirevo_engine_PhobicNativeInterface_optionsPressed(JNIEnv *e, jobject self) { rec(e, "PhobicNativeInterface.optionsPressed", ""); return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicNativeInterface_orientationChanged(JNIEnv *e, jobject self, jint a0) { rec(e, "PhobicNativeInterface.orientationChanged", "I", a0); }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicNativeInterface_receivedNotification(JNIEnv *e, jclass self, jobject a0, jobject a1, jlong a2) { rec(e, "PhobicNativeInterface.receivedNotification", "LLJ", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicNativeInterface_lowMemoryWarning(JNIEnv *e, jobject self, jint a0) { rec(e, "PhobicNativeInterface.lowMemoryWarning", "I", a0); }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicNativeInterface_stop(JNIEnv *e, jobject self) { rec(e, "PhobicNativeInterface.stop", ""); }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicNativeInterface_surfaceChanged(JNIEnv *e, jobject self, jint a0, jint a1, jfloat a2) { rec(e, "PhobicNativeInterface.surfaceChanged", "IIF", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicNativeInterface_surfaceCreated(JNIEnv *e, jobject self) { rec(e, "PhobicNativeInterface.surfaceCreated", ""); }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicNativeInterface_surfaceDestroyed(JNIEnv *e, jobject self) { rec(e, "PhobicNativeInterface.surfaceDestroyed", ""); }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicNativeInterface_touchDown(JNIEnv *e, jobject self, jint a0, jfloat a1, jfloat a2) { rec(e, "PhobicNativeInterface.touchDown", "IFF", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicNativeInterface_touchLift(JNIEnv *e, jobject self, jint a0, jfloat a1, jfloat a2) { rec(e, "PhobicNativeInterface.touchLift", "IFF", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicNativeInterface_touchMove(JNIEnv *e, jobject self, jint a0, jfloat a1, jfloat a2) { rec(e, "PhobicNativeInterface.touchMove", "IFF", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicNativeInterface_touchCancel(JNIEnv *e, jobject self, jint a0, jfloat a1, jfloat a2) { rec(e, "PhobicNativeInterface.touchCancel", "IFF", a0, a1, a2); }
JNIEXPORT jboolean JNICALL Java_com_mirevo_engine_PhobicNativeInterface_update(JNIEnv *e, jobject self) { rec(e, "PhobicNativeInterface.update", ""); return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicPreferences_triggerPreference(JNIEnv *e, jclass self, jobject a0) { rec(e, "PhobicPreferences.triggerPreference", "L", a0); }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicPreferences_stringPreferenceChanged(JNIEnv *e, jclass self, jobject a0, jobject a1) { rec(e, "PhobicPreferences.stringPreferenceChanged", "LL", a0, a1); }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicPreferences_boolPreferenceChanged(JNIEnv *e, jclass self, jobject a0, jboolean a1) { rec(e, "PhobicPreferences.boolPreferenceChanged", "LZ", a0, a1); }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicPreferences_floatPreferenceChanged(JNIEnv *e, jclass self, jobject a0, jfloat a1) { rec(e, "PhobicPreferences.floatPreferenceChanged", "LF", a0, a1); }
JNIEXPORT void JNICALL Java_com_mirevo_engine_PhobicPreferences_dropdownPreferenceChanged(JNIEnv *e, jclass self, jobject a0, jint a1) { rec(e, "PhobicPreferences.dropdownPreferenceChanged", "LI", a0, a1); }
JNIEXPORT void JNICALL Java_com_mirevo_engine_Song_songComplete(JNIEnv *e, jobject self, jlong a0, jobject a1) { rec(e, "Song.songComplete", "JL", a0, a1); }
JNIEXPORT void JNICALL Java_com_mirevo_engine_Song_songError(JNIEnv *e, jobject self, jlong a0, jobject a1) { rec(e, "Song.songError", "JL", a0, a1); }
