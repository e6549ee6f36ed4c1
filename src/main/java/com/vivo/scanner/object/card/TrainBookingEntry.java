/*
 * Describes one train trip for a booking card: number and type, origin and destination with their
 * times, links, passenger, seat, a time stamp and an optional station list. Each field has its own
 * setter, usable in any order, and toString is the only reader in this class.
 */
package com.vivo.scanner.object.card;

import java.util.ArrayList;

/**
 * Entry to describe the train card's information.
 */

public class TrainBookingEntry extends BaseEntry {

    private static final long serialVersionUID = 1L;

    /**
     * Unlike the other strings, this one has no default, so it stays null and prints as 'null'
     * until setTrainType runs.
     */
    private String mTrainType;
    private String mTrainNo = "";
    private String mOrigin = "";
    private String mDestination = "";
    private String mArriveTime = "";
    private String mDepartTime = "";
    private String mDetailUrl = "";
    private String mSource = "";
    private String mDetailToApp = "";
    private String mPassenger = "";
    private String mSeatNo = "";
    private long mCurTimeMillis = -1;
    /**
     * Null until setStations runs; toString then prints null rather than an empty list.
     */
    private ArrayList<TrainStationEntry.Station> mStations = null;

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

    /**
     * Keeps the caller's list itself, not a copy, so later changes the caller makes to that list
     * show up in this entry.
     */
    public void setStations(ArrayList<TrainStationEntry.Station> stations) {
        this.mStations = stations;
    }

    public void setCurTimeMillis(long curTimeMillis) {
        mCurTimeMillis = curTimeMillis;
    }

    @Override
    public String toString() {
        // The station list prints through ArrayList.toString, which calls Station.toString on each
        // element, so each stop appears with its parsed millisecond times.
        return "TrainBookingEntry{" +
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
            ", mCurTimeMillis=" + mCurTimeMillis +
            ", mStations=" + mStations +
            '}';
    }
}
