/*
 * Holds one end-of-translation flag that several threads can set and read under the instance lock.
 */
package com.evrovan.transonline.online;

public class TranslateFlag {

    private boolean isTranslateEnd;

    public synchronized boolean isTranslateEnd() {
        return isTranslateEnd;
    }

    public synchronized void setTranslateEnd(boolean flag) {
        this.isTranslateEnd = flag;
    }
}
