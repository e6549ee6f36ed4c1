/*
 * Converts a raw OkHttp response into a result of type T.
 */
package com.vivo.aisdk.http.convert;

import java.io.IOException;

import okhttp3.Response;

public interface ResponseConverter<T> {

    T convert(Response response) throws IOException;

}
