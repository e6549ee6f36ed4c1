/*
 * Carries a music card's name, producer, release and play link through getter and setter pairs.
 */
package com.vivo.scanner.object.card;

/**
 * Entry to describe the music card's information.
 */

public class MusicEntry extends BaseEntry {

    /**
     * Fixed version id for Java serialization; changing it makes data serialized under the old id
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private boolean mIsAlbum;
    /**
     * Unlike most entries, these strings have no empty-string default, so each getter returns null
     * and toString prints 'null' until the matching setter runs.
     */
    private String mName;
    private String mProducer;
    private String mReleased;
    private String mPlayUrl;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getProducer() {
        return mProducer;
    }

    public void setProducer(String producer) {
        mProducer = producer;
    }

    public String getReleased() {
        return mReleased;
    }

    public void setReleased(String released) {
        mReleased = released;
    }

    public String getPlayUrl() {
        return mPlayUrl;
    }

    public void setPlayUrl(String playUrl) {
        mPlayUrl = playUrl;
    }

    @Override
    public String toString() {
        return "MusicEntry{" +
                "mIsAlbum=" + mIsAlbum +
                ", mName='" + mName + '\'' +
                ", mProducer='" + mProducer + '\'' +
                ", mReleased='" + mReleased + '\'' +
                ", mPlayUrl='" + mPlayUrl + '\'' +
                '}';
    }
}
