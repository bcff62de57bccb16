/*
 * Shows a text-entry dialog on the main thread and reports the result to native code through
 * nativeTextInputDismissed, tagged with the caller's callbackHandle. show returns as soon as the
 * dialog is scheduled, so a null return only means it was queued; the entered text arrives later
 * through the native callback. The positive button passes the field's text with isCanceled false.
 * The negative button or a cancel passes isCanceled true and a null value. If there is no main
 * activity, show returns a PlatformError and no callback follows.
 */
package com.eltanix.bf_ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.error.PlatformError;

public class TextInput
{
    /**
     * Response code carried by the PlatformError that show returns when no main activity is
     * available.
     */
    public static final int TEXT_INPUT_RESPONSE_CODE_MAIN_ACTIVITY_NULL = 1;

    /**
     * callbackHandle is passed unchanged to each nativeTextInputDismissed call, where it arrives
     * as transactionId, so native code can match the result to its request.
     */
    public static PlatformError show(final String initialText, final String placeholderText, final String positiveButtonText, final String negativeButtonText, final long callbackHandle)
    {
        // Read before scheduling so this failure can be returned synchronously; the runnable uses
        // this same activity.
        final Activity activity = ApplicationContext.getMainActivityInstance();

        if (activity == null)
        {
            return new PlatformError("", "ApplicationContext main activity is null.", TEXT_INPUT_RESPONSE_CODE_MAIN_ACTIVITY_NULL);
        }

        // The views and the dialog are built on the UI thread; everything inside runs after show
        // has already returned null.
        ApplicationContext.runOnMainThread(new Runnable()
        {
            public void run()
            {
                LinearLayout innerLayer = new LinearLayout(activity);
                innerLayer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                innerLayer.setOrientation(LinearLayout.VERTICAL);
                // setPadding takes raw pixels, not density-independent units.
                innerLayer.setPadding(10,10,10,10);

                final EditText textField = new EditText(activity);
                textField.setText(initialText);
                textField.setHint(placeholderText);
                textField.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Limits the text field to 31 characters.
                textField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(31) });
                textField.setFocusableInTouchMode(true);
                textField.setFocusable(true);

                innerLayer.addView(textField);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(innerLayer);
                builder.setCancelable(true).setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, int id)
                    {
                        // The text is read at click time and reported before dismiss. dismiss does
                        // not fire the cancel listener, so confirming produces one native call.
                        nativeTextInputDismissed(false, textField.getText().toString(), callbackHandle);
                        dialog.dismiss();
                    }
                }).setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, int id)
                    {
                        // A cancel result carries a null value, so the native side must accept
                        // null here.
                        nativeTextInputDismissed(true, null, callbackHandle);
                        dialog.dismiss();
                    }
                });

                Dialog dialog = builder.create();
                // Handles dismissals that go through cancel, such as the back key allowed by
                // setCancelable(true). Without this listener, native code would never hear back in
                // that case.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    public void onCancel(final DialogInterface dialog)
                    {
                        nativeTextInputDismissed(true, null, callbackHandle);
                    }
                });

                dialog.show();
            }
        });

        return null;
    }

    /**
     * Implemented natively; the third argument receives the callbackHandle that was given to show.
     */
    public static native void nativeTextInputDismissed(boolean isCanceled, String value, long transactionId);
}
