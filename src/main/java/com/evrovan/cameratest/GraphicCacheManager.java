/*
 * Caches OCR results by id so later frames of text-line boxes can move them without new
 * recognition. initCacheData splits results into standalone items and groups and indexes every
 * leaf item by id in one map. updateOcrCoordinate then keeps only entries whose ids reappear valid
 * in a new frame, gives them the new boxes and rebuilds the draw list as items followed by groups.
 * isFrameShake asks the matched entries whether the new frame only shook. Update calls do nothing
 * until initCacheData has built the map.
 */
package com.evrovan.cameratest;

import com.evrovan.cameratest.bean.OcrResultInforGroup;
import com.evrovan.cameratest.bean.OcrResultInfos;
import com.evrovan.header.LogUtil;
import com.evrovan.ocr.OcrDetect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class GraphicCacheManager {

    private static final String TAG = "GraphicCacheManager";
    /**
     * Leaf results by id; groups are flattened, so only their members appear here.
     */
    private Map<Integer, OcrResultInfos> totalOcrRestMap;
    /**
     * Filled only by updateDrawList; after initCacheData alone it is empty, and it is null before
     * the first init or after release.
     */
    private List<OcrResultInfos> drawTotalOcrRestList;
    private List<OcrResultInfos> drawOcrRestItemList;
    private List<OcrResultInforGroup> drawOcrRestGroupList;

    /**
     * Null or empty input returns early and leaves the previous cache untouched.
     */
    void initCacheData(List<OcrResultInfos> ocrResultInfos) {
        if (ocrResultInfos == null || ocrResultInfos.size() <= 0) return;
        resetCache(ocrResultInfos);
        saveCache(ocrResultInfos);
    }

    public List<OcrResultInfos> getDrawOcrRests(){
        return drawTotalOcrRestList;
    }

    /**
     * A repeated id overwrites the earlier map entry, while both objects stay in their lists.
     */
    private void saveCache(List<OcrResultInfos> ocrResultInfos) {
        for (OcrResultInfos item : ocrResultInfos) {
            if (item instanceof OcrResultInforGroup) {
                OcrResultInforGroup currentGroup = (OcrResultInforGroup) item;
                drawOcrRestGroupList.add(currentGroup);
                for (OcrResultInfos t : currentGroup.getItems()) {
                    totalOcrRestMap.put(t.id, t);
                }
            } else {
                drawOcrRestItemList.add(item);
                totalOcrRestMap.put(item.id, item);
            }
        }
    }

    /**
     * Empties the containers but keeps them, unlike release, so later updates still run, on an
     * empty map.
     */
    public void clearCache(){
        if (totalOcrRestMap != null){
            totalOcrRestMap.clear();
        }
        if (drawOcrRestItemList != null){
            drawOcrRestItemList.clear();
        }
        if (drawOcrRestGroupList != null){
            drawOcrRestGroupList.clear();
        }
        if (drawTotalOcrRestList != null){
            drawTotalOcrRestList.clear();
        }
    }

    /**
     * Each container is created on first use with capacity equal to the input count, and cleared
     * on later calls.
     */
    private void resetCache(List<OcrResultInfos> ocrResultInfos) {
        if (totalOcrRestMap == null) {
            totalOcrRestMap = new HashMap<>(ocrResultInfos.size());
        } else {
            totalOcrRestMap.clear();
        }
        if (drawOcrRestItemList == null) {
            drawOcrRestItemList = new ArrayList<>(ocrResultInfos.size());
        } else {
            drawOcrRestItemList.clear();
        }
        if (drawOcrRestGroupList == null) {
            drawOcrRestGroupList = new ArrayList<>(ocrResultInfos.size());
        } else {
            drawOcrRestGroupList.clear();
        }
        if (drawTotalOcrRestList == null){
            drawTotalOcrRestList = new ArrayList<>(ocrResultInfos.size());
        } else {
            drawTotalOcrRestList.clear();
        }
    }

    boolean isCacheNotEmpty() {
        return totalOcrRestMap != null && totalOcrRestMap.size() > 0;
    }

    void release() {
        if (totalOcrRestMap != null) {
            totalOcrRestMap.clear();
            totalOcrRestMap = null;
        }
        if (drawOcrRestItemList != null) {
            drawOcrRestItemList.clear();
            drawOcrRestItemList = null;
        }
        if (drawOcrRestGroupList != null) {
            drawOcrRestGroupList.clear();
            drawOcrRestGroupList = null;
        }
        if (drawTotalOcrRestList != null) {
            drawTotalOcrRestList.clear();
            drawTotalOcrRestList = null;
        }
    }

    void updateOcrCoordinate(OcrDetect.TextLineNative[] rectInfos) {
        if (totalOcrRestMap == null) return;
        // cached results that are still present in the new frame
        List<OcrResultInfos> cacheHit = new ArrayList<>(totalOcrRestMap.size());
        for (OcrDetect.TextLineNative infos : rectInfos) {
            if (infos == null) {
                continue;
            }
            updateMapData(infos, cacheHit);
        }
        removeUnHitCache(cacheHit);
        updateDrawList();
        LogUtil.i(TAG, "Update result: " + totalOcrRestMap.values().size());
    }

    /**
     * Groups refresh their members from the already trimmed map; standalone items are not pruned
     * from their list, so they stay drawn after leaving the map.
     */
    private void updateDrawList() {
        for (OcrResultInforGroup singleGroup : drawOcrRestGroupList) {
            singleGroup.updateItem(totalOcrRestMap);
        }
        drawTotalOcrRestList.clear();
        if (drawOcrRestItemList != null) {
            drawTotalOcrRestList.addAll(drawOcrRestItemList);
        }
        if (drawOcrRestGroupList != null) {
            drawTotalOcrRestList.addAll(drawOcrRestGroupList);
        }
    }

    /**
     * Rebuilds the map from the hits alone, keyed by getId(); with no hits the map ends empty.
     */
    private void removeUnHitCache(Collection<OcrResultInfos> cacheHit) {
        totalOcrRestMap.clear();
        if (cacheHit.size() > 0) {
            for (OcrResultInfos cache : cacheHit){
                if (cache != null){
                    totalOcrRestMap.put(cache.getId(), cache);
                }
            }
        }
    }

    /**
     * A missing or invalid entry is not added as a hit, so removeUnHitCache drops it.
     */
    private void updateMapData(OcrDetect.TextLineNative infos, Collection<OcrResultInfos> cacheHit) {
        OcrResultInfos tmpCache = totalOcrRestMap.get(infos.id);
        if (tmpCache == null || !tmpCache.isValid()) {
            LogUtil.i(TAG, "frame is null or invalid, id: " + infos.id);
            return;
        }
        cacheHit.add(tmpCache);
        tmpCache.initFrame(infos);
    }

    /**
     * Cached valid lines must all report shake for true; lines with no valid cache are skipped, so
     * a frame with no matches returns true, while a released cache returns false.
     */
    boolean isFrameShake(OcrDetect.TextLineNative[] rectInfos) {
        if (totalOcrRestMap == null) return false;
        for (OcrDetect.TextLineNative infos : rectInfos) {
            if (infos == null) {
                continue;
            }
            OcrResultInfos tmpCache = totalOcrRestMap.get(infos.id);
            if (tmpCache == null || !tmpCache.isValid()) {
                continue;
            }
            if (!tmpCache.isFrameShake(infos)){
                return false;
            }
        }
        return true;
    }
}
