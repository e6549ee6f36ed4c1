/*
 * Stand-in for the vendor upgrade SDK's answer to a version query: the newest published version
 * (code and name), its package size, and whether it is newer than the installed one.
 */
package com.vivo.upgradelibrary.upmode.appdialog;

public class AppUpdateInfo {
    public int vercode;
    public String vername;
    public long size;
    public boolean needUpdate;

    @Override
    public String toString() {
        return "AppUpdateInfo{vercode=" + vercode + ", vername=" + vername + ", size=" + size
                + ", needUpdate=" + needUpdate + "}";
    }
}
