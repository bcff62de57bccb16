/*
 * Copies text to the system clipboard and reads text from it on the UI thread, then calls native
 * code with the caller's handle. Copy stores the string as plain text under a fixed label and
 * calls the copy callback even when no clipboard service is found. Paste returns the first clip
 * item's text, or null when there is no clipboard, no clip, or the clip is not plain text. With no
 * main activity neither method does anything, so no callback is sent.
 */
package com.eltanix.bf_ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

import com.eltanix.bf_core.application.ApplicationContext;

public class PlatformClipboard
{
	/**
	 * The label describes the stored clip only; paste ignores it and reads whatever plain-text
	 * clip is present.
	 */
	private final static String BF_CLIPBOARD_LABEL = "BF_Copied_Text";
	public native static void nativePlatformClipboardCopyCallback(long callbackHandle);
	public native static void nativePlatformClipboardPasteCallback(String str, long callbackHandle);

	public static void copyStringToClipboard(final String str, final long callbackHandle)
	{
		final Activity activity = ApplicationContext.getMainActivityInstance();
		if(activity!= null)
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					final ClipboardManager clipboard = (ClipboardManager)
						activity.getSystemService(Context.CLIPBOARD_SERVICE);
					if(clipboard != null)
					{
						final ClipData clip = ClipData.newPlainText(BF_CLIPBOARD_LABEL, str);
						clipboard.setPrimaryClip(clip);
					}

					// call the callback
					nativePlatformClipboardCopyCallback(callbackHandle);
				}
			});
		}
	}

	public static void pasteStringFromClipboard(final long callbackHandle)
	{
		final Activity activity = ApplicationContext.getMainActivityInstance();
		if(activity!= null)
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					String copiedTextString = null;
					final ClipboardManager clipboard = (ClipboardManager)
						activity.getSystemService(Context.CLIPBOARD_SERVICE);
					if(clipboard != null)
					{
						final boolean hasPrimaryClip = clipboard.hasPrimaryClip();
						// the clip description is only available when there is a primary clip
						final boolean isTextMimeType = hasPrimaryClip && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
						if(hasPrimaryClip && isTextMimeType)
						{
							final ClipData primaryClip = clipboard.getPrimaryClip();
							// For a clip with several items, only the first item is read.
							final ClipData.Item clipDataItem = primaryClip.getItemAt(0);
							copiedTextString = clipDataItem.getText().toString();
						}
					}

					// call the callback
					nativePlatformClipboardPasteCallback(copiedTextString, callbackHandle);
				}
			});
		}
	}
}
