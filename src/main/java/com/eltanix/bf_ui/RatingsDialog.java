/*
 * Shows a yes/no prompt asking the user to rate the app, built in code on the main thread, and
 * limits how often it appears with two counters in the application preferences. show returns an
 * error at once when the prompt has expired or there is no main activity. Otherwise it returns
 * null, and the outcome arrives later through nativeRatingsDialogDismissed with the same
 * callbackHandle. A tap on yes records the rating permanently and opens the given url.
 */
package com.eltanix.bf_ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.error.PlatformError;

public class RatingsDialog {
	/**
	 * Number of times the dialog has actually been built, kept across launches.
	 */
	private static final String PROMPT_COUNT = "pref_ratings_prompt_count";
	/**
	 * Set to 1 once the user taps yes; after that the dialog never shows again.
	 */
	private static final String RATED_YES = "pref_rated_yes";
	public static final int RATINGS_DIALOG_REPONSE_CODE_MAIN_ACTIVITY_NULL = 1;
    public static final int RATINGS_DIALOG_REPONSE_CODE_RATINGS_DIALOG_EXPIRED = 2;

	// Basic method All in one
	public static PlatformError show (final String title, final String message, final String yesText, final String noText, final int promptCount, final String url, final long callbackHandle) {
		PlatformError error = null;
		final SharedPreferences prefs = ApplicationContext.getApplicationPreferences();

		int rated_yes = prefs.getInt(RATED_YES, 0);
		int prompt_count = prefs.getInt(PROMPT_COUNT, 0);
		// Expired once rated or after promptCount showings, e.g. with promptCount 3 the dialog can
		// appear on the first three calls and the fourth returns the expired error; a promptCount
		// of 0 or less always expires.
		if (rated_yes == 1 || prompt_count >= promptCount) {
			error = new PlatformError("ui", "Ratings dialog expired", RATINGS_DIALOG_REPONSE_CODE_RATINGS_DIALOG_EXPIRED);
		} else {
			final Activity activity = ApplicationContext.getMainActivityInstance();
			if (activity == null) {
				error = new PlatformError("ui", "ApplicationContext main activity is null.", RATINGS_DIALOG_REPONSE_CODE_MAIN_ACTIVITY_NULL);
			} else {
				// The dialog must be built on the main thread, and the count is raised there when
				// the dialog is built, not when show is called.
				ApplicationContext.runOnMainThread(new Runnable() {
					public void run() {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt(PROMPT_COUNT, prefs.getInt(PROMPT_COUNT, 0) + 1);
						editor.commit();

						final Dialog dialog = new Dialog(activity);
						dialog.setTitle(title);

						LinearLayout ll = new LinearLayout(activity);
						// Padding and margins are raw pixel values, while text sizes are in scaled
						// points.
						ll.setPadding(20, 20, 20, 20);
						ll.setOrientation(LinearLayout.VERTICAL);

						TextView tv = new TextView(activity);
						tv.setText(message);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

						LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						tvparams.setMargins(0, 0, 0, 50);
						ll.addView(tv, tvparams);

						Button yesButton = new Button(activity);
						yesButton.setText(yesText);
						yesButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

						yesButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Reuses the editor from the enclosing runnable; this commit
								// stores the permanent yes flag.
								editor.putInt(RATED_YES, 1);
								editor.commit();
								
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								activity.startActivity(i);
								dialog.dismiss();
								
								// Reported after dismissing, with true for yes.
								nativeRatingsDialogDismissed(true, callbackHandle);
							}
						});

						LinearLayout.LayoutParams yesparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						ll.addView(yesButton, yesparams);

						Button noButton = new Button(activity);
						noButton.setText(noText);
						noButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
						
						noButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
								nativeRatingsDialogDismissed(false, callbackHandle);
							}
						});

						LinearLayout.LayoutParams noparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						ll.addView(noButton, noparams);

						ViewGroup.LayoutParams dialogparams = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						dialog.setContentView(ll, dialogparams);
						// A back press or a touch outside cancels the dialog and reports false,
						// the same as no; dismiss from the buttons does not trigger this listener,
						// so each path calls back once.
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								nativeRatingsDialogDismissed(false, callbackHandle);
							}
						});
						dialog.show();
					}
				});
			}
		}
		return error;
	}

	/**
	 * Receives whether the user chose yes, together with the handle given to show.
	 */
	public static native void nativeRatingsDialogDismissed (boolean ok, long callbackHandle);
}
