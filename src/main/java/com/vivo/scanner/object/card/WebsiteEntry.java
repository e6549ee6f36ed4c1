/*
 * Holds a website card's URL and description, both empty strings until their setters run, and
 * prints them in toString.
 */
package com.vivo.scanner.object.card;

/**
 * Entry to describe the website card's information.
 */

public class WebsiteEntry extends BaseEntry {
    private String mWebUrl = "";
    private String mDescription = "";

    /**
     * Stores the argument as given; null is not rejected.
     */
    public void setWebUrl(String webUrl) {
        this.mWebUrl = webUrl;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    @Override
    public String toString() {
        return "WebsiteEntry{" +
                "mWebUrl='" + mWebUrl + '\'' +
                ", mDescription='" + mDescription + '\'' +
                '}';
    }
}
