/*
 * Stand-in for the Alipay scan engine's result of one code: its text and type.
 */
package com.alipay.mobile.mascanengine;

public class MaScanResult {
    public String text;
    public MaScanType type;

    public MaScanResult(MaScanType type, String text) {
        this.type = type;
        this.text = text;
    }
}
