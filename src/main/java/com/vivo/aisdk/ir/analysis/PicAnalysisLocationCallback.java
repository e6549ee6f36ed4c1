/*
 * Finishes a picAnalysis request once the location lookup answers. It appends coordinates and city
 * to the prepared query, then uploads the image to the chosen path on server key 202 and parses
 * the reply with PicAnalysisResultParser.
 */
package com.vivo.aisdk.ir.analysis;

import android.location.Location;

import com.vivo.aisdk.base.request.Request2;
import com.vivo.aisdk.http.builder.FileRequestBuilder;
import com.vivo.aisdk.http.convert.ResponseDispatcher;
import com.vivo.aisdk.ir.result.PicAnalysisResultParser;
import com.vivo.aisdk.location.LocationFinder;
import com.vivo.aisdk.location.LocationService;
import com.vivo.aisdk.support.ConvertUtils;
import com.vivo.aisdk.support.ParamUtils;

import java.io.File;

final class PicAnalysisLocationCallback implements LocationFinder.Callback {
    final IrApiImpl outer;
    final StringBuilder query;
    /**
     * The path picAnalysis chose: /v2/picAnalysis/general.do by default, or /content/general.do
     * when similarNecessary is true.
     */
    final String apiPath;
    final File imageFile;
    final Request2 request;

    PicAnalysisLocationCallback(IrApiImpl outer, StringBuilder query, String apiPath, File imageFile, Request2 request) {
        this.outer = outer;
        this.query = query;
        this.apiPath = apiPath;
        this.imageFile = imageFile;
        this.request = request;
    }

    @Override
    public void onLocation(Location location) {
        // A null location leaves out lng and lat, but the upload still happens.
        if (location != null) {
            query.append("&lng=").append(String.valueOf(location.getLongitude()));
            query.append("&lat=").append(String.valueOf(location.getLatitude()));
        }
        // The city comes from LocationService, not from the Location passed in, so it is appended
        // even when that Location is null.
        query.append("&city=").append(ParamUtils.encode(LocationService.getInstance().getCity()));
        // The base URL for key 202 is joined with the stored path and the now complete query,
        // which already begins with "?".
        String finalUrl = ConvertUtils.getServerUrl(202) + apiPath + query.toString();
        new FileRequestBuilder().
            setFile(imageFile).
            setUrl(finalUrl).
            setDns("picAnalysis").
            setConnectTimeout(request.getTimeout()).
            setWriteTimeout(request.getTimeout()).
            enqueue(new ResponseDispatcher(new PicAnalysisResultParser(), request));
    }
}
