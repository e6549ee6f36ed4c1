/*
 * Classifies an image in stages. The bitmap or file is compressed to a temporary file, and target
 * class ids are taken from params or matched from rough and specific category names. For request
 * type 212, execute queues and starts one inner request. When no ids are known, a document-scan
 * request runs first and ClassifyCallback turns its labels into ids before buildClassifyRequest
 * picks the analysis source from each id's type in ClassStats. Final results reach the caller
 * through dispatchResult, directly or via ResultDispatchTask, and onFinish deletes the temporary
 * file.
 */
package com.vivo.aisdk.ir.docscan;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.ir.dispatch.Dispatcher;
import com.vivo.aisdk.ir.product.ClassifierPair;
import com.vivo.aisdk.ir.product.category.CategoryMatcher;
import com.vivo.aisdk.stats.ClassStats;
import com.vivo.aisdk.support.ConvertUtils;
import com.vivo.aisdk.support.ImageCompressor;
import com.vivo.aisdk.support.Logger;
import com.vivo.aisdk.support.ParamUtils;
import com.vivo.aisdk.support.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public final class ClassifyRequest extends Request {
    private String compressPath;
    protected String imagePath;
    protected Bitmap bitmap;
    /**
     * Holds the inner request now running; ClassifyCallback replaces it when chaining, and
     * onCancel cancels it.
     */
    Request currentRequest;
    private String roughClassify;
    private String specificClassify;
    private List<Integer> classIds;
    /**
     * Every inner request built here shares this callback, so all their results come back through
     * ClassifyCallback.
     */
    private AISdkApiCallback callback = new ClassifyCallback(this);
    private int mode;
    /**
     * Set at construction; ClassifyCallback subtracts it from the current time to get the time
     * left for the chained request.
     */
    long startTime;
    /**
     * Bounded to 5 entries; execute adds at most one request and pops it straight away.
     */
    private BlockingDeque<Request> pendingRequests;
    private int rotation;

    protected ClassifyRequest(ClassifyRequestBuilder builder) {
        super(builder);
        imagePath = builder.imagePath;
        bitmap = builder.bitmap;
        mode = builder.mode;
        startTime = System.currentTimeMillis();
        pendingRequests = new LinkedBlockingDeque<Request>(5);
    }

    /**
     * Fills classIds from params in priority order. Explicit "classes" ids win; otherwise the
     * dispatcher's matchers turn rough and specific category names into ids.
     */
    private void resolveClassIds() {
        if (params != null) {
            roughClassify = params.get("roughClassify");
            specificClassify = params.get("specificClassify");
            String appendClassesStr = params.get("classes");
            if (!TextUtils.isEmpty(appendClassesStr)) {
                // For example, "3,7,x" yields [3, 7]; entries that fail Integer.valueOf are
                // skipped silently.
                String[] appendClassesArray = appendClassesStr.split(",");
                if (appendClassesArray.length != 0) {
                    classIds = new ArrayList<Integer>(appendClassesArray.length);
                    for (String clsId : appendClassesArray) {
                        try {
                            int id = Integer.valueOf(clsId);
                            classIds.add(id);
                        } catch (Exception e) {
                            /* no op */
                        }
                    }
                }
            }
        }


        //1 has classes set
        if (classIds != null && classIds.size() != 0) {
            Logger.error(logTag, "has pre-set classes");
            return;
        }

        //2 has specific classes
        if (!TextUtils.isEmpty(roughClassify) || !TextUtils.isEmpty(specificClassify)) {
            // With no config pair, or with neither matcher present, classIds stays as parsed (null
            // or empty).
            ClassifierPair pair = Dispatcher.getInstance().getConfig();
            if (pair != null) {
                CategoryMatcher generalMatcher = pair.general;
                CategoryMatcher detailMatcher = pair.similar;
                if (generalMatcher == null && detailMatcher == null) {
                    return;
                }

                if (!TextUtils.isEmpty(roughClassify) && generalMatcher != null) {
                    classIds = generalMatcher.appendTypeIds(roughClassify, classIds);
                }

                if (!TextUtils.isEmpty(specificClassify) && detailMatcher != null) {
                    // Runs after the general matcher and receives its output, so ids from both
                    // names accumulate in one list.
                    classIds = detailMatcher.appendTypeIds(specificClassify, classIds);
                }

            }
        }
    }

    /**
     * Turns class ids into a comma-joined extra tag and chooses the analysis request. Each id's
     * type in ClassStats sets the sources: types 0, 2 and 4 need the product source, any type
     * other than 2 needs the online source, and unknown ids count as type 0. For example, ids [5,
     * 9] with types 2 and 1 set both flags and build a PictureAnalysis request tagged "5,9".
     */
    final Request buildClassifyRequest(List<Integer> classes, long timeout) {

        boolean doProduct = false;
        boolean doOnline = false;

        String targetStr = "";
        // No ids at all means category "0" and both sources.
        if (classes.size() == 0) {
            targetStr += "" + 0;
            doProduct = true;
            doOnline = true;
        } else {

            Map<Integer, Integer> typeMap = ClassStats.getInstance().getTypeMap();

            // make type string, and decide which sources to query
            for (Integer integer : classes) {
                int id = integer;
                targetStr += id + ",";
                Integer type = typeMap.get(id);
                int typeInt = type != null ? type : 0;

                if (typeInt == 4 || typeInt == 2 || typeInt == 0) {
                    doProduct = true;
                }

                if (typeInt != 2) {
                    doOnline = true;
                }
            }

            if (targetStr.length() != 0) {
                // Drops the trailing comma the loop leaves, e.g. "5,9," becomes "5,9".
                targetStr = targetStr.substring(0, targetStr.length() - 1);
            }
        }

        Logger.debug(logTag, "category = " + targetStr + ", product is " + doProduct + ", server is " + doOnline + ", timeout = " + timeout);

        Request request;

        // Mode 1 always builds an ImageAnalysis request of type 1, whatever the flags say.
        if (mode == 1) {
            request = new ImageAnalysisBuilder()
                .setImagePath(compressPath)
                .setCallback(callback)
                .setRequestType(1)
                .setRequestCode(202)
                .setTimeout(timeout)
                .setHandler(workHandler)
                .setExtraTag(targetStr)
                .setParams(params)
                .build();

        } else if (doOnline && doProduct) {
            request = new PictureAnalysisBuilder()
                .setImagePath(compressPath)
                .setCallback(callback)
                .setRequestCode(202)
                .setTimeout(timeout)
                .setHandler(workHandler)
                .setExtraTag(targetStr)
                .setParams(params)
                .build();
        } else {
            // A non-empty id list always sets at least one flag, so only one source is wanted
            // here. It is 2 when only product is needed and 1 when only online is.
            int onlySource = 2;
            if (!doProduct) {
                onlySource = 1;
            }
            request = new ImageAnalysisBuilder()
                .setImagePath(compressPath)
                .setCallback(callback)
                .setRequestType(onlySource)
                .setRequestCode(202)
                .setTimeout(timeout)
                .setHandler(workHandler)
                .setExtraTag(targetStr)
                .build();
        }
        return request;
    }

    @Override
    protected final void onTimeout() {
        Logger.error(logTag, "on serialRequest timeout!!");
    }

    /**
     * Compresses the input, resolves class ids, then for request type 212 queues and starts the
     * first stage.
     */
    @Override
    protected final void execute() {

        long start = System.currentTimeMillis();

        String compressSizeString = ParamUtils.getParam(params,"_AISDK_INNER_compressSize");
        // Defaults of 600 px and quality 80 apply when the inner params are absent; parse2Int's
        // fallback covers values that can't be parsed.
        int compressSize = 600;
        if (compressSizeString != null) {
            compressSize = StringUtils.parse2Int(compressSizeString, 600);
        }

        String compressQualityString = ParamUtils.getParam(params,"_AISDK_INNER_compressQuality");
        int compressQuality = 80;
        if (compressQualityString != null) {
            compressQuality = StringUtils.parse2Int(compressQualityString, 80);
        }

        Logger.debug(logTag,"compressSize = "+compressSize+", compressQuality = "+compressQuality);

        if (bitmap != null) {
            if (params != null) {
                // Rotation is read only for bitmap input; the file-path variant is compressed
                // without it.
                rotation = ConvertUtils.toInt(params.get("rotation"));
            }
            compressPath = ImageCompressor.compress(bitmap, compressSize, compressSize, compressQuality, rotation, false);
            Logger.debug(logTag, "compress Time = " + (System.currentTimeMillis() - start));
        } else {
            compressPath = ImageCompressor.compress(imagePath, compressSize, compressSize, compressQuality, false);
            Logger.debug(logTag, "compress Time = " + (System.currentTimeMillis() - start));
        }

        Logger.debug(logTag, "compress file path = " + compressPath);

        // Runs after compression so that either first stage can use compressPath.
        resolveClassIds();

        if (requestType == 212) {

            //1 has classes set
            if (classIds != null && classIds.size() != 0) {
                // Known ids skip document scanning and go straight to classification with the full
                // timeout.
                Request request = buildClassifyRequest(classIds, timeout);
                request.setRequestId(requestId);
                pendingRequests.add(request);

            } else {
                // With no ids, a document scan runs first (request code 210, fixed 1000 ms
                // timeout), and ClassifyCallback turns its labels into ids.
                Request detect = new DocumentScanBuilder()
                    .setImagePath(compressPath)
                    .setCallback(callback)
                    .setRequestCode(210)
                    .setTimeout(1000L)
                    .setHandler(workHandler)
                    .build();
                detect.setRequestId(requestId);
                pendingRequests.add(detect);
            }
        }
        // A request that became invalid during compression stops here without starting anything.
        if (!isValid()) return;
        if (requestType == 212) {
            currentRequest = pendingRequests.pop();
            currentRequest.start();
        }
    }

    /**
     * Empties the queue and removes pending handler work, so no queued stage or posted task
     * remains, then cancels the running inner request and finishes.
     */
    @Override protected final void onCancel() {
        pendingRequests.clear();
        workHandler.removeCallbacksAndMessages(null);
        if (currentRequest != null) {
            currentRequest.cancel();
            currentRequest = null;
        }
        finish();
    }

    @Override protected final void onFinish() {
        Logger.debug(logTag,"onFinish");
        // Deletes the compressed copy only when it is a different path from the caller's
        // imagePath.
        if ((compressPath) != null && !(compressPath).equals((imagePath))) {
            File deleteImage = new File((compressPath));
            if (deleteImage.exists()) {
                deleteImage.delete();
            }
        }
    }

    /**
     * Delivers the final result only while this request is still valid. If the callback handler
     * shares the worker's looper, the callback runs inline and the request finishes. Otherwise
     * ResultDispatchTask repeats the validity check and does the same on the callback thread.
     */
    void dispatchResult(int resultCode, int requestCode, Object[] results) {
        if (!isValid()) {
            return;
        }

        if (callbackHandler.getLooper() == workHandler.getLooper()) {
            apiCallback.onAiResult(resultCode, requestCode, results);
            finish();
            return ;
        }
        callbackHandler.post(new ResultDispatchTask(this, resultCode, requestCode, results));
    }
}
