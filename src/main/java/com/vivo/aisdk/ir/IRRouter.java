/*
 * Router for the IR frame type: it creates IRFrame instances, sets up the offline IR manager and
 * the Dispatcher singleton on init, and releases the offline manager on release.
 */
package com.vivo.aisdk.ir;

import com.vivo.aisdk.ir.dispatch.Dispatcher;
import com.vivo.aisdk.ir.offline.OfflineIrManager;
import com.vivo.aisdk.router.IFrame;
import com.vivo.aisdk.router.IRouter;

public class IRRouter implements IRouter {
    @Override
    public IFrame createFrame() {
        return new IRFrame();
    }

    @Override
    public void initFrame() {
        OfflineIrManager.getInstance().init();
        // Called only so that the singleton gets created.
        Dispatcher.getInstance();
    }

    @Override
    public void releaseFrame() {
        OfflineIrManager.getInstance().release();
    }
}
