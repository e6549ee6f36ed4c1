package com.evrovan.transonline.online.play.mp3;

import java.io.File;

/** One clip: the URL-encoded text, its language, and the audio file once fetched. */
public class AudioBean {
    private final String encodedText;
    private final String language;
    private File audioFile;

    public AudioBean(String encodedText, String language) {
        this.encodedText = encodedText;
        this.language = language;
    }

    public String getEncodedText() {
        return encodedText;
    }

    public String getLanguage() {
        return language;
    }

    public File getAudioFile() {
        return audioFile;
    }

    public void setAudioFile(File audioFile) {
        this.audioFile = audioFile;
    }
}
