/*
 * Builds an email from a subject, a body, recipients and attachments set beforehand, hands it to
 * another app through a system chooser, and reports the result to native code. Callers fill the
 * fields first and then call send. On the main thread, send turns the collected lists into a send
 * intent, registers this object as a lifecycle listener and starts the chooser for a result.
 * onActivityResult matches the request code, passes the cancelled flag and the stored handle to
 * nativeEmailComposeDismissed, then unregisters itself. With no main activity, send reports an
 * internal error at once instead.
 */
package com.eltanix.bf_ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import androidx.core.content.FileProvider;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;

import java.io.File;
import java.util.ArrayList;

public class EmailCompose extends LifecycleListener
{
	/**
	 * When true, send puts a styled rendering of m_body as the plain text and the raw markup as
	 * HTML text.
	 */
	private boolean m_isHtml;
	
	// request code for the email chooser activity result
	private final static int EMAIL_COMPOSE_RESULT = 19283764;
	// the authority used by the FileProvider
	private String m_providerAuthority = null;

	private String m_subject = "";
	private String m_body = "";
	private ArrayList<String> m_recipients = new ArrayList<>();
	private ArrayList<String> m_ccRecipients = new ArrayList<>();
	private ArrayList<String> m_bccRecipients = new ArrayList<>();
	/**
	 * Parallel with m_attachmentMIMETypes: entry i of the MIME types belongs to URI i, because
	 * addAttachment appends to both lists together.
	 */
	private ArrayList<Uri> m_attachmentUris = new ArrayList<>();
	private ArrayList<String> m_attachmentMIMETypes = new ArrayList<>();
	/**
	 * Handle given to send and passed back in onActivityResult; it stays -1 until send runs with a
	 * main activity.
	 */
	private long m_callbackHandle = -1;

	public EmailCompose()
	{
		// The app's package name becomes the FileProvider authority, so the app's provider must be
		// declared under that authority; it stays null when no main activity exists yet.
		Activity main_activity = ApplicationContext.getMainActivityInstance();
		if (main_activity != null)
		{
			m_providerAuthority = main_activity.getPackageName();
		}
	}

	public void addAttachment(String path, String mimeType)
	{
		Activity main_activity = ApplicationContext.getMainActivityInstance();
		if (main_activity != null)
		{
			File file = new File(path);
			// Turns the file path into a content URI under the provider authority so the receiving
			// app can read the file without direct file access; with no main activity the
			// attachment is dropped.
			Uri fileUri = FileProvider.getUriForFile(main_activity, m_providerAuthority, file);
			m_attachmentUris.add(fileUri);
			m_attachmentMIMETypes.add(mimeType);
		}
	}

	public void addToBccRecipient(String recipient)
	{
		m_bccRecipients.add(recipient);
	}

	public void addToCCRecipient(String recipient)
	{
		m_ccRecipients.add(recipient);
	}

	public void addToRecipient(String recipient)
	{
		m_recipients.add(recipient);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results with other request codes are ignored; only RESULT_CANCELED counts as cancelled,
		// so any other result code reports wasCancelled as false.
		if(requestCode == EMAIL_COMPOSE_RESULT)
		{
			boolean wasCancelled = resultCode == Activity.RESULT_CANCELED;
			nativeEmailComposeDismissed(wasCancelled, null, m_callbackHandle);
			// Unregistering after the callback means later activity results no longer reach this
			// object.
			ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
		}
	}

	public void send(final long callbackHandle)
	{
		final Activity main_activity = ApplicationContext.getMainActivityInstance();
		if (main_activity == null)
		{
			nativeEmailComposeDismissed(
				false,
				UIResponse.createError(UIResponse.INTERNAL_ERROR, "ApplicationContext main activity instance is null."),
				callbackHandle);
			return;
		}
		// Stored here because onActivityResult, not send, delivers the callback for a launched
		// chooser.
		m_callbackHandle = callbackHandle;

		ApplicationContext.runOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				Intent emailIntent;
				// Two or more attachments need ACTION_SEND_MULTIPLE with a URI list; zero or one
				// use ACTION_SEND, which gets a single EXTRA_STREAM only when one attachment
				// exists.
				if(m_attachmentUris.size() > 1)
				{
					emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
					emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, m_attachmentUris);

					// attachment MIME types were not added to the full specification until API 19
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					{
						emailIntent.putExtra(Intent.EXTRA_MIME_TYPES, m_attachmentMIMETypes.toArray(new String[m_attachmentMIMETypes.size()]));
					}
				}
				else
				{
					emailIntent = new Intent(Intent.ACTION_SEND);
					if(m_attachmentUris.size() == 1)
					{
						emailIntent.putExtra(Intent.EXTRA_STREAM, m_attachmentUris.get(0));
					}
				}

				// activity transfered to another application, we need to grant protected file permission to the other application
				emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				// Empty recipient lists are left out of the intent entirely.
				if(m_recipients.size() > 0)
				{
					emailIntent.putExtra(Intent.EXTRA_EMAIL, m_recipients.toArray(new String[m_recipients.size()]));
				}

				if(m_ccRecipients.size() > 0)
				{
					emailIntent.putExtra(Intent.EXTRA_CC, m_ccRecipients.toArray(new String[m_ccRecipients.size()]));
				}

				if(m_bccRecipients.size() > 0)
				{
					emailIntent.putExtra(Intent.EXTRA_BCC, m_bccRecipients.toArray(new String[m_bccRecipients.size()]));
				}

				emailIntent.putExtra(Intent.EXTRA_SUBJECT, m_subject);
				emailIntent.setType("text/plain");
				
				// check html flag and send the str or htmlstr to the external application with the right keys
				if(m_isHtml)
				{
					// send both the styled text and the raw html
					emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(m_body));
					emailIntent.putExtra(Intent.EXTRA_HTML_TEXT, m_body);
				}
				else
				{
					emailIntent.putExtra(Intent.EXTRA_TEXT, m_body);
				}

				// Registering before the chooser starts ensures this object is already listening
				// when the result comes back.
				ApplicationContext.getLifecycleProvider().addLifecycleListener(EmailCompose.this);
				main_activity.startActivityForResult(Intent.createChooser(emailIntent, ""), EmailCompose.EMAIL_COMPOSE_RESULT);
			}
		});
	}

	public void setBody(String body, boolean isHTML)
	{
		m_isHtml = isHTML;
		m_body = body;
	}

	public void setSubject(String subject)
	{
		m_subject = subject;
	}

	public native static void nativeEmailComposeDismissed(boolean wasCancelled, PlatformError pError, long callbackHandle);
}
