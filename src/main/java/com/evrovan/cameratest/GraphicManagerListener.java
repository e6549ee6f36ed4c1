package com.evrovan.cameratest;

/**
 * Listen to some key point of GraphicManager
 */
public interface GraphicManagerListener {
    /**
     * call when start initiating
     */
    void onPreInit();

    /**
     * call when start initiating and preposition works have done
     */
    void onPostInit();

    /**
     * Called from release after the engine and pool are torn down. The listener is dropped right
     * after.
     */
    void onPostRelease();
}
