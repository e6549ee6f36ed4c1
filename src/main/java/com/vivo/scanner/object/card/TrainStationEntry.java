/*
 * Pairs a TrainBookingEntry with one chosen stop, and defines Station. A Station keeps a stop's
 * name with its arrival and departure time strings, and converts each time into milliseconds since
 * midnight when it is built. TrainBookingEntry holds a list of these Station objects and prints
 * them through its own toString.
 */
package com.vivo.scanner.object.card;

import android.text.TextUtils;

import com.vivo.scanner.util.DateFormatUtils;

import java.io.Serializable;

/**
 * Entry to describe the train station card's information.
 */

public class TrainStationEntry extends BaseEntry {

    private static final long serialVersionUID = 1L;

    private TrainBookingEntry mTrainBookingEntry;
    private Station mChosenStation;

    public static class Station implements Serializable {

        private static final long serialVersionUID = 1L;

        private String mStationName = "";
        private String mStationArriveTime = "";
        private String mStationDepartTime = "";
        /**
         * Each of these two values is -1 when its time string is empty, null or fails the format
         * check; otherwise it holds the hours and minutes as milliseconds.
         */
        private long mTimeMillisArrive = -1;
        private long mTimeMillisDepart = -1;

        public Station(String name, String arriveTime, String departTime) {
            mStationName = name;
            mStationArriveTime = arriveTime;
            mStationDepartTime = departTime;

            // TextUtils.isEmpty is true for null as well as "", so a missing time never reaches
            // parseTimeToMillis.
            if (!TextUtils.isEmpty(mStationArriveTime)) {
                mTimeMillisArrive = parseTimeToMillis(mStationArriveTime);
            }
            if (!TextUtils.isEmpty(mStationDepartTime)) {
                mTimeMillisDepart = parseTimeToMillis(mStationDepartTime);
            }
        }

        /**
         * Counts only hours and minutes: a time that passes the check and splits into 08 and 30
         * gives (8 * 60 + 30) * 60 * 1000 = 30,600,000. Any other input returns -1.
         */
        private long parseTimeToMillis(String time) {
            if (DateFormatUtils.isDateValid(time, DateFormatUtils.timeFormat)) {
                String[] hourAndMin = time.split(":");
                return ( Integer.valueOf(hourAndMin[0]) * 60
                        + Integer.valueOf(hourAndMin[1]) ) * 60 * 1000;
            }
            return -1;
        }

        @Override
        public String toString() {
            return "Station{" +
                "mStationName='" + mStationName + '\'' +
                ", mStationArriveTime='" + mStationArriveTime + '\'' +
                ", mStationDepartTime='" + mStationDepartTime + '\'' +
                ", mTimeMillisArrive=" + mTimeMillisArrive +
                ", mTimeMillisDepart=" + mTimeMillisDepart +
                '}';
        }
    }

    @Override
    public String toString() {
        return "TrainStationEntry{" +
            "mTrainBookingEntry=" + mTrainBookingEntry +
            ", mChosenStation=" + mChosenStation +
            '}';
    }
}
