package com.vivo.aisdk.router;

/** Creates and sets up the frames of one SDK area. */
public interface IRouter {
    IFrame createFrame();

    void initFrame();

    void releaseFrame();
}
