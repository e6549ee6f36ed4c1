/*
 * Stand-in for the Alipay scan engine's code types (the engine is outside code that no registry
 * serves). MaScanEngineServiceImpl maps ZXing's formats onto them.
 */
package com.alipay.mobile.mascanengine;

public enum MaScanType {
    /** a QR code */
    QR,
    /** an EAN or UPC product barcode */
    PRODUCT,
    /** any other 1D barcode, as parcels carry */
    EXPRESS,
    /** a 1D barcode of 20 digits starting with 8, the drug tracing code */
    MEDICINE
}
