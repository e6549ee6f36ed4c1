/*
 * Passes hand-built OkHttp responses, all with HTTP code 200, through ResponseDispatcher with
 * OcrResultParser and records what the ResultCallback receives. The status therefore comes from
 * the JSON body's envelope alone.
 */
package com.vivo.aisdk.http.convert;

import static org.junit.Assert.assertEquals;

import com.vivo.aisdk.base.ResultCallback;
import com.vivo.aisdk.ir.result.OcrResultParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The server's JSON envelope decides the status a caller sees. */
@RunWith(RobolectricTestRunner.class)
public class ResponseDispatcherTest {

    /** The status the body gives (200 when it parses), with its result. */
    private static String outcome(String body) {
        Response response = new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
        // onSuccess appends "200 " and the parsed result, and onError only the code, so the string
        // shows which path ran.
        StringBuilder seen = new StringBuilder();
        new ResponseDispatcher<>(new OcrResultParser(), new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                seen.append("200 ").append(result);
            }

            @Override
            public void onError(int errorCode) {
                seen.append(errorCode);
            }
        }).dispatch(response);
        return seen.toString();
    }

    @Test
    public void envelopeCodesMapToStatuses() {
        assertEquals("200 [{\"words\":\"A\"}]", outcome("{\"code\":0,\"data\":[{\"words\":\"A\"}]}"));
        // A body without a code field counts as success with an empty result.
        assertEquals("200 []", outcome("{\"requestId\":\"r\"}"));
        // code 20000 gives 300, while another nonzero code, a retcode field even beside code 0,
        // and a body that isn't JSON all give 500.
        assertEquals("300", outcome("{\"code\":20000}"));
        assertEquals("500", outcome("{\"code\":1}"));
        assertEquals("500", outcome("{\"retcode\":10000,\"code\":0}"));
        assertEquals("500", outcome("<html>busy</html>"));
    }
}
