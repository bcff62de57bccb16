/*
 * Shows a dialog with a title, a message and a vertical list of buttons built from a string array,
 * then reports the chosen index to native code. On the main thread, show builds an AppCompatDialog
 * from the dialog layout and fills its list view through MultiChoiceDialogListAdaptor. A button
 * click dismisses the dialog and sends that button's position in buttons_text with no error.
 * Cancelling sends index 0 with a CANCELED error, so the error, not the index, separates a cancel
 * from a tap on the first button.
 */
package com.eltanix.bf_ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.error.PlatformError;

public class PlatformDialog
{
	public native static void nativeDialogDismissedCallback(int button_index, PlatformError platformError, long handle);

	/**
	 * Adapter that renders each string as a button inflated from the given layout; it keeps the
	 * dialog and the handle so a click can close the dialog and answer native code.
	 */
	private static class MultiChoiceDialogListAdaptor extends ArrayAdapter<String>
	{
		private long m_handle;
		private int m_layout_resouce;
		private AppCompatDialog m_parentDialog;

		public MultiChoiceDialogListAdaptor(Context context, int resouce, String[] objects, AppCompatDialog parentDialog, long handle)
		{
			super(context, resouce, objects);

			m_layout_resouce = resouce;
			m_handle = handle;
			m_parentDialog = parentDialog;
		}


		/**
		 * The list can hand back a used button as convertView. The click listener is attached only
		 * once, at inflation, and reads the tag at click time. Re-tagging a reused button with its
		 * new position therefore keeps the reported index correct: a button first made for
		 * position 0 and reused for position 3 reports 3.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			AppCompatButton button = null;

			if (convertView == null)
			{
				LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
				button = (AppCompatButton) layoutInflater.inflate(m_layout_resouce, parent, false);

				button.setTag(Integer.valueOf(position));
				final AppCompatButton clickedButton = button;
				button.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(final View v)
					{
						// Unboxes the Integer tag set in getView; the value is the list position,
						// which equals the index in buttons_text.
						int clicked_button_id = (int) clickedButton.getTag();
						m_parentDialog.dismiss();
						nativeDialogDismissedCallback(clicked_button_id, null, m_handle);
					}
				});

				button.setText(getItem(position));
			}
			else
			{
				button = (AppCompatButton) convertView;
				button.setText(getItem(position));
				button.setTag(Integer.valueOf(position));
			}

			return button;
		}
	}

	public static void show(final String title, final String message, final String[] buttons_text, final long handle)
	{
		final Context activity = ApplicationContext.getMainActivityInstance();
		if(activity == null)
		{
			// without an activity the dialog is skipped and no callback is sent
			return;
		}

		ApplicationContext.runOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				AppCompatDialog dialog = new AppCompatDialog(activity, R.style.Theme_AppCompat_Dialog_Alert);

				dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialogInterface)
					{
						dialogInterface.dismiss();
						nativeDialogDismissedCallback(0, UIResponse.createError(UIResponse.CANCELED, "User canceled"), handle);
					}
				});

				// set the content of the dialog
				dialog.setContentView(R.layout.dialog);

				// set the title of the dialog
				dialog.setTitle(title);

				// set the message
				TextView messageView = dialog.findViewById(R.id.messageView);
				messageView.setText(message);

				// add a list adaptor containg the available buttons and their title
				ListView list_view = dialog.findViewById(R.id.listView);
				// Each string in buttons_text becomes one row; an empty array shows no buttons,
				// leaving cancelling as the only way to close the dialog.
				list_view.setAdapter(
					new MultiChoiceDialogListAdaptor(
						activity,
						R.layout.dialog_button,
						buttons_text,
						dialog,
						handle));

				// now that the dialog is set up, it's time to show it
				dialog.show();
			}
		});
	}

}
