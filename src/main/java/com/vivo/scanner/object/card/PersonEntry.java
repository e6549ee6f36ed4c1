/*
 * Stores a person card's name, a summary with its link, and two Weibo link strings, all through
 * setters.
 */
package com.vivo.scanner.object.card;

/**
 * Entry to describe the person card's information.
 */

public class PersonEntry extends BaseEntry {

    private static final long serialVersionUID = 1L;

    /**
     * All fields start as empty strings, so the getters return "" rather than null until set,
     * unless a setter is handed null.
     */
    private String mPersonName = "";
    private String mPersonSummary = "";
    private String mPersonSummaryUrl = "";
    private String mWeiboUrlToApp = "";
    private String mWeiboUrlToH5 = "";

    /**
     * The two Weibo links can only be written; no getter exposes them, and toString is their only
     * reader in this class.
     */
    public void setWeiboUrlToApp(String urlToApp) {
        mWeiboUrlToApp = urlToApp;
    }

    public void setWeiboUrlToH5(String urlToH5) {
        mWeiboUrlToH5 = urlToH5;
    }

    public void setPersonName(String personName) {
        mPersonName = personName;
    }

    public void setPersonSummary(String personSummary) {
        mPersonSummary = personSummary;
    }

    public void setPersonSummaryUrl(String personSummaryUrl) {
        mPersonSummaryUrl = personSummaryUrl;
    }

    public String getPersonName() {
        return mPersonName;
    }

    public String getPersonSummary() {
        return mPersonSummary;
    }

    public String getPersonSummaryUrl() {
        return mPersonSummaryUrl;
    }

    @Override
    public String toString() {
        return "PersonEntry{" +
                "mPersonName='" + mPersonName + '\'' +
                ", mPersonSummary='" + mPersonSummary + '\'' +
                ", mPersonSummaryUrl='" + mPersonSummaryUrl + '\'' +
                ", mWeiboUrlToApp='" + mWeiboUrlToApp + '\'' +
                ", mWeiboUrlToH5='" + mWeiboUrlToH5 + '\'' +
                '}';
    }

}
