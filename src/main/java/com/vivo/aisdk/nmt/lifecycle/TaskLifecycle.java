/*
 * Single lifecycle step that runs a Request2 and may throw PendingException.
 */
package com.vivo.aisdk.nmt.lifecycle;

import com.vivo.aisdk.base.request.Request2;
import com.vivo.aisdk.exception.PendingException;

public interface TaskLifecycle {
    void execute(Request2 request2) throws PendingException;
}
