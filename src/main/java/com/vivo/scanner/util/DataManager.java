/*
 * Holds one scan session's data per id: the image path, original and cropped bitmaps, the detected
 * corner quadrilateral and a few status codes. getInstance creates an instance the first time an
 * id is requested and keeps it in a static map for the life of the process, so every caller with
 * the same id shares the same mutable state. reset clears the session and recycles the bitmaps it
 * holds.
 */
package com.vivo.scanner.util;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.HashMap;

public class DataManager {

    private int detectCount;

    /**
     * Keyed by dataId. This class only ever adds entries and never removes them.
     */
    private static volatile HashMap<Integer, DataManager> instances = new HashMap<Integer, DataManager>();

    /**
     * Any unknown id creates a new instance with default values, including ids that are only read
     * for reporting in ReportParams.
     */
    public static synchronized DataManager getInstance(int id) {
        DataManager dataManager = instances.get(id);
        if (dataManager == null) {
            synchronized (DataManager.class) {
                if (dataManager == null) {
                    dataManager = new DataManager(id);
                    instances.put(id, dataManager);
                    Logger.debug("DataManager", "new DataManager id:" + id);
                }
            }
        }
        return dataManager;
    }

    private byte[] rawData;

    private String imagePath;
    // 原始图片
    private Bitmap originBitmap;
    // 裁切图片
    private Bitmap cropBitmap;

    /**
     * A value of -1 means not set for status, type and toneKey. reset restores status and toneKey
     * to -1 but leaves type and dataId as they are.
     */
    private int status = -1;
    private Point[] corners;
    private Point[] correctedCorners;
    private int type = -1;
    /**
     * Zero means no adjustment. ReportParams reports this value both as a 0/1 flag and as the raw
     * number.
     */
    private int adjustState = 0;
    /**
     * The previous corner set; ReportParams.shiftParam reports how far each current corner has
     * moved from it.
     */
    private Point[] lastCorners;
    private int toneKey = -1;
    private int dataId;

    private DataManager(int dataId) {
        this.dataId = dataId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setOriginBitmap(Bitmap originBitmap) {
        this.originBitmap = originBitmap;
    }

    public Bitmap getOriginBitmap() {
        return originBitmap;
    }

    public Bitmap getCropBitmap() {
        return cropBitmap;
    }

    public void setCropBitmap(Bitmap cropBitmap) {
        this.cropBitmap = cropBitmap;
    }

    public Point[] getCorners() {
        return corners;
    }

    public void setCorners(Point[] corners) {
        this.corners = corners;
    }

    public Point[] getCorrectedCorners() {
        return correctedCorners;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAdjustState() {
        return adjustState;
    }

    public void setAdjustState(int adjustState) {
        this.adjustState = adjustState;
    }

    public Point[] getLastCorners() {
        return lastCorners;
    }

    public void setLastCorners(Point[] corners) {
        lastCorners = corners;
    }

    public int getToneKey() {
        return toneKey;
    }

    public void setToneKey(int toneKey) {
        this.toneKey = toneKey;
    }

    public int getDetectCount() {
        return detectCount;
    }

    public void setDetectCount(final int count) {
        detectCount = count;
    }

    /**
     * Copies the corner coordinates into this object's own Points, which are allocated once and
     * then reused, so later edits to the corners Points do not show up here. corners must be
     * non-null and hold at least four entries.
     */
    public void syncCorrectedCorners() {
        if (correctedCorners == null) {
            correctedCorners = new Point[4];
            for (int i = 0; i < 4; i++) {
                correctedCorners[i] = new Point();
            }
        }
        for (int i = 0; i < 4; i++) {
            correctedCorners[i].set(corners[i].x, corners[i].y);
        }
    }

    /**
     * The bitmaps are recycled here, so anyone still holding originBitmap or cropBitmap must not
     * draw them after reset.
     */
    public void reset() {
        status = -1;
        corners = null;
        rawData = null;
        correctedCorners = null;
        imagePath = null;
        detectCount = 0;
        if (originBitmap != null && !originBitmap.isRecycled()) {
            Logger.debug("DataManager", "reset origin" + originBitmap);
            originBitmap.recycle();
            originBitmap = null;
        }
        if (cropBitmap != null && !cropBitmap.isRecycled()) {
            Logger.debug("DataManager", "reset crop" + cropBitmap);
            cropBitmap.recycle();
            cropBitmap = null;
        }
        adjustState = 0;
        lastCorners = null;
        toneKey = -1;
    }
}
