/*
 * Reports whether a class can be loaded by name; Class.forName also initializes it, only
 * ClassNotFoundException gives false, and other loading errors propagate.
 */
package com.amazon.gear.androidclientlib.util;

public class ReflectionUtils {
    public static boolean isClassAvailable(String className) {
        boolean available = false;
        try {
            Class.forName(className);
            available = true;
        } catch (ClassNotFoundException classNotFoundException) {
            // Do nothing, boolean pre-initialized
        }
        return available;
    }
}
