/*
 * Stores and reads string values by key in the app's default SharedPreferences, obtained once at
 * construction through the main activity instance.
 */
package com.mirevo.engine;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.eltanix.bf_core.application.ApplicationContext;

public class Preferences {
	
	SharedPreferences m_sharedPreferences;
	
	
	public Preferences()
	{
		m_sharedPreferences = PreferenceManager.getDefaultSharedPreferences( ApplicationContext.getMainActivityInstance() );
	}

	
	public boolean containsKey(String key)
	{
		return m_sharedPreferences.contains(key);
	}
	
	
	public String getValue(String key)
	{
		// Yields null when the key is absent.
		return m_sharedPreferences.getString(key, null);
	}
	
	
	public void setValue(String key, String value)
	{
		SharedPreferences.Editor editor = m_sharedPreferences.edit();
		editor.putString(key, value);
		// apply makes the change visible to reads at once and writes it to disk in the background.
		editor.apply();
	}
}
