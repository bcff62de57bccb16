// Stand-in for Chartboost's SDK 7.x entry (not served): takes the activity lifecycle and the data-use consent and
// keeps what it was told, in order, in memory (`calls`).
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class Chartboost {
  public enum CBPIDataUseConsent { NO_BEHAVIORAL, YES_BEHAVIORAL }

  public static final List<String> calls = new ArrayList<>();

  public static void onStart(Activity activity) { calls.add("start"); }

  public static void onResume(Activity activity) { calls.add("resume"); }

  public static void onPause(Activity activity) { calls.add("pause"); }

  public static void onStop(Activity activity) { calls.add("stop"); }

  public static void onDestroy(Activity activity) { calls.add("destroy"); }

  /** Nothing of Chartboost's is on screen here, so the press is not handled. */
  public static boolean onBackPressed() { calls.add("back"); return false; }

  public static void setPIDataUseConsent(Context context, CBPIDataUseConsent consent) { calls.add("consent " + consent); }
}
