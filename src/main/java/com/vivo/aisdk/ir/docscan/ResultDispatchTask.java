/*
 * Carries a final ClassifyRequest result to the callback handler's thread. There it is delivered
 * and the request finished, unless the request became invalid in the meantime.
 */
package com.vivo.aisdk.ir.docscan;

final class ResultDispatchTask implements Runnable {

    final ClassifyRequest owner;
    final int code;
    final int reqCode;
    final Object[] args;

    ResultDispatchTask(ClassifyRequest owner, int code, int reqCode, Object[] args) {
        this.owner = owner;
        this.code = code;
        this.reqCode = reqCode;
        this.args = args;
    }

    @Override
    public final void run() {
        if (!owner.isValid())  {
            return;
        }
        owner.apiCallback.onAiResult(code,reqCode,args);
        owner.finish();
    }
}
