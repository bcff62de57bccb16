/*
 * Builds and updates a preference menu whose contents native code decides, and sends the user's
 * edits back to native code. buildPreferences passes the target group to native code; the add*
 * methods inflate one labelled row per preference on the UI thread and return its control view,
 * which is the handle that set* methods and the native *Changed calls use to identify that
 * preference. Listener classes forward clicks, slider moves and text edits to native code on the
 * game thread. Dropdowns keep one DropdownCallback per key in mDropdownCallbacks, which lets
 * buildChoiceList connect the radio list the activity shows back to the right preference.
 */
package com.mirevo.engine;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Class for populating & updating the preference setting menu.
 * 
 * The layouts of the various preferences are defined in the pref_category,
 * bool_pref, choice_button, float_pref, string_pref, and trigger_pref
 * layouts.
 * 
 * The callback classes in this file are used to catch the events of clicking
 * on the various classes of UI elements and sending update messages to the
 * appropriate native function.
 */
public class PhobicPreferences {
	// This is a list of interface elements that we've created for the
	// preference menu.
	private ArrayList<View> mPreferenceViews = new ArrayList<View>();
	
	// - A list of the callback objects for the current preference menu
	// - Maps the key value that will be passed to the native preference update
	//   event function to the callback
	private Map<String, DropdownCallback> mDropdownCallbacks =
			new HashMap<String, DropdownCallback>();
	
	// - Reference to the main AndroidActivity object
	// - Used mostly for accessing the inflater
	private AndroidActivity mActivity;
	
	/**
	 * The activity supplies the layout inflater and the runners for the UI and game threads used
	 * throughout.
	 */
	public PhobicPreferences(AndroidActivity activity) {
		mActivity = activity;
	}
	
