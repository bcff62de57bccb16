/*
 * Gesture handler contract: initialized with an activity, then notified on pause and resume.
 */
package com.mirevo.engine.silverscreen;

import com.mirevo.engine.AndroidActivity;

public interface PhobicSilverscreenGestures {
	public void initialize(AndroidActivity activity);
	public void onPause();
	public void onResume();
}
