/*
 * Hero contract: extracts a string from an Intent, refreshes a widget using the app, and
 * initializes with an activity.
 */
package com.mirevo.engine.silverscreen;

import android.content.Intent;

import com.mirevo.engine.AndroidActivity;
import com.mirevo.engine.AndroidApp;

public interface PhobicSilverscreenHero {
	public String getIntentData(Intent intent);
	public void updateHeroWidget(AndroidApp androidApp);
	public void initialize(AndroidActivity activity);
}
