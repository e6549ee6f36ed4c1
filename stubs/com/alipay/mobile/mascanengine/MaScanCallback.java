/*
 * Stand-in for the Alipay scan engine's callback: the camera scan service calls it with the codes
 * that the engine (MaScanEngineServiceImpl.getEngineClazz()) found in a preview frame.
 */
package com.alipay.mobile.mascanengine;

public interface MaScanCallback {
    void onResultMa(MultiMaScanResult result);
}
