/*
 * Finishes an ocrRecommend request once the location lookup answers. It appends coordinates and
 * city to the query IrApiImpl built, uploads the image to ocr.do on server key 205, and routes the
 * reply to OcrRecommendResultParser.
 */
package com.vivo.aisdk.ir.analysis;

import android.location.Location;

import com.vivo.aisdk.base.request.Request2;
import com.vivo.aisdk.http.builder.FileRequestBuilder;
import com.vivo.aisdk.http.convert.ResponseDispatcher;
import com.vivo.aisdk.ir.result.OcrRecommendResultParser;
import com.vivo.aisdk.location.LocationFinder;
import com.vivo.aisdk.location.LocationService;
import com.vivo.aisdk.support.ConvertUtils;
import com.vivo.aisdk.support.ParamUtils;

import java.io.File;

final class OcrRecommendLocationCallback implements LocationFinder.Callback {
    final IrApiImpl outer;
    /**
     * Already starts with "?" and ends with the token; onLocation appends to this same builder in
     * place.
     */
    final StringBuilder query;
    final File imageFile;
    final Request2 request;

    OcrRecommendLocationCallback(IrApiImpl outer, StringBuilder query, File imageFile, Request2 request) {
        this.outer = outer;
        this.query = query;
        this.imageFile = imageFile;
        this.request = request;
    }

    @Override
    public void onLocation(Location location) {
        // A null location leaves out lng and lat, but the request is still sent.
        if (location != null) {
            query.append("&lng=").append(String.valueOf(location.getLongitude()));
            query.append("&lat=").append(String.valueOf(location.getLatitude()));
        }
        // The city is appended either way. It comes from LocationService rather than from the
        // Location object, and it is URL-encoded.
        query.append("&city=").append(ParamUtils.encode(LocationService.getInstance().getCity()));
        // Timeouts and the dispatcher's request come from the stored Request2, so the reply
        // reaches the original ocrRecommend call.
        String finalUrl = ConvertUtils.getServerUrl(205) + "/v2/picAnalysis/ocr.do" + query.toString();
        new FileRequestBuilder().
            setFile(imageFile).
            setUrl(finalUrl).
            setDns("ocrRecommend").
            setConnectTimeout(request.getTimeout()).
            setWriteTimeout(request.getTimeout()).
            enqueue(new ResponseDispatcher(new OcrRecommendResultParser(), request));
    }
}
