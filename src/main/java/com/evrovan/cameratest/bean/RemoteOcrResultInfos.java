/*
 * Builds a line result from a remote OCR bean: it creates a native frame with the given id and
 * keep set, parses the corner points from "x,y" strings, and uses the frame's width and height as
 * the bitmap size.
 */
package com.evrovan.cameratest.bean;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.evrovan.ocr.OcrDetect;
import com.evrovan.photo_online.bean.OcrBean;

import java.util.List;

public class RemoteOcrResultInfos extends OcrResultInfos {

    public RemoteOcrResultInfos(int id, OcrBean.ResultBean resultBean) {
        keep = (byte) 1;

        this.text_height = resultBean.getTextHeight();

        this.content = resultBean.getContent();

        this.background = resultBean.getBackground();

        initParseText(resultBean.getTextcolor());

        OcrDetect.TextLineNative nativeFrame = new OcrDetect.TextLineNative();
        nativeFrame.id = id;
        nativeFrame.keep = true;
        nativeFrame.coordinates = parsePointToArray(resultBean.getFrame());
        // Corners (10,10),(110,10),(110,30) give width 100 and height 20.
        nativeFrame.width = nativeFrame.coordinates[2] - nativeFrame.coordinates[0];
        nativeFrame.height = nativeFrame.coordinates[5] - nativeFrame.coordinates[1];

        initFrame(nativeFrame);

        setBitmapWidth(nativeFrame.width);
        setBitmapHeight(nativeFrame.height);
    }

    @Override
    protected void initParseText(String textcolor) {
        // Remote colours are "b,g,r" text, so "0,0,255" is red.
        String[] split = textcolor.split(",");

        colorB = Integer.parseInt(split[0]);
        colorG = Integer.parseInt(split[1]);
        colorR = Integer.parseInt(split[2]);
        textColorInt = Color.rgb(colorR, colorG, colorB);
    }

    @NonNull
    private int[] parsePointToArray(List<String> frame) {

        int[] coordinates = new int[8];
        if (frame == null) {
            return coordinates;
        }

        // Point i fills slots 2i and 2i+1; missing points stay 0, and a null list gives all zeros,
        // which isValid reports as invalid.
        for (int i = 0; i < frame.size(); i++) {

            String param = frame.get(i);
            String[] split = param.split(",");

            int x = Integer.parseInt(split[0]);
            int y = Integer.parseInt(split[1]);

            int index = i * 2;

            //x
            coordinates[index] = x;

            //y
            coordinates[index + 1] = y;

        }

        return coordinates;
    }

}
