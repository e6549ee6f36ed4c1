/*
 * Stand-in for the Tencent photo SDK's Frame (a GL frame buffer a filter renders through): the
 * filters here work on pixels, so a frame holds nothing.
 */
package com.tencent.filter;

public class Frame {
    public void clear() {
    }
}
