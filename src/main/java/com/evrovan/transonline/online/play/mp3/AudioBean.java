package com.evrovan.transonline.online.play.mp3;

import java.io.File;

/** One clip that PlayManager reads aloud: its speech audio, once fetched. */
public class AudioBean {
    private File audioFile;

    public File getAudioFile() {
        return audioFile;
    }

    public void setAudioFile(File audioFile) {
        this.audioFile = audioFile;
    }
}
