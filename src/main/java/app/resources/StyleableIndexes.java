/*
 * Holds attribute arrays and index constants. The index constants give positions within attrsAll
 * (three entries) and within attrsPair (its first and third entries).
 */
package app.resources;

public abstract class StyleableIndexes { 

    public static final int[] attrsAll = { android.R.attr.name, android.R.attr.id, android.R.attr.tag };
    public static final int indexName = 0;
    public static final int indexId = 1;
    public static final int indexTag = 2;
    public static final int[] attrsPair = { android.R.attr.name, android.R.attr.tag };
    public static final int indexPairName = 0;
    public static final int indexPairTag = 1;
}
