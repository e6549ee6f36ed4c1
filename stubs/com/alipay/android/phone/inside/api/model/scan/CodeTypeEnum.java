/*
 * Stand-in for the Alipay inside SDK (product and payment code lookups; outside code that no
 * registry serves): the kind of a scanned code.
 */
package com.alipay.android.phone.inside.api.model.scan;

public enum CodeTypeEnum {
    BARCODE,
    QRCODE
}
