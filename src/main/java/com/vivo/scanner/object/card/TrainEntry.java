/*
 * Holds a train card's number, type, route, departure and arrival times, links, passenger and seat
 * as strings; it has the same fields as TrainBookingEntry except the time stamp and station list.
 */
package com.vivo.scanner.object.card;

/**
 * Entry to describe the train card's information.
 */

public class TrainEntry extends BaseEntry {

    private static final long serialVersionUID = 1L;

    /**
     * No default here, so this is null until setTrainType runs; every other string starts empty.
     */
    private String mTrainType;
    private String mTrainNo = "";
    private String mOrigin = "";
    private String mDestination = "";
    /**
     * Times are kept as the text given; unlike TrainStationEntry.Station, nothing here parses them
     * into milliseconds.
     */
    private String mArriveTime = "";
    private String mDepartTime = "";
    private String mDetailUrl = "";
    private String mSource = "";
    private String mDetailToApp = "";
    private String mPassenger = "";
    private String mSeatNo = "";

    /**
     * Each setter stores its argument unchecked, so an empty or null value simply replaces the
     * current one.
     */
    public void setDetailToApp(String detailToApp) {
        mDetailToApp = detailToApp;
    }

    public void setTrainType(String trainType) {
        mTrainType = trainType;
    }

    public void setTrainNo(String trainNo) {
        mTrainNo = trainNo;
    }

    public void setOrigin(String origin) {
        mOrigin = origin;
    }

    public void setDestination(String destination) {
        mDestination = destination;
    }

    public void setArriveTime(String arriveTime) {
        mArriveTime = arriveTime;
    }

    public void setDepartTime(String departTime) {
        mDepartTime = departTime;
    }

    public void setDetailUrl(String detailUrl) {
        mDetailUrl = detailUrl;
    }

    public void setSource(String source) {
        mSource = source;
    }

    public void setPassenger(String passenger) {
        this.mPassenger = passenger;
    }

    public void setSeatNo(String seatNo) {
        this.mSeatNo = seatNo;
    }

    @Override
    public String toString() {
        // A null type shows as 'null' inside the quotes, while an unset string field shows as ''.
        return "TrainEntry{" +
                "mTrainType='" + mTrainType + '\'' +
                ", mTrainNo='" + mTrainNo + '\'' +
                ", mOrigin='" + mOrigin + '\'' +
                ", mDestination='" + mDestination + '\'' +
                ", mArriveTime='" + mArriveTime + '\'' +
                ", mDepartTime='" + mDepartTime + '\'' +
                ", mDetailUrl='" + mDetailUrl + '\'' +
                ", mSource='" + mSource + '\'' +
                ", mDetailToApp='" + mDetailToApp + '\'' +
                ", mPassenger='" + mPassenger + '\'' +
                ", mSeatNo='" + mSeatNo + '\'' +
                '}';
    }
}
