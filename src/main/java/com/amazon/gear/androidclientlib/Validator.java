/*
 * Static null check for method arguments; the class itself cannot be instantiated.
 */
package com.amazon.gear.androidclientlib;

public final class Validator {

    private static final String TAG = Validator.class.getName();

    private Validator() { throw new RuntimeException("This utility class isn't meant to be instantiated"); }

    public static void notNull(Object object, String paramName) {
        if (object == null) {
            // The exception message is just the given parameter name.
            throw new IllegalArgumentException(paramName);
        }
    }

}
