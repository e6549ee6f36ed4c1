/*
 * Finishes an OCR upload once a location lookup answers. It appends longitude and latitude when a
 * fix exists, and always appends the encoded city, to the query text shared with the caller. It
 * then uploads the image file to the server URL for id 214 and hands the reply to
 * OcrRecommendParser through a ResponseDispatcher bound to the caller's Request2.
 */
package com.vivo.aisdk.ir.analysis;

import android.location.Location;

import com.vivo.aisdk.base.request.Request2;
import com.vivo.aisdk.http.builder.FileRequestBuilder;
import com.vivo.aisdk.http.convert.ResponseDispatcher;
import com.vivo.aisdk.ir.result.OcrRecommendParser;
import com.vivo.aisdk.location.LocationFinder;
import com.vivo.aisdk.location.LocationService;
import com.vivo.aisdk.support.ConvertUtils;
import com.vivo.aisdk.support.ParamUtils;

import java.io.File;
import java.util.Map;

final class OcrLocationCallback implements LocationFinder.Callback {
    final IrApiImpl analysisTask;
    final StringBuilder urlBuilder;
    final File imageFile;
    final Request2 request;

    OcrLocationCallback(IrApiImpl analysisTask, StringBuilder urlBuilder, File imageFile, Request2 request) {
        this.analysisTask = analysisTask;
        this.urlBuilder = urlBuilder;
        this.imageFile = imageFile;
        this.request = request;
    }

    @Override
    public final void onLocation(Location location) {
        // With a null location only the city is added, so the server gets no lng or lat keys.
        if (location != null) {
            urlBuilder.append("&lng=").append(String.valueOf(location.getLongitude()));
            urlBuilder.append("&lat=").append(String.valueOf(location.getLatitude()));
        }
        // Each appended piece starts with '&', so the URL is only well formed if urlBuilder's
        // existing text opens the query string.
        urlBuilder.append("&city=").append(ParamUtils.encode(LocationService.getInstance().getCity()));

        String url = ConvertUtils.getServerUrl(214)
                + "/v2/picAnalysis/ocr.do" + urlBuilder.toString();

        // The request's parameter at index 1 is read twice, once as query params and once as
        // headers.
        FileRequestBuilder builder = new FileRequestBuilder()
                .setFile(imageFile)
                .setUrl(url)
                .setDns("ocrRecommend")
                .setQueryParams(request.getParam(1, Map.class))
                .setHeaders(request.getParam(1, Map.class));

        builder.enqueue(new ResponseDispatcher(new OcrRecommendParser(), request));
    }
}
