/*
 * Holds attribute arrays and index constants. The index constants give positions within attrsAll
 * (three entries) and within attrsPair (its first and third entries).
 */
package app.resources;

public abstract class StyleableIndexes { 

    public static final int[] attrsAll = { android.R.attr.name, android.R.attr.id, android.R.attr.tag };
    public static final int indexFirst = 0;
    public static final int indexSecond = 1;
    public static final int indexThird = 2;
    public static final int[] attrsPair = { android.R.attr.name, android.R.attr.tag };
    public static final int indexAltFirst = 0;
    public static final int indexAltSecond = 1;
}
