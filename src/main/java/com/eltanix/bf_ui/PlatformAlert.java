/*
 * Shows a native-requested alert with up to three buttons on the main thread and reports the
 * outcome through nativeAlertDismissedCallback with the caller's handle. A button click reports
 * the DialogInterface id of the pressed button with no error. Cancelling the dialog reports
 * INVALID with a CANCELED error. A missing main activity reports INVALID with an INTERNAL_ERROR
 * before anything is shown.
 */
package com.eltanix.bf_ui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.error.PlatformError;

public class PlatformAlert
{
	public native static void nativeAlertDismissedCallback(int button_index, PlatformError pError, long handle);

	/**
	 * POSITIVE, NEGATIVE and NEUTRAL mirror the DialogInterface ids that the click listener passes
	 * through unchanged as button_index.
	 */
	public static final int INVALID = -1;
	public static final int POSITIVE = DialogInterface.BUTTON_POSITIVE;
	public static final int NEGATIVE = DialogInterface.BUTTON_NEGATIVE;
	public static final int NEUTRAL = DialogInterface.BUTTON_NEUTRAL;

	public static void show(final String title, final String message, final String yesButton, final String noButton, final String neutralButton, final boolean cancelable, final long handle)
	{
		final Context activity = ApplicationContext.getMainActivityInstance();
		if(activity == null)
		{
			nativeAlertDismissedCallback(
				INVALID,
				UIResponse.createError(UIResponse.INTERNAL_ERROR, "ApplicationContext main activity is null"),
				handle);
			return;
		}

		ApplicationContext.runOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog_Alert);
				// The cancelable flag decides whether the user can cancel the dialog, for example
				// with the back button, which triggers the cancel listener below.
				final AlertDialog alert = builder.setCancelable(cancelable).create();

				// Message and button functionality for dialogues
				alert.setTitle(title);
				alert.setMessage(message);

				// A single listener serves every button; it dismisses first and forwards the
				// platform button id, so native code tells the buttons apart by which.
				DialogInterface.OnClickListener alertClickListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						nativeAlertDismissedCallback(which, null, handle);
					}
				};

				// A null or empty label leaves that button off the dialog, so callers hide a
				// button by passing an empty string.
				if(yesButton != null && !yesButton.isEmpty())
					alert.setButton(DialogInterface.BUTTON_POSITIVE, yesButton, alertClickListener);

				if(noButton != null && !noButton.isEmpty())
					alert.setButton(DialogInterface.BUTTON_NEGATIVE, noButton, alertClickListener);

				if(neutralButton != null && !neutralButton.isEmpty())
					alert.setButton(DialogInterface.BUTTON_NEUTRAL, neutralButton, alertClickListener);

				// 'Cancel' button functionality (outside the dialogue)
				alert.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						nativeAlertDismissedCallback(
							INVALID,
							UIResponse.createError(UIResponse.CANCELED, "User cancelled"),
							handle);
					}
				});
				alert.show();
			}
		});
	}
}
