/*
 * Extends the MapEntry location with a spot's score, opening time, ticket text and three detail
 * links. Opening time, ticket text and the H5 link have getters; the score and the other two links
 * are read only by toString.
 */
package com.vivo.scanner.object.card;

/**
 * Entry to describe the spot card's information.
 */

public class SpotEntry extends MapEntry {

    private static final long serialVersionUID = 1L;

    /**
     * The score is -1 until setScore runs; it is stored as a float, so it prints as -1.0.
     */
    private float mScore = -1;
    /**
     * Strings start empty, so the getters return "" instead of null until set.
     */
    private String mOpeningTime = "";
    private String mTicketInformation = "";
    private String mDetailToApp = "";
    private String mDetailToH5 = "";
    private String mDetailToFastApplication = "";

    public void setScore(float score) {
        this.mScore = score;
    }

    public String getOpeningTime() {
        return mOpeningTime;
    }

    public void setOpeningTime(String openingTime) {
        mOpeningTime = openingTime;
    }

    public String getTicketInformation() {
        return mTicketInformation;
    }

    public void setTicketInformation(String ticketInformation) {
        mTicketInformation = ticketInformation;
    }

    public void setDetailToApp(String detailToApp) {
        mDetailToApp = detailToApp;
    }

    public String getDetailToH5() {
        return mDetailToH5;
    }

    public void setDetailToH5(String detailToH5) {
        mDetailToH5 = detailToH5;
    }

    public void setDetailToFastApplication(String detailToFastApplication) {
        mDetailToFastApplication = detailToFastApplication;
    }

    @Override
    public String toString() {
        // Covers this class's six fields only; longitude, latitude and addresses from MapEntry are
        // not printed.
        return "SpotEntry{" +
                "mScore=" + mScore +
                ", mOpeningTime='" + mOpeningTime + '\'' +
                ", mTicketInformation='" + mTicketInformation + '\'' +
                ", mDetailToApp='" + mDetailToApp + '\'' +
                ", mDetailToH5='" + mDetailToH5 + '\'' +
                ", mDetailToFastApplication='" + mDetailToFastApplication + '\'' +
                '}';
    }
}