	/**
	 * onPreExecute runs on the thread that calls execute, here the UI thread, so the inflation and
	 * addView happen there; doInBackground has nothing to do. The label is shown at twice the
	 * layout's text size, so 16px becomes 32px.
	 */
	private void addCategoryLabel(
	        final ViewGroup group,
	        final String label) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				new AsyncTask<Void,Void,Void>() {
					public Void doInBackground(Void... nothing) {
						return null;
					}
					public void onPreExecute() {
				        View view = mActivity.getInflater().inflate(
				        		R.layout.pref_category, null);
				        TextView text =(TextView)view.findViewById(
				        		R.id.layout_text);
				        text.setText(label);
				        text.setTextSize(
				        		TypedValue.COMPLEX_UNIT_PX,
				        		2f*text.getTextSize());
				        group.addView(view);
					}
				}.execute();
			}
		});
	}

	/**
	 * Blocks the caller until the row is inflated on the UI thread and returns the control inside
	 * it. This must not be called on the UI thread, because get waits for a task that is queued
	 * there. Returns null if the wait is interrupted or the task fails.
	 */
	private View addPreference(
	        final ViewGroup group,
	        final String label,
	        final int pref,
	        final int id) {
		final AsyncTask<Void,Void,View> task = new AsyncTask<Void,Void,View>() {
			// Carries the control from onPreExecute to doInBackground. AsyncTask runs onPreExecute
			// to completion before doInBackground starts, so the value is set when it is read.
			private View result;
			
			public void onPreExecute() {
		        // Passing group as the parent with attachToRoot false gives the row the group's
		        // layout params; addView then attaches it explicitly.
		        View view = mActivity.getInflater().inflate(pref, group, false);

		        TextView text =(TextView)view.findViewById(R.id.layout_text);
		        text.setText(label);
		        group.addView(view);
		        
		        // id selects the control inside the row, for example layout_checkbox for a boolean
		        // row.
		        result = view.findViewById(id);
			}
			
			public View doInBackground(Void... v) {
				return result;
			}
		};
		
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				task.execute();
			}
		});
		
		try {
			return task.get();
		} catch (InterruptedException e) {
			return null;
		} catch (ExecutionException e) {
			return null;
		}
	}

	private View addPreferenceBoolean(
			ViewGroup group,
			final String label,
			final boolean value) {		
		// The returned checkbox is the handle later passed to setBoolPreference and reported
		// through BoolCallback.
		final CheckBox checkbox = (CheckBox)addPreference(group, label,
				R.layout.bool_pref, R.id.layout_checkbox);
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				checkbox.setChecked(value);
				checkbox.setOnClickListener(new BoolCallback());
			}
		});
		return checkbox;
	}
	
	private View addPreferenceDropdown(
			ViewGroup group,
			String label,
			final String key,
			final String[] values,
			int value) {
		// A negative index is clamped so that values[selected] stays in range; for example -1
		// shows values[0].
		if(value < 0) {
			value = 0;
		}
				
		final Button trigger = (Button)addPreference(group, label,
				R.layout.trigger_pref, R.id.layout_button);
		final DropdownCallback callback =
				new DropdownCallback(label, values, value, trigger, key);
		// A later dropdown with the same key replaces the earlier entry, so setDropdownPreference
		// and buildChoiceList reach the newest callback.
		mDropdownCallbacks.put(key, callback);
		// value was reassigned above, so a final copy is needed for the Runnable.
		final int selected = value;
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				trigger.setText(values[selected]);
				trigger.setOnClickListener(callback);
			}
		});
		return trigger;
	}
	
	private View addPreferenceFloat(
	        ViewGroup group,
	        final String label,
	        final float value,
	        final float max) {
		// The slider works in whole steps: max and value are truncated to int, so a max of 10.7
		// gives 10 steps. FloatCallback later reports progress divided by the untruncated max.
		final SeekBar seekbar = (SeekBar)addPreference(group, label,
				R.layout.float_pref, R.id.layout_seekbar);
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				seekbar.setMax((int)max);
				seekbar.setProgress((int)value);
				seekbar.setOnSeekBarChangeListener(new FloatCallback(max));
			}
		});
		// Only sliders are recorded in mPreferenceViews; clearPreferences empties the list.
		mPreferenceViews.add(seekbar);
		return seekbar;
	}
	
	private View addPreferenceString(
	        ViewGroup group,
	        final String label,
	        final String value) {
		// No listener is attached here, because PreferenceEditText reports its own text when it
		// loses focus or is hidden.
		final PreferenceEditText textField =
				(PreferenceEditText) addPreference(group, label,
						R.layout.string_pref, R.id.layout_textfield);
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				textField.setText(value);
			}
		});
		return textField;
	}
	
	private View addPreferenceTrigger(
	        ViewGroup group,
	        final String label,
	        final String buttonLabel) {
		final Button trigger =
				(Button)addPreference(group, label,
						R.layout.trigger_pref, R.id.layout_button);
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				trigger.setText(buttonLabel);
				trigger.setOnClickListener(new TriggerCallback());
			}
		});
		return trigger;
	}
	/**
	 * Empties the recorded views; count only presizes the list and does not add entries.
	 */
	private void clearPreferences(int count) {
		mPreferenceViews.clear();
		mPreferenceViews.ensureCapacity(count);
	}
	
	private void setBoolPreference(final View checkbox, final boolean value) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				((CheckBox)checkbox).setChecked(value);
			}
		});
	}
	
	/**
	 * select runs on the UI thread. It updates the button text and also calls
	 * dropdownPreferenceChanged, so native code receives a change event for a value it set itself.
	 * The key must already have been registered by addPreferenceDropdown.
	 */
	private void setDropdownPreference(final String key, final int value) {
		Logger.v("setDropdownPreference " + key + "," + value +
				"," + mDropdownCallbacks.size());
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mDropdownCallbacks.get(key).select(value);
			}
		});
	}
	
	/**
	 * value is a fraction of the slider range: 0.25 with a max of 100 gives progress 25. Because
	 * FloatCallback fires for programmatic changes, this also reports the value back.
	 */
	private void setFloatPreference(final View slider, final float value) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				((SeekBar)slider).setProgress((int)(
						value * ((SeekBar)slider).getMax()));
			}
		});
	}
	
	private void setStringPreference(final View text, final String value) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				((PreferenceEditText)text).setText(value);
			}
		});
	}
	
	/**
	 * Displays the list of choices when a dropdown menu preference trigger is
	 * clicked.  Builds choice buttons and visually indicates the current
	 * selection.
	 * 
	 * @param choices
	 *            The list of choices
	 * @param selectedIndex
	 *            The index within the list of choices for the current option
	 * @param currentKey
	 *            The key value for the dropdown preference being handled
	 */
	public void buildChoiceList(RadioGroup list, String[] choices,
			int selectedIndex, String currentKey) {
		// The old listener is detached first, so clearing and re-checking buttons cannot call
		// select on a stale callback.
		list.setOnCheckedChangeListener(null);
		list.removeAllViews();
		list.clearCheck();
		
		if(selectedIndex < 0) {
			selectedIndex = 0;
		}
		
		for(int i=0;i<choices.length;i++) {
			RadioButton button = (RadioButton) mActivity.getInflater().inflate(
					R.layout.choice_button,
					null);
			Logger.v("Button: "+choices[i] + " " + i);
			button.setText(choices[i]);
			// Each button's id equals its index, so check(selectedIndex) and the id passed to
			// onCheckedChanged map directly to positions in choices.
			button.setId(i);
			list.addView(button);
		}
		
		list.check(selectedIndex);
		// The listener is attached only after the initial check, so showing the list does not
		// report a change; only a later user pick calls select.
		list.setOnCheckedChangeListener(new DropdownChangeCallback(
				mDropdownCallbacks.get(currentKey)));
	}
	
	/**
	 * Build/update the game preference UI.
	 */
	public void buildPreferences(ViewGroup group) {
		// Native code populates group, presumably through the add* methods above.
		nativeBuildPreferences(group);
	}
	
	private native void nativeBuildPreferences(ViewGroup group);
	
	/**
	 * In each native call the View argument is the control returned by an add* method, which
	 * identifies the preference.
	 */
	private static native void triggerPreference(View view);
	
	private static native void stringPreferenceChanged(View view, String value);
	
	private static native void boolPreferenceChanged(View view, boolean value);
	
	private static native void floatPreferenceChanged(View view, float value);
	
	private static native void dropdownPreferenceChanged(View view, int value);
	
	/**
	 * Reports the current text to native code whenever the field loses focus or is hidden. Reports
	 * happen only if the context is an AndroidActivity; otherwise mActivity stays null.
	 */
	public static class PreferenceEditText extends EditText {
		private AndroidActivity mActivity = null;
		
		public PreferenceEditText(Context context) {
			super(context);
			if(context instanceof AndroidActivity) {
				mActivity = (AndroidActivity)context;
			}
		}
		
		public PreferenceEditText(Context context, AttributeSet attrs) {
			super(context, attrs);
			if(context instanceof AndroidActivity) {
				mActivity = (AndroidActivity)context;
			}
		}

		@Override
		public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
			if(!focused && mActivity != null) {
				mActivity.runOnGameThread(new Runnable() {
					public void run() {
						stringPreferenceChanged(
								PreferenceEditText.this,
								PreferenceEditText.this.getText().toString());
					}
				});
			}
		}

		@Override
		protected void onVisibilityChanged(View changedView, int visibility) {
			super.onVisibilityChanged(changedView, visibility);
			// Fires only when this view itself changes visibility, not an ancestor. The mask is
			// nonzero for both INVISIBLE and GONE and zero for VISIBLE.
			if(changedView == this && (visibility&(INVISIBLE|GONE)) != 0 &&
					mActivity != null) {	
				mActivity.runOnGameThread(new Runnable() {
					public void run() {
						stringPreferenceChanged(
								PreferenceEditText.this,
								PreferenceEditText.this.getText().toString());
					}
				});
			}
		}
	}
	
	/**
	 * Holds the dropdown's current index. A click asks the activity to show the choice list,
	 * passing the key so that buildChoiceList can look this callback up again.
	 */
	private class DropdownCallback implements View.OnClickListener {		
		private String mLabel;
		private String[] mValues;
		private int mSelected;
		private TextView mTrigger;
		private String mKey;
		
		public DropdownCallback(
				String label,
				String[] values,
				int selected,
				TextView trigger,
				String key) {
			mLabel = label;
			mValues = values;
			mSelected = selected;
			mTrigger = trigger;
			mKey = key;
		}
		
		public void onClick(View v) {
			Logger.v("showChoiceList "+mLabel+" "+mSelected+" "+mKey);
			mActivity.showChoiceList(mLabel, mValues, mSelected, mKey);
		}
		/**
		 * Called on the UI thread, because it sets the button text. A negative index is clamped to
		 * 0 before indexing mValues; the new index is then reported to native code on the game
		 * thread.
		 */
		public void select(int selected) {
			if(selected < 0) {
				selected = 0;
			}
			mSelected = selected;
			mTrigger.setText(mValues[mSelected]);
			final int s = selected;
			mActivity.runOnGameThread(new Runnable() {
				public void run() {
					dropdownPreferenceChanged(mTrigger, s);
				}
			});
		}
	}
	
	private class DropdownChangeCallback implements RadioGroup.OnCheckedChangeListener {
		private DropdownCallback mCallback;
		public DropdownChangeCallback(
				DropdownCallback callback) {
			mCallback = callback;
		}
		/**
		 * id is the choice index, because buildChoiceList set each button's id to its position.
		 */
		public void onCheckedChanged(RadioGroup g, int id) {
			mCallback.select(id);
		}
	}
	
	private class TriggerCallback implements View.OnClickListener {
		public void onClick(final View view) {
			mActivity.runOnGameThread(new Runnable() {
				public void run() {
					triggerPreference(view);
				}
			});
		}
	}
	/**
	 * Reports progress as a fraction of max, for example progress 30 with max 60 gives 0.5.
	 * fromUser is ignored, so programmatic setProgress calls are reported too.
	 */
	private class FloatCallback implements SeekBar.OnSeekBarChangeListener {
		private float mMax;
		
		public FloatCallback(
				float max) {
			mMax = max;
		}
		
		public void onProgressChanged(final SeekBar seekBar,
				final int progress, boolean fromUser) {
			mActivity.runOnGameThread(new Runnable() {
				public void run() {
					floatPreferenceChanged(seekBar, progress / mMax);
				}
			});
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
	
	/**
	 * The click has already toggled the box, so isChecked gives the new value sent to native code.
	 */
	private class BoolCallback implements View.OnClickListener {
		public void onClick(final View view) {
			mActivity.runOnGameThread(new Runnable() {
				public void run() {
					boolPreferenceChanged(view,((CheckBox)view).isChecked());
				}
			});
		}
	}
}
