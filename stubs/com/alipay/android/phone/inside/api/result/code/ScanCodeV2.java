/*
 * Stand-in for the Alipay inside SDK: the result codes of a code routing (see
 * InsideOperationService).
 */
package com.alipay.android.phone.inside.api.result.code;

public enum ScanCodeV2 {
    /** routed; the result body tells how (scanStatus) */
    SUCCESS("9000"),
    /** the device clock is wrong */
    TIME_EX("9003"),
    /** the routing took longer than the request's timeout */
    TIMEOUT_EX("9004"),
    /** the routing failed inside the SDK */
    INNER_EX("9005");

    private final String value;

    ScanCodeV2(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
