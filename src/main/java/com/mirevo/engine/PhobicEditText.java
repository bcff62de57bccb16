/*
 * Text field behind an editor dialog that forwards its edits to a native engine. init binds the
 * activity, dialog, title and a state handle, and installs a two-slot filter array: slot 0 limits
 * length and slot 1 limits characters, and maxChars and validChars swap those slots. show asks the
 * activity to open the editor dialog with a bundle built from the fields, and hide clicks its
 * positive or negative button. The Watcher posts each edit to the game thread while the state is
 * nonzero, and detach zeroes the state so later and pending edits go unreported.
 */
package com.mirevo.engine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.HashSet;
import java.util.Set;

public class PhobicEditText extends EditText {
	/**
	 * Slot 0 holds the length limit and slot 1 the allowed-character filter; both stay null until
	 * init fills them with NullFilter.
	 */
	private InputFilter[] mFilters = new InputFilter[2];
	private ValidFilter mValidFilter = new ValidFilter();
	private NullFilter mNullFilter = new NullFilter();
	private Set<Character> mValidChars = new HashSet<Character>();
	private AndroidActivity mActivity;
	private String mTitle;
	private Dialog mDialog;
	private Watcher mWatcher = new Watcher();
	/**
	 * Handle passed to the native editor callbacks; 0 means no editor is attached.
	 */
	private long mState;
	private boolean mNumeric;

	public PhobicEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("");
		addTextChangedListener(mWatcher);
	}

	public PhobicEditText(Context context) {
		super(context);
		setText("");
		addTextChangedListener(mWatcher);
	}
	
	public void detach() {
		mState = 0;
	}
	
	public void hide(final boolean cancel) {
		// Nothing is posted when the dialog is not showing; performClick runs on the UI thread, so
		// the dialog carries out its own button handling.
		if(mDialog.isShowing())
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					// The dialog may be an AndroidX or a platform AlertDialog, each with its own
					// getButton; cancel true picks the negative button, false the positive.
					if(mDialog instanceof androidx.appcompat.app.AlertDialog)
						((androidx.appcompat.app.AlertDialog)mDialog).getButton((cancel) ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
					else
						((AlertDialog)mDialog).getButton((cancel) ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
				}
			});
	}

	public void init(AndroidActivity activity, String title, Dialog dialog, long state, boolean numeric) {
		mActivity = activity;
		
		// Only the first init builds the array, putting NullFilter in both slots so input passes
		// through; later calls keep any limits set since then.
		if(mFilters[0] == null)
			setFilters(mFilters = new InputFilter[] { mFilters[0] = mNullFilter, mNullFilter });
		
		mTitle = title;
		mDialog = dialog;
		mState = state;
		
		setNumeric(numeric);
	}
	
	public void maxChars(int max) {
		// A negative max removes the limit, while for example 20 installs LengthFilter(20);
		// setFilters runs again so the view picks up the changed slot.
		if(max < 0)
			mFilters[0] = mNullFilter;
		else
			mFilters[0] = new InputFilter.LengthFilter(max);
		
		setFilters(mFilters);
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Saved state is discarded in both directions, so the framework does not restore the
		// field's text after recreation.
		super.onRestoreInstanceState(null);
	}
	
	@Override
	public Parcelable onSaveInstanceState() {
		super.onSaveInstanceState();
		
		return null;
	}
	
	public void setNumeric(boolean numeric) {
		if(numeric)
			setInputType(InputType.TYPE_CLASS_NUMBER);
		else
			setInputType(InputType.TYPE_CLASS_TEXT);
		
		mNumeric = numeric;
	}
	
	public void setTextContent(CharSequence text) {
		// The text is copied to a String on the calling thread and applied on the UI thread.
		final String t = text.toString();
		
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				PhobicEditText.this.setText(t);
			}
		});
	}
	
	public void setTitle(CharSequence title) {
		mTitle = title.toString();
	}
	
	public void show() {
		final Bundle b = new Bundle();
		
		b.putLong("state", mState);
		
		// An empty title is left out of the bundle rather than stored as an empty string.
		if(mTitle.length() > 0)
			b.putString("title", mTitle);

		b.putBoolean("numeric", mNumeric);

		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// 4 is the text editor dialog id
				mActivity.showDialog(AndroidActivity.EDITOR_DIALOG, b);
			}
		});
	}
	
	public void validChars(String valid) {
		// Slot 1 changes only when switching between an empty and a non-empty set: "" after a
		// non-empty set restores NullFilter, and a non-empty string after an empty set installs
		// ValidFilter. The set is refilled after setFilters, which works because ValidFilter reads
		// it at filter time.
		if(valid.length() == 0) {
			if(mValidChars.size() > 0)
				mFilters[1] = mNullFilter;
		}
		else if(mValidChars.size() == 0)
			mFilters[1] = mValidFilter;
		
		setFilters(mFilters);
		mValidChars.clear();
		
		for(int i = 0; i < valid.length(); i++)
			mValidChars.add(valid.charAt(i));
	}
	
	private static class NullFilter implements InputFilter {
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Returning null accepts the input unchanged.
			return null;
		}
	}
	
	private class ValidFilter implements InputFilter {
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// With no allowed characters stored, every input is accepted.
			if(mValidChars.isEmpty())
				return null;
			if(source.length() == 0)
				return null;
			
			StringBuilder sb = new StringBuilder();
			
			// Only characters from start to end are checked; with valid "abc", typing "a1b" yields
			// "ab".
			for(int i = start; i < end; i++) {
				if(mValidChars.contains(source.charAt(i)))
					sb.append(source.charAt(i));
			}
			
			// If nothing was removed, null accepts the original input along with its spans.
			if(source.toString().compareTo(sb.toString()) == 0)
				return null;
			
			return sb;
		}
	}
	
	private class Watcher implements TextWatcher {
		public void afterTextChanged(Editable s) {
			// Edits are reported on the game thread, and only while a nonzero state is set and
			// init has run. The text is taken here; an edit whose state was detached or replaced
			// before the game thread runs it is dropped.
			if((mState != 0) && (mActivity != null)) {
				final long state = mState;
				final String text = s.toString();
				mActivity.runOnGameThread(new Runnable() {
					public void run() {
						if(mState == state)
							PhobicNativeInterface.editorChanged(state, text);
					}
				});
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		public void onTextChanged(CharSequence s, int start, int after, int before) { }
	}
}
