/*
 * Holds a shopping command card's title, price, two link strings and an entry type, filled through
 * setters and read in this class only by toString.
 */
package com.vivo.scanner.object.card;

/**
 * Entry to describe the shopping command card's information.
 */

public class ShoppingCommandEntry extends BaseEntry {

    private static final long serialVersionUID = 1L;

    private String mTitle = "";
    /**
     * Price and entry type start at -1 and keep that value until their setters run, so -1 in
     * toString means the setter was never called or was given -1.
     */
    private float mPrice = -1;
    private String mAppUrl = "";
    private String mHtmlUrl = "";
    private String mOriginKey = "";
    private int mEntryType = -1;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setPrice(float price) {
        mPrice = price;
    }

    public void setAppUrl(String appUrl) {
        mAppUrl = appUrl;
    }

    public void setHtmlUrl(String htmlUrl) {
        mHtmlUrl = htmlUrl;
    }

    public void setEntryType(int entryType) {
        mEntryType = entryType;
    }

    @Override
    public String toString() {
        return "ShoppingCommandEntry{" +
                "mTitle='" + mTitle + '\'' +
                ", mPrice=" + mPrice +
                ", mAppUrl='" + mAppUrl + '\'' +
                ", mHtmlUrl='" + mHtmlUrl + '\'' +
                ", mOriginKey='" + mOriginKey + '\'' +
                ", mEntryType=" + mEntryType +
                '}';
    }
}
