/*
 * Parses an image-translation JSON reply whose "result" array holds one object per text block,
 * rescaling each block's four-corner "frame" from compressed-image to original-image coordinates,
 * and can write the rescaled frames back into the same JSON. The constructor builds a PartText per
 * array entry, and each PartText builds a TextFrame when its frame has four entries. toJSON walks
 * the same chain in reverse, overwriting "frame" and "result" in the stored objects.
 */
package com.vivo.aisdk.nmt.bean;

import android.graphics.Point;

import com.vivo.aisdk.ocr.CompressInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Online-translateImg json result.
 */

public class ImgTranTextResult {

    JSONObject object;

    private List<PartText> texts;

    /**
     * A null object or an absent or empty "result" array throws, and so does any block whose frame
     * fails to parse, so one bad block rejects the whole reply.
     */
    public ImgTranTextResult(JSONObject object, CompressInfo info) throws JSONException {
        if (object == null) {
            throw new JSONException("json object invalid");
        }
        this.object = object;
        JSONArray array = object.optJSONArray("result");
        if (array == null || array.length() == 0) {
            throw new JSONException("result array invalid");
        }
        texts = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            texts.add(new PartText(array.getJSONObject(i), info));
        }
    }

    /**
     * Modifies and returns the JSONObject passed to the constructor rather than a new one, so
     * after a call its "result" carries original-image coordinates; repeated calls give the same
     * output because frames are rebuilt from the stored points.
     */
    public JSONObject toJSON() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < texts.size(); i++) {
            array.put(texts.get(i).toJSON());
        }
        try {
            object.put("result", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public String toJSONString() {
        return toJSON().toString();
    }

    static class PartText {
        private JSONObject object;
        private TextFrame frame;

        PartText(JSONObject object, CompressInfo info) throws JSONException {
            if (object == null) {
                throw new JSONException("PartText json object invalid");
            }
            this.object = object;

            // A missing frame, or one whose length is not four, leaves frame null, and toJSON then
            // keeps that block's frame exactly as received.
            JSONArray array = object.optJSONArray("frame");
            if (array != null && array.length() == 4) {
                frame = new TextFrame(array, info);
            }
        }

        final JSONObject toJSON() {
            if (frame != null) {
                try {
                    object.put("frame", frame.toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return object;
        }
    }

    static class TextFrame {
        private List<Point> points;
        private CompressInfo mInfo;

        /**
         * Each entry must be an "x,y" pair of integers, for example "12,34" becomes Point(12, 34).
         * Entries that do not split into two parts are skipped, and fewer than four points throws.
         * Points are scaled from the compressed image back to the original one, so info must be
         * non-null, with nonzero compressed width and height.
         */
        TextFrame(JSONArray array, CompressInfo info) throws JSONException {
            if (array == null || array.length() != 4) {
                throw new JSONException("frame array invalid");
            }
            mInfo = info;
            points = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                String str = array.getString(i);
                String[] xy = str.split(",");
                if (xy.length == 2) {
                    int x = Integer.valueOf(xy[0]);
                    int y = Integer.valueOf(xy[1]);
                    // Integer division truncates: with originWidth 300 and compressWidth 1000, x =
                    // 7 gives 2100 / 1000 = 2; a part that is not an integer makes Integer.valueOf
                    // throw NumberFormatException rather than JSONException.
                    x = x * mInfo.originWidth / mInfo.compressWidth;
                    y = y * mInfo.originHeight / mInfo.compressHeight;
                    points.add(new Point(x, y));
                }
            }
            if (points.size() != 4) {
                throw new JSONException("frame array invalid");
            }
        }

        final JSONArray toJSON() {
            JSONArray array = new JSONArray();
            for (int i = 0; i < points.size(); i++) {
                Point point = points.get(i);
                array.put(point.x + "," + point.y);
            }
            return array;
        }
    }
}
