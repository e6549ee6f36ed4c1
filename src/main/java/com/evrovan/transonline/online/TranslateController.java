/*
 * Rate-limits data requests: a call is allowed only when more than mMaxTime milliseconds have
 * passed since the last allowed call. All methods lock the instance, so threads share one
 * timestamp, and reset makes the next call pass.
 */
package com.evrovan.transonline.online;

/**
 * 在线翻译
 */

public class TranslateController {

    private long mLastTime;

    private long mMaxTime = 1000;

    public synchronized void setTimeMax(long maxTime) {
        this.mMaxTime = maxTime;
    }

    /**
     * A max of 0 turns the limit off, and the first check after a reset always passes. Otherwise,
     * with max 1000 and last 5000, a check at 6000 fails because the gap must be strictly greater,
     * while 6001 passes and becomes the new last time.
     */
    public synchronized boolean checkTimeToGetData(long checkTime) {
        boolean timeToGetData = false;
        if (mMaxTime == 0) {
            return true;
        }
        if (mLastTime == 0) {
            mLastTime = checkTime;
            return true;
        }
        timeToGetData = (checkTime - mLastTime > mMaxTime);
        if (timeToGetData) {
            mLastTime = checkTime;
        }
        return timeToGetData;
    }

    public synchronized void reset() {
        this.mLastTime = 0;
    }
}
