/*
 * Maps each answer code of the on-device service to a short English message through one switch. A
 * code without a case gives "unknown code " followed by the number.
 */
package com.vivo.aisdk.compatibility;

/** What the on-device service's answer codes mean. */
public final class IPCJsonConstants {
    private IPCJsonConstants() {
    }

    /**
     * Never returns null, so a caller can log the result of any code directly; for example, -6
     * gives "service version too low".
     */
    public static String IpcCallCode2Message(int code) {
        switch (code) {
            case 1000: return "accepted";
            case 2: return "queued until the service is ready";
            case 3: return "request cancelled";
            case 0: return "service did not handle the request";
            case -1: return "invalid request or params";
            case -2: return "service can not be bound";
            case -3: return "ipc error";
            case -6: return "service version too low";
            default: return "unknown code " + code;
        }
    }
}
