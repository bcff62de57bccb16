package com.mirevo.engine;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Creates and maintains a "logger"
 * 
 */
public final class Logger {
	/**
	 * Maximum number of entries kept in the in-memory buffer that getBuffer returns; the oldest
	 * are dropped first.
	 */
	private static final int BUFFER_SIZE = 200;

	private static final String DEFAULT_NAME = "com.mirevo.phobicapp";

	private static boolean debug = true;

	private static String appName = DEFAULT_NAME;

	/**
	 * Messages logged before setAppName is called are held here and written out when the real name
	 * is set.
	 */
	private static ArrayList<String> lines = new ArrayList<String>(50);

	private static LinkedList<String> buffer = new LinkedList<String>();

	/**
	 * Writes a message to the log at the debug level (if debug is enabled).
	 * 
	 * @param obj object to be written. The object` toString method is used to
	 * convert to a string.
	 */
	public static void d(Object obj) {
		if (obj == null) {
			obj = "(null)";
		}
		if(debug) {
			log("D: " + obj.toString());
		}
		
		// While the name is still the default, messages are queued instead of going to the system
		// log.
		if (appName.compareTo(DEFAULT_NAME) == 0) {
			lines.add(obj.toString());
			return;
		}
		if (debug) {
			Log.d(appName, obj.toString());
		}
	}

	/**
	 * Debug enable. True by default.
	 * @param logState A flag to enable or disable the state of debugging.
	 */
	public static void debugEnabled(boolean logState) {
	     debug = logState;
	}

	/**
	 * @return whether debugging is enabled.
	 */
	public static boolean debugEnabled() {
		return debug;
	}

	/**
	 * Writes a message to the log at the error level
	 * 
	 * @param obj object to be written. The object` toString method is used to
	 * convert to a string.
	 */
	public static void e(Object obj) {
		if (obj == null) {
			obj = "(null)";
		}
		// Errors and warnings are always buffered and sent to the system log, even when debug is
		// disabled.
		log("E: " + obj.toString());

		if (appName.compareTo(DEFAULT_NAME) == 0) {
			lines.add(obj.toString());
			return;
		}

		Log.e(appName, obj.toString());
	}

	public static String getBuffer() {
		StringBuilder sb = new StringBuilder();

		int size = 0;
		for (String entry : buffer) {
			size += entry.length() + 1;
		}

		sb.ensureCapacity(size);

		for (String entry : buffer) {
			sb.append(entry + "\n");
		}

		return sb.toString();
	}

	/**
	 * Write a message to the log at the information level.
	 * 
	 * @param obj object to be written. The object` toString method is used to
	 * convert to a string.
	 */
	public static void i(Object obj) {
		if (obj == null) {
			obj = "(null)";
		}
		log("I: " + obj.toString());

		if (appName.compareTo(DEFAULT_NAME) == 0) {
			lines.add(obj.toString());
			return;
		}
		if (debug) {
			Log.i(appName, obj.toString());
		}
	}

	private static void log(String entry) {
		// Drops the oldest entries until there is room, so the buffer never goes beyond
		// BUFFER_SIZE.
		while (buffer.size() >= BUFFER_SIZE) {
			buffer.poll();
		}

		buffer.add(entry);
	}

	/**
	 * Sets the name of the application to be used in logging.
	 * 
	 * @param publisher publisher part of the logging name
	 * @param name name of the application
	 */
	public static void setAppName(String publisher, String name) {
		appName = "com." + publisher + "." + name;

		// Queued lines are all written at verbose level, whatever level they were logged at.
		for (String line : lines) {
			Log.v(appName, line);
		}

		lines.clear();
	}

	/**
	 * Write a message to the log at the verbose level
	 * 
	 * @param obj object to be written. The object` toString method is used to
	 * convert to a string.
	 */
	public static void v(Object obj) {
		if (obj == null) {
			obj = "(null)";
		}
		if (debug) {
			log("V: " + obj.toString());
		}

		if (appName.compareTo(DEFAULT_NAME) == 0) {
			lines.add(obj.toString());
			return;
		}
		if (debug) {
			Log.v(appName, obj.toString());
		}
	}

	/**
	 * Write a message to the log at the warn level
	 * 
	 * @param obj object to be written. The object` toString method is used to
	 * convert to a string.
	 */
	public static void w(Object obj) {
		if (obj == null) {
			obj = "(null)";
		}
		log("W: " + obj.toString());

		if (appName.compareTo(DEFAULT_NAME) == 0) {
			lines.add(obj.toString());
			return;
		}
		Log.w(appName, obj.toString());
	}
}
