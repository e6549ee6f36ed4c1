/*
 * Lifecycle steps for a Request2: encode, which may throw UnsupportedEncodingException, then start
 * and finish, plus the inherited execute.
 */
package com.vivo.aisdk.nmt.lifecycle;

import com.vivo.aisdk.base.request.Request2;

import java.io.UnsupportedEncodingException;

public interface RequestHandler extends TaskLifecycle {
    void encode(Request2 request2) throws UnsupportedEncodingException;

    void start(Request2 request2);

    void finish(Request2 request2);
}
