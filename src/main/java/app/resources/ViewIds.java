/*
 * Holds fixed integer view identifiers as constants.
 */
package app.resources;

public abstract class ViewIds { 

    public static final int firstViewId = 0x7f0900e9;
    public static final int secondViewId = 0x7f0902a5;
    public static final int thirdViewId = 0x7f0902ee;
}
