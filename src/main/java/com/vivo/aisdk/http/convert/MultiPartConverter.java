/*
 * Turns a multipart HTTP response into a typed result. It takes the boundary from the Content-Type
 * header and decodes the body stream into named parts with MultiPartDecoder. It requires a "code"
 * part equal to "0", then passes the part map to parseData. It returns null when no boundary is
 * found or no part decodes. AISdkInnerException, ServerErrorException and IOException are rethrown
 * unchanged, and every other failure becomes a ServerErrorException.
 */
package com.vivo.aisdk.http.convert;

import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.http.decoder.MultiPartDecoder;
import com.vivo.aisdk.support.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;

public abstract class MultiPartConverter<T> implements ResponseConverter<T> {

    @Override
    public final T convert(Response response) throws IOException {
        Logger.info("response convert ");
        if (response == null || response.body() == null) {
            Logger.info("server response is null!");
            throw new ServerErrorException("server response null!!!");
        }

        if (response.body() == null) {
            Logger.info("Http server error! plz check server!");
            throw new ServerErrorException("something wrong happened in server.");
        }

        try {
            InputStream is = response.body().byteStream();
            String contentType = response.headers().get("Content-Type");
            String boundary = null;
            if (contentType != null && !contentType.isEmpty()) {
                if (contentType != null) {
                    String[] headerValues = contentType.split(";");
                    for (String headerValue : headerValues) {
                        headerValue = headerValue.trim();
                        if (headerValue.startsWith("boundary")) {
                            // Skips the name and the "=" after it, so `multipart/form-data;
                            // boundary="abc"` gives `"abc"`, and the next line strips the quotes
                            // to leave abc.
                            boundary = headerValue.substring("boundary".length() + 1);
                            boundary = boundary.replaceAll("(^\")|(\"$)", "");
                            boundary = boundary.trim();
                            break;
                        }
                    }
                }
            }
            if (boundary != null) {
                // getBytes() encodes the boundary with the platform default charset.
                Map<String, Object> part = MultiPartDecoder.decode(is, boundary.getBytes());
                if (part.size() != 0) {
                    Object codeObj = part.get("code");
                    if (codeObj != null) {
                        // A "code" part that is not a String throws ClassCastException, which the
                        // last catch turns into a ServerErrorException.
                        String code = (String) codeObj;
                        // The check compares strings, so "0" passes but "00" or " 0" fails.
                        if (!"0".equals(code)) {
                            Logger.info("Http server error! code == " + code);
                            throw new ServerErrorException("Http server error! code not equals 0");
                        }
                    } else {

                        // A non-empty part map without a "code" part is rejected and never parsed.
                        throw new ServerErrorException("Http server error! code is null!");
                    }
                    return parseData(part);

                }
            }
            // Reached when the header has no boundary or the decoder returns an empty map, and
            // ResponseDispatcher then passes this null to onSuccess.
            return null;
        } catch (AISdkInnerException | ServerErrorException | IOException ex) {
            // Rethrowing these unchanged lets ResponseDispatcher map each one by its own type.
            Logger.error("MultiPart Convert error! " + ex.getMessage());
            throw ex;
        } catch (JSONException e) {
            Logger.error("MultiPart Convert error! " + e.getMessage());
            throw new ServerErrorException("json parse error");
        } catch (Exception ex) {
            // Catches any other runtime error, including the ClassCastException noted above, and
            // reports it as a server error.
            Logger.error("MultiPart Convert error! " + ex.getMessage());
            throw new ServerErrorException("multipart convert error");
        }
    }

    /**
     * multipart数据解析
     *
     * @param json 解析的数据
     * @return 解析结果
     */
    protected abstract T parseData(Map<String, Object> json) throws JSONException;


}
