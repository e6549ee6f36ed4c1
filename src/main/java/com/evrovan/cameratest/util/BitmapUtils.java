/*
 * Bitmap helpers for OCR results and image sizing. The code decodes Base64 backgrounds, either as
 * a compressed image for remote results or as raw RGB888 pixels for others. It also computes
 * downscale factors, resizes sides to multiples of 32, and turns ARGB pixel data into packed
 * 3-byte RGB arrays.
 */
package com.evrovan.cameratest.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Base64;

import com.evrovan.cameratest.bean.OcrResultInfos;
import com.evrovan.cameratest.bean.RemoteOcrResultInfos;
import com.evrovan.header.LogUtil;

import java.nio.ByteBuffer;

public class BitmapUtils {

    private final static String TAG = "BitmapUtils";

    /**
     * Decodes the Base64 background as a compressed image and writes its size back into the info
     * object. It returns null when decodeByteArray yields null or throws.
     */
    public static Bitmap getBitmap(RemoteOcrResultInfos remoteResultInfo){
        String bg = remoteResultInfo.getBackground();
        byte[] decoder = Base64.decode(bg, Base64.DEFAULT);
        try {
            Bitmap mOcrBackgroundBitmap = BitmapFactory.decodeByteArray(decoder, 0, decoder.length);
            if(null != mOcrBackgroundBitmap){
                remoteResultInfo.setBitmapWidth(mOcrBackgroundBitmap.getWidth());
                remoteResultInfo.setBitmapHeight(mOcrBackgroundBitmap.getHeight());
            }
            return mOcrBackgroundBitmap;
        }catch (Exception e){
            LogUtil.e(TAG,"error: getBitmap");
        }
        return null;
    }

    /**
     * Remote results go to the compressed decoder and ignore width and height. Other results are
     * read as raw RGB, 3 bytes per pixel in row order. If the decoded array holds fewer than
     * width*height*3 bytes, the index exception is caught and null is returned.
     */
    public static Bitmap getBitmap(OcrResultInfos ocrResultInfo,int width,int height) {
        if (ocrResultInfo instanceof RemoteOcrResultInfos){
            return getBitmap((RemoteOcrResultInfos)ocrResultInfo);
        }
        if(width <= 0 || height <= 0){
            return null;
        }
        String bg = ocrResultInfo.getBackground();
        byte[] decoder = Base64.decode(bg, Base64.DEFAULT);
        int index = 0;
        int k = 0;
        try {
            int[] bitmap = new int[width * height];
            //RGB888
            for (int h = 0; h < height; h++) {
                for (int w = 0; w < width; w++) {
                    // Masking with 0xFF maps signed bytes to 0-255. For example, bytes 0x10, 0x20
                    // and 0x30 give an opaque pixel with R=16, G=32 and B=48.
                    bitmap[index++] = Color.argb(255, decoder[k] & 0xFF, decoder[k + 1] & 0xFF, decoder[k + 2] & 0xFF);
                    k += 3;
                }
            }
            return Bitmap.createBitmap(bitmap, width, height, Bitmap.Config.ARGB_8888);
        }catch (Exception e){
            LogUtil.e(TAG,"error: width"+width+",height: "+height);
            return null;
        }

    }

    public static Bitmap sampleBitmap(Bitmap bitmap,int reqWidth,int reqHeight) {
        BitmapFactory.Options bop = BitmapUtils.calculateInSampleSize(bitmap,reqWidth,reqHeight);
        // The rate can be 0 when a side is much smaller than requested, for example a short side
        // of 300 against 800, so it is clamped to 1 before dividing.
        int sample = Math.max(1, bop.inSampleSize);
        Bitmap destBitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / sample), Math.max(1, bitmap.getHeight() / sample), true);
        LogUtil.i(TAG, "destBitmap  width: " + destBitmap.getWidth());
        LogUtil.i(TAG, "destBitmap height: " + destBitmap.getHeight());
        return destBitmap;
    }

    /**
     * Short sides are compared with short sides and long with long, so orientation does not
     * matter. For example, a 4000x3000 bitmap with request 1000x800 gives round(3000/800)=4 and
     * round(4000/1000)=4, so the rate is 4 and sampleBitmap returns 1000x750.
     */
    public static BitmapFactory.Options calculateInSampleSize(Bitmap bitmap, int reqWidth, int reqHeight) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int width2;
        int height2;

        int height3;
        int width3;
        final int rate;

        if(width <= height){
            width2 = width;
            height2 = height;
        }else{
            width2 = height;
            height2 = width;
        }
        if (reqWidth <= reqHeight){
            width3 = reqWidth;
            height3 = reqHeight;
        }else{
            width3 = reqHeight;
            height3 = reqWidth;
        }


        // If both sides already fit, no sampling is applied.
        if(width2 <= width3 && height2 <= height3){
            rate = 1;
        }
        else{

            int widthRate = Math.round(width2 / (float)width3);
            int heightRate = Math.round(height2 / (float)height3);
            rate = widthRate < heightRate ? widthRate : heightRate;
        }

        options.inSampleSize = rate;
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * resize bitmap to mod 32 as vr only accept
     */
    public static Bitmap resizeBitmap2Fix(Bitmap bm, int mMaxSize) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        float ratio = 1.0f;
        if (Math.max(width, height) > mMaxSize) {
            if (width > height) {
                ratio = (float) mMaxSize / width;
            } else {
                ratio = (float) mMaxSize / height;
            }
        }

        int w0 = (int) (width * ratio);
        int h0 = (int)(height * ratio);

        int w = 0;
        int h = 0;

        if (w0 % 32 != 0){
            w = Math.max(w0 / 32 - 1, 1) * 32;
        }else{
            w = w0;
        }
        if (h0 % 32 != 0){
            h = Math.max(h0 / 32 - 1, 1) * 32;
        }else{
            h = h0;
        }

        float scaleWidth = (float) w / width;
        float scaleHeight = (float) h/ height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }


    //RGBA8888 -> RGB888
    public static byte[] getByte(Bitmap bitmap, int fixwidth, int fixheight){
        // This assumes a 4-byte-per-pixel bitmap of exactly fixwidth by fixheight; a larger bitmap
        // overflows the buffer. copyPixelsToBuffer stores the bytes in R, G, B, A order, and the
        // loop keeps the first three of each.
        ByteBuffer buffer = ByteBuffer.allocate(fixwidth * fixheight * 4);
        bitmap.copyPixelsToBuffer(buffer);
        byte[] p = buffer.array();
        int steps = fixwidth * fixheight;
        byte[] image_data = new byte[steps * 3];

        for (int i = 0; i < steps; i++)
        {
            image_data[i * 3 + 0] = p[i * 4 + 0];
            image_data[i * 3 + 1] = p[i * 4 + 1];
            image_data[i * 3 + 2] = p[i * 4 + 2];
        }
        buffer.clear();

        return image_data;
    }


    /**
     * dest must hold 3*src.length bytes. Each ARGB int is unpacked to R, G and B with alpha
     * dropped; for example, 0xFF102030 becomes 0x10, 0x20, 0x30.
     */
    public static void  toBytes(int[] src, byte[] dest) {
        int destIndex = 0;
        for (int i = 0; i < src.length; i++) {
            int color = src[i];
            //argb
            dest[destIndex++] = (byte) ((color & 0x00FF0000) >> 16);
            dest[destIndex++] = (byte) ((color & 0x0000FF00) >> 8);
            dest[destIndex++] = (byte) (color & 0x000000FF);
        }
    }
}
