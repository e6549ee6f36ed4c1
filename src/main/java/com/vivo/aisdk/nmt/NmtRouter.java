/*
 * Router for the NMT module: each createFrame makes a new NmtFrame, initFrame does nothing, and
 * releaseFrame releases the OfflineNmt singleton.
 */
package com.vivo.aisdk.nmt;

import com.vivo.aisdk.nmt.impl.OfflineNmt;
import com.vivo.aisdk.router.IFrame;
import com.vivo.aisdk.router.IRouter;

public class NmtRouter implements IRouter {

    @Override
    public IFrame createFrame() {
        return new NmtFrame();
    }

    @Override
    public void initFrame() {
    }

    @Override
    public void releaseFrame() {
        OfflineNmt.getInstance().release();
    }
}
