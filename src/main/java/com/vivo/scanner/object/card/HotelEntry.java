/*
 * Holds a hotel card's details as plain mutable fields, on top of the coordinates and addresses
 * inherited from MapEntry. Callers fill it through the setters in any order, and nothing in this
 * class reads the values back except toString, which builds a debug string from them.
 */
package com.vivo.scanner.object.card;

/**
 * Entry to describe the hotel card's information.
 */

public class HotelEntry extends MapEntry {
    private String mFulName = "";
    private String mLowestPrice = "";
    /**
     * The rating stays -1 until setRating is called, so a rating that was never set prints as -1.0
     * in toString.
     */
    private float mRating = -1;
    private String mTel = "";
    private String mHotelDetailUrl = "";
    private String mCheckInTime = "";
    private String mCheckOutTime = "";
    private String mDetailToApp = "";
    private String mRoomType = "";
    private String mCheckInName = "";
    private long mCurTimeMillis = -1;

    /**
     * Setters store the argument as given, with no null check, so passing null replaces the
     * empty-string default and toString then prints 'null'.
     */
    public void setFulName(String fulName) {
        mFulName = fulName;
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

    public void setHotelDetailUrl(String hotelDetailUrl) {
        mHotelDetailUrl = hotelDetailUrl;
    }

    public void setCheckInTime(String checkInTime) {
        mCheckInTime = checkInTime;
    }

    public void setCheckOutTime(String checkOutTime) {
        mCheckOutTime = checkOutTime;
    }

    public void setDetailToApp(String detailToApp) {
        mDetailToApp = detailToApp;
    }

    public void setRoomType(String roomType) {
        mRoomType = roomType;
    }

    public void setCheckInName(String checkInName) {
        mCheckInName = checkInName;
    }

    public void setCurTimeMillis(long curTimeMillis) {
        mCurTimeMillis = curTimeMillis;
    }

    @Override
    public String toString() {
        // Lists only the fields declared here; the inherited coordinates and addresses are not
        // included, because MapEntry.toString is not called.
        return "HotelEntry{" +
            "mFulName='" + mFulName + '\'' +
            ", mLowestPrice='" + mLowestPrice + '\'' +
            ", mRating=" + mRating +
            ", mTel='" + mTel + '\'' +
            ", mHotelDetailUrl='" + mHotelDetailUrl + '\'' +
            ", mCheckInTime='" + mCheckInTime + '\'' +
            ", mCheckOutTime='" + mCheckOutTime + '\'' +
            ", mDetailToApp='" + mDetailToApp + '\'' +
            ", mRoomType='" + mRoomType + '\'' +
            ", mCheckInName='" + mCheckInName + '\'' +
            ", mCurTimeMillis=" + mCurTimeMillis +
            '}';
    }
}
