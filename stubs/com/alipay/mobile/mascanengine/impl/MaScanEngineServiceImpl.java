/*
 * Stand-in for the Alipay scan engine service (outside code that no registry serves). It hands
 * the decoding to ZXing (com.google.zxing:core: QR and the 1D formats) and maps ZXing's formats
 * onto the engine's types: EAN/UPC -> PRODUCT, a 1D code of 20 digits starting with 8 -> MEDICINE,
 * any other 1D code -> EXPRESS, QR -> QR. process(path) decodes a picture file;
 * getEngineClazz() names the frame engine (MaScanEngine) that the camera scan service runs on
 * preview frames.
 */
package com.alipay.mobile.mascanengine.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alipay.mobile.mascanengine.MaScanResult;
import com.alipay.mobile.mascanengine.MaScanType;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class MaScanEngineServiceImpl {
    /** Pictures are decoded at most this wide and high (larger ones are sampled down). */
    private static final int MAX_SIDE = 2048;

    static final Map<DecodeHintType, Object> HINTS = new EnumMap<>(DecodeHintType.class);

    static {
        HINTS.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE,
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                BarcodeFormat.ITF, BarcodeFormat.CODABAR));
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        HINTS.put(DecodeHintType.CHARACTER_SET, "UTF-8");
    }

    /** The code found in the picture file at path, or null when there is none (or no picture). */
    public MaScanResult process(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize > MAX_SIDE
                || options.outHeight / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        MaScanResult[] found = decode(new RGBLuminanceSource(width, height, pixels));
        return found == null ? null : found[0];
    }

    /** The frame engine class the camera scan service creates (no-argument constructor). */
    public Class<MaScanEngine> getEngineClazz() {
        return MaScanEngine.class;
    }

    /** All codes in the source (tried again turned a quarter when none is found: codes may lie on their side), or null. */
    static MaScanResult[] decode(LuminanceSource source) {
        MaScanResult[] found = decodeOnce(source);
        return found != null ? found : decodeOnce(turned(source));
    }

    private static LuminanceSource turned(LuminanceSource source) {
        int w = source.getWidth();
        int h = source.getHeight();
        byte[] in = source.getMatrix();
        byte[] out = new byte[in.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                out[x * h + (h - 1 - y)] = in[y * w + x];
            }
        }
        return new PlanarYUVLuminanceSource(out, h, w, 0, 0, h, w, false);
    }

    private static MaScanResult[] decodeOnce(LuminanceSource source) {
        MultiFormatReader reader = new MultiFormatReader();
        try {
            Result[] results = new GenericMultipleBarcodeReader(reader)
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), HINTS);
            MaScanResult[] mapped = new MaScanResult[results.length];
            for (int i = 0; i < results.length; i++) {
                mapped[i] = new MaScanResult(typeOf(results[i]), results[i].getText());
            }
            return mapped;
        } catch (NotFoundException e) {
            return null;
        }
    }

    static MaScanType typeOf(Result result) {
        switch (result.getBarcodeFormat()) {
            case QR_CODE:
                return MaScanType.QR;
            case EAN_13:
            case EAN_8:
            case UPC_A:
            case UPC_E:
                return MaScanType.PRODUCT;
            default:
                return result.getText().matches("8\\d{19}") ? MaScanType.MEDICINE : MaScanType.EXPRESS;
        }
    }
}
