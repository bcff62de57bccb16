package com.amazon.gear.androidclientlib.adtracking;

/**
 * Ad impression data
 */
public class AdImpressionData {
    private final String refTag;
    private final String asin;

    /**
     * Either value may be null; the tracker then leaves that query parameter out.
     */
    public AdImpressionData(String refTag, String asin) {
        this.refTag = refTag;
        this.asin = asin;
    }

    /**
     *
     * @return the reference tag of the product
     */
    public String getRefTag() {
        return refTag;
    }

    /**
     *
     * @return the ASIN of the product
     */
    public String getAsin() {
        return asin;
    }
}
