/*
 * Carries one push message from either service: the custom JSON payload, title, alert text and the
 * activity class name to open. toString serialises these back under the same extra keys the
 * listeners read.
 */
package com.mirevo.engine.pushnotifications;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification {
	
	protected JSONObject m_data;
	protected String m_title;
	protected String m_message;
	protected String m_activity;
	
	public Notification(JSONObject data, String title, String message,
			String activity_name) {
		m_data = data;
		m_title = title;
		m_message = message;
		m_activity = activity_name;
	}
	
	public String getTitle() {
		return m_title;
	}
	
	public JSONObject getData() {
		return m_data;
	}
	
	public String getMessage() {
		return m_message;
	}
	
	public String getActivityName() {
		return m_activity;
	}
	
	/**
	 * custom is nested as a JSON object here, not as the string form the intent extra had.
	 */
	public String toString() {
		JSONObject temp = new JSONObject();
		try {
			temp.put("android_title", m_title);
			temp.put("android_activity", m_activity);
			temp.put("alert", m_message);
			temp.put("custom", m_data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return temp.toString();
	}
}
