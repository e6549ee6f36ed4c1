/*
 * Keeps a location as a longitude, a latitude and two address strings, and is the parent that the
 * hotel, shop and spot entries extend.
 */
package com.vivo.scanner.object.card;

/**
 * Entry of map.
 */

public class MapEntry extends BaseEntry {

    private static final long serialVersionUID = 1L;

    /**
     * -255 lies outside any real longitude or latitude, so a coordinate that was never set can't
     * be mistaken for a real one.
     */
    private double mLng = -255;
    private double mLat = -255;
    private String mAddress = "";
    private String mRealAddress = "";

    public void setLng(double lng) {
        mLng = lng;
    }

    public void setLat(double lat) {
        mLat = lat;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setRealAddress(String realAddress) {
        mRealAddress = realAddress;
    }

    /**
     * The place's name: the entity the card was recognized as.
     */
    public String getName() {
        // Returns what setRealAddress stored, not mAddress, which is what getAddress returns; both
        // are empty strings until set.
        return mRealAddress;
    }

    @Override
    public String toString() {
        return "MapEntry{" +
                "mLng=" + mLng +
                ", mLat=" + mLat +
                ", mAddress='" + mAddress + '\'' +
                ", mRealAddress='" + mRealAddress + '\'' +
                '}';
    }
}
