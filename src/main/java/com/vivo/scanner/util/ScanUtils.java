/*
 * Maps an on-screen scan frame into camera preview coordinates, and checks QR text for Wi-Fi
 * content.
 */
package com.vivo.scanner.util;

import android.graphics.Rect;
import android.hardware.Camera;

import com.vivo.scanner.scanqr.wifi.WifiQrParser;

public class ScanUtils {

    private static final String TAG = "ScanUtils";

    /**
     * Returns null when camera is null, when the preview size is null, or when reading the
     * parameters throws.
     */
    public static Rect calculateScanRect(Camera camera, int previewWidth, int previewHeight, Rect scanFrame) {
        Rect scanRect = null;
        Logger.debug(TAG, " previewWidth = " + previewWidth + " previewHeight = " + previewHeight);
        Logger.debug(TAG, "scanFrame:" + scanFrame);
        if (camera == null) {
            return scanRect;
        }
        Camera.Size size;
        try {
            size = camera.getParameters().getPreviewSize();
            if (size == null) {
                Logger.debug(TAG, " size null");
                return scanRect;
            }
            Logger.debug(TAG, " size = " + size.width + " ," + size.height);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, " size err ");
            return scanRect;
        }
        // Axes are swapped between view and camera: each frame edge is scaled by the other axis's
        // ratio, and the frame's top becomes the rect's left.
        double ratioX = ((double) size.height) / ((double) previewWidth);
        double ratioY = ((double) size.width) / ((double) previewHeight);
        int offset_x = 0;
        int offset_y = 0;
        Rect rect = new Rect((int) (((double) (scanFrame.top - offset_y)) * ratioY),
                (int) (((double) (scanFrame.left - offset_x)) * ratioX),
                (int) (((double) (scanFrame.bottom + offset_y)) * ratioY),
                (int) (((double) (scanFrame.right + offset_x)) * ratioX));
        // left and top are clamped to zero, while right and bottom take the rect's width and
        // height capped at the preview size, so from here on those two fields hold sizes, not edge
        // coordinates.
        int left = rect.left < 0 ? 0 : rect.left;
        int top = rect.top < 0 ? 0 : rect.top;
        int right = rect.width() > size.width ? size.width : rect.width();
        int bottom = rect.height() > size.height ? size.height : rect.height();

        rect = new Rect(left, top, right, bottom);
        // align every edge down to a multiple of 4
        scanRect = new Rect((rect.left / 4) * 4, (rect.top / 4) * 4, (rect.right / 4) * 4, (rect.bottom / 4) * 4);

        int maxSide = Math.max(scanRect.right, scanRect.bottom);
        // shift is half the gap between the two sizes, rounded down to a multiple of 4; for sizes
        // 600 and 800 the gap is 200, so shift is 100.
        int shift = (Math.abs(scanRect.right - scanRect.bottom) / 8) * 4;

        // The start of the shorter side moves back by shift and both size fields become maxSide.
        // With ratio 1 and frame (100,500,900,1100), the rect is (500,100,600,800), and the result
        // is (400,100,800,800).
        if (scanRect.right > scanRect.bottom) {
            scanRect = new Rect(scanRect.left, scanRect.top - shift, maxSide, maxSide);
        } else {
            scanRect = new Rect(scanRect.left - shift, scanRect.top, maxSide, maxSide);
        }

        Logger.debug(TAG, "scanRect = " + scanRect.toString());
        return scanRect;
    }

    /**
     * Checks whether the contents are a Wi-Fi QR code with a non-empty "S:" field.
     *
     * @param contents the contents in QRcode
     * @return if is wifi qrcode, return value is true, otherwise is false.
     */
    public static boolean isWifiQrContent(String contents) {
        // A leading byte order mark is dropped before the check, so text that starts with one
        // still matches the WIFI: prefix.
        if (startsWithBom(contents)) {
            contents = contents.substring(1);  // remove bom
        }
        if (!contents.startsWith("WIFI:")) {
            return false;
        }
        contents = contents.substring("WIFI:".length());
        String trimed = contents;

        // The S: value is searched for in the text after WIFI:, with ';' as the separator; a
        // missing or empty value means the text is not Wi-Fi.
        final String ssid = WifiQrParser.extractValue("S:", trimed, ';', false);
        if (ssid == null || ssid.isEmpty()) {
            return false;
        }
        return true;
    }

    private static boolean startsWithBom(String contents) {
        // The length check keeps an empty string from reaching charAt.
        return contents.length() > 0 && contents.charAt(0) == '\ufeff';
    }
}
