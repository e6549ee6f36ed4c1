/*
 * Receives every asynchronous result for a ClassifyRequest and either chains the next stage or
 * passes the result on. A result with request code 210 comes from the document-scan stage. Its
 * JSON "data" labels become class ids, and the owner uses them and the time still left to build a
 * classify request, which it starts as its current request. Results with any other request code go
 * to the owner's dispatchResult for delivery to the caller.
 */
package com.vivo.aisdk.ir.docscan;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.support.ConvertUtils;
import com.vivo.aisdk.support.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ClassifyCallback implements AISdkApiCallback {

    final ClassifyRequest classifier;

    ClassifyCallback(ClassifyRequest classifier) {
        this.classifier = classifier;
    }

    @Override
    public final void onAiResult(int resultCode, int requestCode, Object... results) {
        if(requestCode == 210) {
            List<Integer> appendClassesIds = new ArrayList<Integer>();
            // A non-200 code or a missing first result skips parsing and leaves the id list empty,
            // so buildClassifyRequest falls back to category "0" and queries both sources.
            if(resultCode == 200 && results != null && results.length > 0 && results[0] != null) {
                try {
                    Logger.debug(classifier.logTag,"onResult "+ results[0]);
                    JSONObject object = new JSONObject((String) results[0]);
                    JSONArray dataArray = object.optJSONArray("data");

                    if (dataArray != null) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject jsonObject = dataArray.getJSONObject(i);
                            String type = jsonObject.optString("label");
                            int typeId = ConvertUtils.toInt(type);
                            appendClassesIds.add(typeId);
                        }
                    }

                } catch (JSONException e) {
                    // A parse error keeps any ids already added and still chains the next request.
                    e.printStackTrace();
                }
            }

            long currentTime = System.currentTimeMillis();
            long passTime = currentTime - classifier.startTime;
            long leftTime = classifier.timeout - passTime;
            // This is the remaining budget less a 100 ms margin. For example, timeout 5000 with
            // 1200 ms elapsed gives 5000 - 1200 - 100 = 3700.
            leftTime = leftTime - 100;

            Request innerRequest = classifier.buildClassifyRequest(appendClassesIds, leftTime);
            innerRequest.setRequestId(classifier.requestId);

            // The check comes after building but before starting, so an owner that is no longer
            // valid never launches the follow-up.
            if (!classifier.isValid()) return;
            classifier.currentRequest = innerRequest;
            classifier.currentRequest.start();
            return;
        }

        classifier.dispatchResult(resultCode, requestCode, results);
    }

}
