package com.evrovan.transonline.online.play;

import com.evrovan.transonline.online.play.mp3.AudioBean;

/** Playback events of PlayManager, delivered on the main thread. */
public interface PlayListener {
    void onStart(AudioBean audioBean);

    void onFailed(AudioBean audioBean, PlayError error);

    void onComplete(AudioBean audioBean);

    void onLoading(AudioBean audioBean);

    void onStop(AudioBean audioBean);

    void onResume(AudioBean audioBean);

    void onPause(AudioBean audioBean);
}
