/*
 * Static helper that swaps a fallback in for a null string; the private constructor throws, so the
 * class can't be instantiated.
 */
package com.amazon.gear.androidclientlib;

/**
 * This utility class helps with String manipulation
 */
public final class StringHelper {
    private static final String TAG = StringHelper.class.getName();

    private StringHelper() {
        throw new RuntimeException("This utility class isn't meant to be instantiated");
    }

    public static String getString(final String inputString, final String defaultString) {
        // Only null is replaced; an empty string is returned unchanged.
        return inputString == null ? defaultString : inputString;
    }
}
