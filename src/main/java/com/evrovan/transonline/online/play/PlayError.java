package com.evrovan.transonline.online.play;

/** Why a clip could not be played: the audio could not be fetched, or the player refused it. */
public class PlayError {
    public static final int ERROR_LOAD = 1;
    public static final int ERROR_PLAYER = 2;

    private final int code;
    private final String message;

    public PlayError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "PlayError{" + code + ": " + message + "}";
    }
}
