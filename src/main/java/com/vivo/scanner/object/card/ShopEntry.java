/*
 * Adds a shop's name, lowest price, rating, phone and detail link to the location fields inherited
 * from MapEntry.
 */
package com.vivo.scanner.object.card;

/**
 * Entry to describe the shop card's information.
 */

public class ShopEntry extends MapEntry {
    private String mFullName = "";
    private String mLowestPrice = "";
    /**
     * The rating is -1 until setRating runs. The price is a string here, so no numeric check
     * applies to it.
     */
    private float mRating = -1;
    private String mTel = "";
    private String mShopDetailUrl = "";

    public void setFullName(String fullName) {
        mFullName = fullName;
    }

    public void setLowestPrice(String lowestPrice) {
        mLowestPrice = lowestPrice;
    }

    public void setRating(float rating) {
        mRating = rating;
    }

    public void setTel(String tel) {
        mTel = tel;
    }

    public void setShopDetailUrl(String shopDetailUrl) {
        mShopDetailUrl = shopDetailUrl;
    }

    @Override
    public String toString() {
        // Prints only the shop fields; the inherited location is left out.
        return "ShopEntry{" +
                "mFullName='" + mFullName + '\'' +
                ", mLowestPrice='" + mLowestPrice + '\'' +
                ", mRating=" + mRating +
                ", mTel='" + mTel + '\'' +
                ", mShopDetailUrl='" + mShopDetailUrl + '\'' +
                '}';
    }
}
